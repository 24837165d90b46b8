package com.tellalor.qingcangtu.ui.manager;

/**
 * @desc  拦截系统BACK按键事件的接口
 * @note  用于Activity中，用来定义自己的所有Fragment都需要实现的接口；
 *        这样，在Activity中就可以统一拦截BACK键并进行相关处理。
 */
public interface ActivityEventHandlerI {

    /**
     * Return true when the back press has been handled here; BaseFragment returns false.
     */
    public boolean onBackPressed();
}
