/*
 * Keeps the app's persistent flags, login data, timestamps and counters in one private
 * SharedPreferences file, exposed through typed get/set pairs that each use a fixed key. Getters
 * return a fixed default when a key is absent, such as 0, false, "0" or null. Every setter writes
 * with commit(), so the value is on disk when the call returns. Some keys are shared across
 * methods: setUserInfo and clearUserInfo write or remove the login keys in one edit, and the
 * guide_activity string is built by setIsGuided and parsed by activityIsGuided.
 */
package com.tellalor.qingcangtu.util;

import android.content.Context;
import android.content.SharedPreferences;

public class JPApiPrefs {

    private static JPApiPrefs instance;

    /**
     * 单例模式创新preference对象
     *
     * @param context 上下文环境
     * @return JPApiPrefs的实例对象
     */
    public static JPApiPrefs getInstance(Context context) {
        // The first caller's context builds the instance; later calls return that instance and
        // ignore their context argument.
        if (instance == null) {
            instance = new JPApiPrefs(context);
        }
        return instance;
    }

    private SharedPreferences prefs;

    /**
     * The constructor is public, so further instances can exist, and all of them read and write
     * the same preferences file.
     */
    public JPApiPrefs(Context context) {
        prefs = context.getSharedPreferences("com.tellalor.qingcangtu.ui", Context.MODE_PRIVATE);
    }

    /**
     * 判断对用的Activity是否已经加载过引导并设置为显示过引导
     *
     * @param activityName
     * @return true is Guided
     */
    public boolean activityIsGuided(String activityName) {
        boolean result = false;
        // Empty names are rejected here because the stored string starts with "|" and so splits to
        // a leading empty element, which an empty name would match.
        if (activityName != null && !"".equalsIgnoreCase(activityName)) {
            String whole = prefs.getString("guide_activity", "");
            // Example: after setIsGuided("Main") and setIsGuided("Detail") the value is
            // "|Main|Detail", which splits to "", "Main" and "Detail". The lookup ignores case,
            // and a name saved twice still matches.
            String[] parts = whole.split("\\|");
            for (String part : parts) {
                if (activityName.equalsIgnoreCase(part)) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * 清空登陆信息
     */
    public void clearUserInfo() {
        // isLogin is set to false and every key that setUserInfo writes is removed, plus hasSign,
        // so getSignInTime reads 0 again. The tomorrow-preview, guide, night-mode and brightness
        // keys are kept.
        prefs.edit().putBoolean("isLogin", false).remove("uid").remove("username")
                .remove("token").remove("avatarUrl").remove("password").remove("jdCount")
                .remove("hasSign").commit();
    }

    /**
     * 获取登陆用户的头像
     */
    public String getAvatarUrl() {
        return prefs.getString("avatarUrl", null);
    }

    /**
     * 获取点击“明日预告”的时间
     */
    public long getClickTomorrowTime() {
        return prefs.getLong("tomoClick", 0);
    }

    /**
     * 获取应用安装后首次启动时间
     *
     * @return 应用安装后首次启动时的时间
     */
    public long getFirstStartTime() {
        return prefs.getLong("firsttime", 0);
    }

    /**
     * 获取登录用户的京豆
     */
    public String getJDcount() {
        // Stored as a string; an absent key gives "0", not null.
        return prefs.getString("jdCount", "0");
    }

    /**
     * 获取登陆用户的密码的md5值，用来做自动登录的参数
     */
    public String getMd5pass() {
        return prefs.getString("password", null);
    }

    /**
     * 获取存储的上一个版本的应用版本代码，仅限于自增长的版本代码
     *
     * @return 上一个版本的应用版本代码
     */
    public int getPreVerCode() {
        return prefs.getInt("preAppCode", 0);
    }

    /**
     * 获取请求明日预告内容的时间
     *
     * @return 请求明日预告内容的时间
     */
    public long getRequestTomorrowTime() {
        return prefs.getLong("tomoRequest", 0);
    }

    /**
     * 有否签到，0代表未签到，有数值为签到时间
     *
     * @return 上一次签到的时间点（匹配当前时间，判断是否是今天）
     */
    public long getSignInTime() {
        return prefs.getLong("hasSign", 0);
    }

    public long getStartTime() {
        return prefs.getLong("starttime", 0);
    }

    public int getSysBrightnessMode() {
        // Both brightness defaults are 0, and BrightnessSettings.recoverBrightnessSetting writes
        // whatever these return back into the system settings.
        return prefs.getInt("brightness_mode", 0);
    }

    public int getSysScreenBrightness() {
        return prefs.getInt("screen_brightness", 0);
    }

    public String getToken() {
        return prefs.getString("token", null);
    }

    public String getTomorrowCount() {
        return prefs.getString("nowCount", "0");
    }

    public String getTomorrowPreClickCount() {
        return prefs.getString("tcount", "0");
    }

    public String getUid() {
        return prefs.getString("uid", null);
    }

    /**
     * 获取登陆用户的用户名
     */
    public String getUserName() {
        return prefs.getString("username", null);
    }

    /**
     * 是否是跳转淘宝
     *
     * @return
     */
    public boolean isJumpTb() {
        return prefs.getBoolean("isJumpTb", false);
    }

    /**
     * 用户是否处于登陆状态
     *
     * @return true or false
     */
    public boolean isLogin() {
        return prefs.getBoolean("isLogin", false);
    }

    public boolean isNightMode() {
        return prefs.getBoolean("night_mode", false);
    }

    public boolean isNotiDialog() {
        return prefs.getBoolean("isNotiDialog", false);
    }

    /**
     * 是否推送消息
     *
     * @return 推送消息为true,否则为false
     */
    public boolean isPushMsg() {
        // Unlike the other flags, push defaults to on when it was never set.
        return prefs.getBoolean("push_noti", true);
    }

    /**
     * @Title: resetData
     * @Description: 重置Prefs数据
     */
    public void resetData() {
        // Only the guide list is cleared, so every activity's guide reads as unseen again, while
        // login and all other data stay.
        prefs.edit().remove("guide_activity").commit();
    }

    /**
     * 设置登陆用户的头像Url
     */
    public void setAvatarUrl(String url) {
        prefs.edit().putString("avatarUrl", url).commit();
    }

    /**
     * 设置点击“明日预告”的时间
     */
    public void setClickTomorrowTime(long time) {
        prefs.edit().putLong("tomoClick", time).commit();
    }

    /**
     * 设置第一次启动的时间
     */
    public void setFirstStartTime(long time) {
        prefs.edit().putLong("firsttime", time).commit();
    }

    /**
     * 设置指定的activity为已经加载过引导，只需传入activity的名字即可
     *
     * @param activityName
     */
    public void setIsGuided(String activityName) {
        if (activityName != null && !"".equals(activityName)) {
            // Appends "|" plus the name without checking for an existing entry, so repeated calls
            // grow the string with duplicates.
            StringBuilder whole = new StringBuilder(prefs.getString("guide_activity", ""))
                    .append("|").append(activityName);
            prefs.edit().putString("guide_activity", whole.toString()).commit();
        }
    }

    /**
     * 设置是否需要跳转到淘宝客户端还是网页版
     *
     * @param flag
     */
    public void setIsJumpTb(boolean flag) {
        prefs.edit().putBoolean("isJumpTb", flag).commit();
    }

    /**
     * 保持用户是否登陆了
     */
    public void setIsLogin(boolean isLogin) {
        prefs.edit().putBoolean("isLogin", isLogin).commit();
    }

    /**
     * 是否显示了推送dialog
     *
     * @param isNoti
     */
    public void setIsNoitDialog(boolean isNoti) {
        prefs.edit().putBoolean("isNotiDialog", isNoti).commit();
    }

    /**
     * 设置是否需要推送消息
     *
     * @param isPushed 推送消息为true,否则为false
     */
    public void setIsPushed(boolean isPushed) {
        prefs.edit().putBoolean("push_noti", isPushed).commit();
    }

    public void setJDcount(String jdCount) {
        prefs.edit().putString("jdCount", jdCount).commit();
    }

    /**
     * 设置登陆用户的密码的md5值，用来做自动登陆的参数
     */
    public void setMd5pass(String md5Pass) {
        // Stored under the key password, the same key that getMd5pass reads and clearUserInfo
        // removes.
        prefs.edit().putString("password", md5Pass).commit();
    }

    /**
     * Only records the flag; it changes no screen setting itself.
     */
    public void setNightMode(boolean isNight) {
        prefs.edit().putBoolean("night_mode", isNight).commit();
    }

    /**
     * 设置请求明日预告内容的时间
     */
    public void setRequestTomorrowTime(long time) {
        prefs.edit().putLong("tomoRequest", time).commit();
    }

    /**
     * 标示已经签到的内容
     */
    public void setSignInTime(long time) {
        prefs.edit().putLong("hasSign", time).commit();
    }

    /**
     * 设置应用启动时间
     *
     * @param time 应用启动时的时间
     */
    public void setStartTime(long time) {
        prefs.edit().putLong("starttime", time).commit();
    }

    public void setSysBrightnessMode(int mode) {
        prefs.edit().putInt("brightness_mode", mode).commit();
    }

    public void setSysScreenBrightness(int brightness) {
        prefs.edit().putInt("screen_brightness", brightness).commit();
    }

    public void setToken(String token) {
        prefs.edit().putString("token", token).commit();
    }

    public void setTomorrowCount(String count) {
        prefs.edit().putString("nowCount", count).commit();
    }

    public void setTomorrowPreClickCount(String count) {
        prefs.edit().putString("tcount", count).commit();
    }

    public void setUid(String uid) {
        prefs.edit().putString("uid", uid).commit();
    }

    /**
     * 设置登陆用户信息，依次按照uid,username,token,avatarUrl,password,jdCount顺序输入，如果为不能获取的参数输入null即可
     */
    public void setUserInfo(String uid, String username, String token, String avatarUrl,
                            String password, String jdCount) {
        // One commit sets isLogin and all six user fields. A null argument removes its key,
        // because SharedPreferences.Editor treats a null string as a remove, so that key's getter
        // then returns its default.
        prefs.edit().putBoolean("isLogin", true).putString("uid", uid)
                .putString("username", username).putString("token", token)
                .putString("avatarUrl", avatarUrl).putString("password", password)
                .putString("jdCount", jdCount).commit();

    }

    /**
     * 设置登陆用户的用户名
     */
    public void setUserName(String uname) {
        prefs.edit().putString("username", uname).commit();
    }

    /**
     * 保存版本代码
     *
     * @param preAppCode
     */
    public void setVerCode(int preAppCode) {
        // Writes preAppCode, the key getPreVerCode reads.
        prefs.edit().putInt("preAppCode", preAppCode).commit();
    }

}
