/*
 * Defines the server result codes as string constants, plus a static map from each code to its
 * Chinese message that is filled once when the class loads. Callers look up a message with
 * exceptionMap.get(code), and a code that is not listed gives null.
 */
package com.tellalor.qingcangtu.util;

import java.util.HashMap;
import java.util.Map;

public class JPExceptionCode {
    /**
     * The codes are strings, so "0000" keeps its leading zeros; compare them with equals.
     */
    public static final String CODE_0000 = "0000";// 未知异常
    public static final String CODE_1000 = "1000";// 空数据
    public static final String CODE_1001 = "1001";// 成功
    public static final String CODE_1002 = "1002";// 无效请求
    public static final String CODE_1003 = "1003";// 第三方登录失败
    public static final String CODE_1004 = "1004";// 明日预告未开始
    public static final String CODE_2001 = "2001";// 用户不存在
    public static final String CODE_2002 = "2002";// 密码错误
    public static final String CODE_2003 = "2003";// 用户名已存在
    public static final String CODE_2004 = "2004";// 邮箱地址已存在
    public static final String CODE_2005 = "2005";// 错误的用户名
    public static final String CODE_2006 = "2006";// 错误的邮箱地址
    public static final String CODE_2007 = "2007";// 密码为空
    public static final String CODE_2008 = "2008";// 登录授权码无效
    public static final String CODE_2009 = "2009";// 图片上传失败
    public static final String CODE_2010 = "2010";// 没有找到二维码对应的商品名
    public static final String CODE_2011 = "2011";// 用户信息不完善
    public static final String CODE_3001 = "3001";// 不支持的手机平台
    public static final String CODE_3002 = "3002";// 不支持的应用
    public static final String CODE_3003 = "3003";// 不支持的模块
    public static final String CODE_3004 = "3004";// 当前版本不支持该模块
    public static final String CODE_3005 = "3005";// 不支持的操作

    /**
     * The map is public, static and a mutable HashMap, so any code can add or replace entries.
     * Each constant above has exactly one entry.
     */
    public static Map<String, String> exceptionMap = new HashMap<String, String>();

    static {
        exceptionMap.put(CODE_0000, "未知异常");
        exceptionMap.put(CODE_1000, "空数据");
        exceptionMap.put(CODE_1001, "成功");
        exceptionMap.put(CODE_1002, "无效请求");
        exceptionMap.put(CODE_1003, "第三方登录失败");
        exceptionMap.put(CODE_1004, "明日预告未开始");
        exceptionMap.put(CODE_2001, "用户不存在");
        exceptionMap.put(CODE_2002, "密码错误");
        exceptionMap.put(CODE_2003, "用户名已存在");
        exceptionMap.put(CODE_2004, "邮箱地址已存在");
        exceptionMap.put(CODE_2005, "错误的用户名");
        exceptionMap.put(CODE_2006, "错误的邮箱地址");
        exceptionMap.put(CODE_2007, "密码为空");
        exceptionMap.put(CODE_2008, "登录授权码无效");
        exceptionMap.put(CODE_2009, "图片上传失败");
        exceptionMap.put(CODE_2010, "没有找到二维码对应的商品名");
        exceptionMap.put(CODE_2011, "用户信息不完善");
        exceptionMap.put(CODE_3001, "不支持的手机平台");
        exceptionMap.put(CODE_3002, "不支持的应用");
        exceptionMap.put(CODE_3003, "不支持的模块");
        exceptionMap.put(CODE_3004, "当前版本不支持该模块");
        // The stored message for 3005 ends with "(act)", which the constant's comment lacks.
        exceptionMap.put(CODE_3005, "不支持的操作(act)");
    }
}
