/*
 * Reads and writes the device-wide screen brightness mode and level through Settings.System, and
 * can also set the brightness of the host activity's window alone. setNightMode drives the
 * system-wide path. Turning it on forces manual mode at the minimum level, and turning it off
 * writes back the mode and level stored in JPApiPrefs. Every system read and write catches and
 * logs its own exception, so callers never see a failure, and reads fall back to a default value
 * instead.
 */
package com.tellalor.qingcangtu.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

public class BrightnessSettings {

    private final static String TAG = BrightnessSettings.class.getSimpleName();

    //亮度最大值
    public final static int MAX_BRIGHTNESS = 255;

    //亮度最小值
    public final static int MIN_BRIGHTNESS = 1;

    Activity mContext;

    int brightness;

    public BrightnessSettings(Activity context) {
        mContext = context;
    }

    /**
     * 获得当前屏幕的亮度模式
     *
     * @return
     */
    public int getBrightnessMode() {
        // A failed read reports manual mode.
        int brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
        try {
            brightnessMode = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            Log.e(TAG, "获得当前屏幕的亮度模式失败：", e);
        }
        return brightnessMode;
    }

    /**
     * 获得当前系统的亮度值
     *
     * @return
     */
    public int getSysScreenBrightness() {
        // A failed read reports full brightness, 255.
        int screenBright = MAX_BRIGHTNESS;
        try {
            screenBright = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            Log.e(TAG, "获得当前系统的亮度值失败：", e);
        }
        return screenBright;
    }

    /**
     * Writes back the mode and level saved under brightness_mode and screen_brightness, and if
     * none were saved both read as 0. The mode is set before the level, as in
     * setActScreenBrightness.
     */
    public void recoverBrightnessSetting() {
        JPApiPrefs prefs=JPApiPrefs.getInstance(mContext);
        setBrightnessMode(prefs.getSysBrightnessMode());
        setSysScreenBrightness(prefs.getSysScreenBrightness());
    }

    /**
     * The mode goes to manual first so the system stops adjusting the level, then the level is
     * forced to MIN_BRIGHTNESS (1).
     */
    public void setActScreenBrightness() {
        setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        setSysScreenBrightness(MIN_BRIGHTNESS);
    }

    public void setActScreenBrightness(int brightness) {
        WindowManager.LayoutParams layoutParams = mContext.getWindow().getAttributes();
        // Maps the 0–255 scale onto the window's 0.0–1.0 range, e.g. 128 / 255.0f ≈ 0.502; only
        // this window changes, not the system setting.
        layoutParams.screenBrightness = brightness / 255.0f;
        mContext.getWindow().setAttributes(layoutParams);
    }

    /**
     * 设置当前屏幕的亮度模式
     *
     * @param mode
     */
    public void setBrightnessMode(int mode) {
        try {
            Settings.System.putInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    mode);
        } catch (Exception e) {
            Log.e(TAG, "设置当前屏幕的亮度模式失败：", e);
        }
    }

    /**
     * 夜间模式
     *
     * @param night
     */
    public void setNightMode(boolean night) {
        if (night) {// 开启夜间模式
            setActScreenBrightness();
        } else {// 关闭夜间模式，恢复系统设置
            recoverBrightnessSetting();
        }

    }

    /**
     * 设置当前系统的亮度值
     *
     * @param value
     */
    public void setSysScreenBrightness(int value) {
        try {
            ContentResolver resolver = mContext.getContentResolver();
            Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, value);
            // After the write, observers registered on the brightness setting's URI are told of
            // the new value.
            resolver.notifyChange(uri, null);
        } catch (Exception e) {
            Log.e(TAG, "设置当前系统的亮度值失败：", e);
        }
    }

}
