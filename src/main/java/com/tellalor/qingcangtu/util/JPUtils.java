/*
 * Static helpers for an Android app. Screen size is cached in JPAPP static fields. Login state is
 * written to JPAPP and, through JPApiPrefs, to storage by loginUtil, and reset by exitLogin. A
 * background TopAndroidClient call turns an item id into a click URL and posts it to a caller's
 * Handler. The rest are independent helpers: network and storage checks, day arithmetic in the
 * default time zone, bitmap decoding, toasts and dialogs, and MD5 hashing.
 */
package com.tellalor.qingcangtu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.TopParameters;
import com.taobao.top.android.api.ApiError;
import com.taobao.top.android.api.TopApiListener;
import com.tellalor.qingcangtu.ui.JPAPP;
import com.tellalor.qingcangtu.ui.JPWelcomeActivity;
import com.tellalor.qingcangtu.ui.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 辅助方法
 */
public class JPUtils {
    private static final String TAG = "JPUtils";

    /**
     * Package looked up by apkIsInstall; getVerCode and getVerName query the same name as a
     * literal.
     */
    public static final String PAGKE_NAME = "com.tellalor.qingcangtu.ui";

    /**
     * Offset added to a numeric user id in getUnid before the sum is handed to JPConvertUtil.
     */
    private static int base = 60512868;

    /**
     * Returns true only when getPackageInfo finds PAGKE_NAME; a missing package raises
     * NameNotFoundException, which is logged and mapped to false.
     */
    public static boolean apkIsInstall(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(PAGKE_NAME, 0);
            if (packageInfo == null) {
                return false;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // applyDimension multiplies by the display density and the cast truncates, so 10dp at
        // density 1.5 gives 15 and 3dp at 1.5 gives 4 (4.5 truncated).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * 用户退出登录
     * 
     * @param context
     */
    public static void exitLogin(Context context) {
        // Undoes loginUtil: the persisted user info is cleared first, then the in-memory JPAPP
        // login fields are reset to their logged-out values.
        JPApiPrefs.getInstance(context).clearUserInfo();
        JPAPP.isLogin = false;
        JPAPP.hasSign = 0;
        JPAPP.jdCount = "0";
        JPAPP.todayJuandou = 0;
    }

    /**
     * 获取应用名
     * 
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        return context.getResources().getText(R.string.app_name).toString();
    }

    /**
     * 返回DisplayImageOptions
     * 
     * @return
     */
    public static DisplayImageOptions getDefaultOptions() {
        // Universal Image Loader options: default_pic shows while loading and load_failed for
        // empty URIs and failures. RGB_565 uses 2 bytes per pixel instead of 4. Images are cached
        // both in memory and on disc.
        return new DisplayImageOptions.Builder().showStubImage(R.drawable.default_pic).showImageForEmptyUri(R.drawable.load_failed)
                .showImageOnFail(R.drawable.load_failed).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true).cacheOnDisc(true).build();
    }

    /**
     * 获取手机高度px
     * 
     * @param context
     * @return
     */
    public static int getHeight(Context context) {
        // Computed once and cached in JPAPP.height; later calls return the cache even if the
        // orientation changes. The longer side is always stored, so a 1920x1080 landscape display
        // yields 1920.
        if (JPAPP.height == 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            System.out.println("heigth2 : " + displayMetrics.heightPixels);
            if (displayMetrics.widthPixels <= displayMetrics.heightPixels) {
                JPAPP.height = displayMetrics.heightPixels;
            } else {
                JPAPP.height = displayMetrics.widthPixels;
            }
        }
        return JPAPP.height;
    }

    /**
     * 图片宽度
     * 
     * @param pic_width
     * @param pic_height
     * @return
     */
    public static int getImageWidth(int pic_width, int pic_height) {
        // The result depends only on pic_height: 320 or less gives 148, 321–480 gives 215, and
        // above 480 gives 400.
        int width = 0;
        if (pic_height <= 240) {
            width = 100;
        }

        if (pic_height <= 320) {
            width = 148;
        } else if (pic_height <= 480) {
            width = 215;
        } else if (pic_height > 480) {
            width = 400;
        }

        return width;
    }

    /**
     * 获取AndroidManifest中<meta-data>内容
     * 
     * @param context
     * @param metaKey
     * @return
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        // Returns null for a null context or key, when the manifest has no meta-data, or when the
        // key is absent.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                // Bundle.getString returns null when the stored value is not a String, so numeric
                // meta-data values come back as null here.
                apiKey = metaData.getString(metaKey);
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return apiKey;
    }

    /**
     * 返回圆角矩形
     * 
     * @param in InputStream
     * @param roundPx float
     * @param outWidth float
     * @param outHeight float
     * @return
     */
    public static Bitmap getRoundedCornerBitmap(InputStream in, float roundPx, float outWidth, float outHeight) {
        // Decodes at RGB_565 with purgeable, shareable input to cut memory; the stream must hold a
        // decodable image, because the result is dereferenced immediately.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        o.inPurgeable = true;
        o.inInputShareable = true;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, o);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Bitmap output = null;
        float widthScale = outWidth / bitmapWidth;
        // An outHeight of 0 skips all work and the method returns null.
        if (0 == outHeight) {

        } else {
            float heightScale = outHeight / bitmapHeight;
            Matrix matrix = new Matrix();
            // Width and height are scaled independently, so the aspect ratio can change: a 200x100
            // source with outWidth 100 and outHeight 50 scales by 0.5 on both axes, and with
            // outHeight 100 it scales by 0.5 and 1.0.
            matrix.postScale(widthScale, heightScale);
            output = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            // With roundPx 0 the scaled bitmap is returned without rounding.
            if (0 == roundPx) {

            } else {
                Bitmap scaled = output;
                // A new ARGB_8888 bitmap is needed because the cut-off corners must be
                // transparent, and RGB_565 has no alpha channel.
                output = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                final int color = 0xff424242;
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, scaled.getWidth(), scaled.getHeight());
                final RectF rectF = new RectF(rect);
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(color);
                // The rounded rectangle is drawn opaque; its colour never shows, only its coverage
                // matters.
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                // SRC_IN keeps the source pixels only where the rounded rectangle was drawn, so
                // the image takes the rounded shape and the corners stay transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(scaled, rect, rect, paint);
            }
        }

        return output;
    }

    /**
     * 获取淘宝的click_url
     * 
     * @param s 接收结果的Handler
     * @param num_iid 商品id
     */
    public static void getTBClickUrl(final Handler s, final String num_iid) {
        JPLog.i(TAG, "getTBClickUrl num_iid = " + num_iid);
        // The API call runs on a new thread. The result reaches the caller only through sendMsg,
        // as a message on the Handler's own thread.
        Thread currentThread = new Thread(new Runnable() {

            @Override
            public void run() {

                TopParameters params = new TopParameters();
                params.setMethod("taobao.tbk.mobile.items.convert");
                params.addFields("click_url");
                params.addParam("num_iids", num_iid);
                // JPAPP.uid must be a decimal integer unless it is null or the literal "juanpi".
                // Those two cases send the fixed outer code instead. Otherwise the code is "A"
                // followed by getUnid of the id.
                if (JPAPP.uid != null && !JPAPP.uid.equals("juanpi")) {
                    params.addParam("outer_code", "A" + getUnid(Integer.parseInt(JPAPP.uid)));
                } else {
                    params.addParam("outer_code", "Ajuanpi");
                }

                JPLog.i(TAG, "params = " + params + " client = " + client);
                // The listener sends exactly one message per request: the parsed link on
                // completion, or "" on an API error or exception.
                client.api(params, null, new TopApiListener() {
                    @Override
                    public void onComplete(JSONObject json) {
                        JPLog.i(TAG, "TBTOP json = " + json.toString());

                        // Each lookup hands on its own link; onError and onException send "".
                        String url = parseRebateLink(json);
                        JPLog.i(TAG, "TBTOP url = " + url);
                        sendMsg(url, s);
                    }

                    @Override
                    public void onError(ApiError error) {
                        JPLog.i(TAG, "TBTOP onError: " + error);
                        sendMsg("", s);
                    }

                    @Override
                    public void onException(Exception e) {
                        JPLog.i(TAG, "TBTOP onException e = " + e.getStackTrace());
                        JPLog.e(TAG, e.getMessage());
                        JPLog.e(TAG, e.toString());
                        sendMsg("", s);
                    }

                }, true);

            }
        });
        currentThread.start();
    }

    /**
     * 获取当前时间字符串
     * 
     * @return yyyy-MM-dd HH:mm:ss 格式的当前时间
     */
    public static String getTimeFormat() {
        // A new SimpleDateFormat is built on each call because instances are not thread-safe to
        // share; the default locale and time zone apply.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Shared TOP client created once at class initialisation and used by every getTBClickUrl
     * thread.
     */
    static TopAndroidClient client = TopAndroidClient.getAndroidClientByAppKey("YOUR_TOP_APP_KEY");

    /**
     * Returns "" when any of the three nested keys is missing, because the JSONException is
     * caught. Only index 0 is examined, so if the first item lacks click_url the result is also
     * "".
     */
    static String parseRebateLink(JSONObject json) {
        String text = "";
        try {
            JSONObject jsonObject = json.getJSONObject("taobaoke_items_coupon_get_response");
            JSONObject taobaoke_items = jsonObject.getJSONObject("taobaoke_items");
            JSONArray arrayJson = taobaoke_items.getJSONArray("taobaoke_item");
            for (int i = 0; i < 1; i++) {
                try {
                    JSONObject tempJson = arrayJson.optJSONObject(i);

                    Log.e(TAG, tempJson.getString("click_url"));
                    Log.e(TAG, tempJson.optString("price"));
                    Log.e(TAG, tempJson.optString("title"));

                    text = tempJson.getString("click_url");
                    break;
                } catch (Exception e) {
                    continue;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Non-positive ids give "". Otherwise base is added in long arithmetic, and the decimal string
     * is passed to JPConvertUtil with 10 and 36: id 1 passes "60512869".
     */
    public static String getUnid(int input_num) {
        if (input_num <= 0)
            return "";
        long num = input_num;
        JPConvertUtil convertUtil = new JPConvertUtil(10, 36, Long.toString(base + num));
        return convertUtil.convert();
    }

    /**
     * Every result uses what = 1 with the String in obj, so receivers tell success from failure
     * only by whether obj is empty.
     */
    static void sendMsg(String sendmsg, Handler s) {
        Message m = s.obtainMessage(1);
        m.obj = sendmsg;
        s.sendMessage(m);
    }

    /**
     * 获取版本号
     * 
     * @return 当前应用的版本号
     */
    public static int getVerCode(Context context) {
        // Stays -1 when the package is not found or a NullPointerException occurs, for example
        // from a null context.
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo("com.tellalor.qingcangtu.ui", 0).versionCode;
        } catch (NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (NullPointerException e) {

        }
        return verCode;
    }

    /**
     * 获取版本名称
     * 
     * @return 当前应用的版本名称
     */
    public static String getVerName(Context context) {
        // Stays "" when the package lookup fails, mirroring the -1 default of getVerCode.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo("com.tellalor.qingcangtu.ui", 0).versionName;
        } catch (NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (NullPointerException e) {

        }
        return verName;
    }

    public static int getWeekOfDate(long time) {
        int w = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this gives 0–6 in the default time
        // zone.
        w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // Monday to Friday map to 1–5; Sunday (0) and Saturday (6) both become 1.
        if (w <= 0 || w > 5) {
            w = 1;
        }
        return w;
    }

    /**
     * 获取当前手机屏幕的宽度px
     * 
     * @param context
     * @return
     */
    public static int getWidth(Context context) {
        if (JPAPP.width == 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            if (displayMetrics.widthPixels <= displayMetrics.heightPixels) {
                JPAPP.width = displayMetrics.widthPixels;
            } else {
                JPAPP.width = displayMetrics.heightPixels;
            }

        }
        return JPAPP.width;
    }

    /**
     * 判断是否有SD卡
     * 
     * @return
     */
    public static boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean is3G(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Any active mobile network counts, whatever its generation; a null active network gives
        // false.
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    public static boolean isFirstToday(long date) {
        boolean flag = false;
        // Both instants are turned into whole local day numbers using the raw offset, which
        // excludes daylight saving. With +8h, 23:00 UTC on day N falls on local day N+1.
        long pre = ((TimeZone.getDefault().getRawOffset() + date) / 1000 / 3600 / 24);
        long now = ((System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000 / 3600 / 24);
        JPLog.i(TAG, "preDay =" + pre + ", nowDay = " + now);
        // True only when the current local day is later than the stored one; the same day or a
        // future date gives false.
        if (now > pre) {
            flag = true;
        }

        return flag;
    }

    /**
     * 检查网络
     * 
     * @return true代表有网络连接.
     */
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Uses isAvailable, which does not require the network to be connected.
        if (info != null && info.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断date距离现在是否超过一周时间
     * 
     * @param date
     * @return
     */
    public static boolean isOverOneWeek(long date) {
        boolean flag = false;
        long pre = ((TimeZone.getDefault().getRawOffset() + date) / 1000 / 3600 / 24);
        long now = ((System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000 / 3600 / 24);
        JPLog.i(TAG, "preDay =" + pre + ", nowDay = " + now);
        // Counts calendar-day boundaries, not 24-hour periods: stored day 100 and current day 107
        // give 7, so true even if fewer than 7x24 hours passed.
        int day = (int) (now - pre);
        JPLog.i(TAG, "day:" + day);
        if (day >= 7) {
            flag = true;
        }

        return flag;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * 网络连接状态判断
     * 
     * @return
     */
    public static boolean isWifiEnable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Parsed as (active network is CONNECTED) OR (telephony network type is UMTS). UMTS
        // returns true even when there is no active connection. Despite the name, Wi-Fi is not
        // checked.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED || mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS;
    }

    public static void loginUtil(Context context, String uid, String username, String token, String avatarUrl, String md5pass, String hasSign,
            String jdCount) {
        // In-memory state is set before persisting, so code reading JPAPP sees the login at once.
        JPAPP.uid = uid;
        JPAPP.username = username;
        JPAPP.isLogin = true;
        JPAPP.avatarUrl = avatarUrl;
        JPAPP.token = token;
        JPAPP.md5pass = md5pass;
        JPLog.i(TAG, "uid = " + uid + " username = " + username + " isLogin = true avatarUrl = " + avatarUrl);
        if (hasSign != null) {
            // hasSign must be numeric when non-null; a null hasSign leaves the previous
            // JPAPP.hasSign unchanged.
            JPAPP.hasSign = Integer.parseInt(hasSign);
            JPLog.print("JPAPP.hasSign=" + JPAPP.hasSign);
            if (JPAPP.hasSign == 1) {
                // A value of 1 means already signed in, so the sign-in time is stamped with now.
                JPApiPrefs.getInstance(context).setSignInTime(System.currentTimeMillis());
            }
        }
        if (jdCount == null) {
            jdCount = "0";
        }
        JPAPP.jdCount = jdCount;
        saveNameAndPass(context, uid, username, token, avatarUrl, md5pass, jdCount);
    }

    /**
     * 判断输入的昵称是否规范
     * 
     * @param txt
     * @return
     */
    public static boolean nameInputLength(String txt, int lengthMin, int lengthMax) {
        String regEx = "[\\u4E00-\\u9FA5a]"; // unicode编码，判断是否为汉字或a
        Pattern p = Pattern.compile(regEx);
        int length = 0;

        // Each UTF-16 unit is tested alone. Units in U+4E00–U+9FA5 and the letter a count 2, all
        // others 1. So "张三ab" scores 2+2+2+1 = 7, and both bounds are inclusive.
        for (int i = 0; i < txt.length(); i++) {
            if (p.matcher(txt.substring(i, i + 1)).matches()) {
                length += 2;
            } else {
                length += 1;
            }
        }

        if (length < lengthMin || length > lengthMax) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 启动指定包名应用的入口Activity
     */
    public static void openApp(Context context, String pkgName) {
        PackageInfo packageinfo = null;
        try {
            packageinfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            packageinfo = null;
        }
        // An uninstalled package makes the method return silently.
        if (packageinfo == null) {
            return;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

        // Only the first launcher activity reported for the package is started.
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            String className = resolveinfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(pkgName, className);
            intent.setComponent(cn);
            context.startActivity(intent);
        }
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 301px at density 2.0 is 150.5 + 0.5 =
        // 151.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 以最省内存的方式读取本地路径的图片
     * 
     * @param context
     * @param path
     * @return
     */
    public static Bitmap readLocalBitMap(Context context, String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true; // 获取图片大小

        // This first pass only fills opt.outWidth and opt.outHeight and returns no pixels.
        BitmapFactory.decodeFile(path, opt);
        opt.inJustDecodeBounds = false;
        Bitmap pBitmap = null;
        try {
            // The second pass reuses the same options without a sample size, so the full-size
            // image is decoded; an OutOfMemoryError yields null.
            pBitmap = BitmapFactory.decodeFile(path, opt);
        } catch (OutOfMemoryError E) {

        }

        return pBitmap;

    }

    /**
     * 以最省内存的方式读取本地资源的图片
     * 
     * @param context
     * @param resId
     * @return
     */
    public static Bitmap readResBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        // 获取资源图片
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            // The stream is closed in finally even when decoding throws; a failed close is
            // ignored.
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Persists the same fields loginUtil put in JPAPP, so exitLogin's clearUserInfo has a stored
     * copy to remove.
     */
    private static void saveNameAndPass(Context context, String uid, String username, String token, String avatarUrl, String md5pass, String jdCount) {

        JPApiPrefs.getInstance(context).setUserInfo(uid, username, token, avatarUrl, md5pass, jdCount);
    }

    /**
     * 显示Toast，放在屏幕中间，显示两行文字
     */
    public static void showCenterToast(String textOne, String text_two, Activity activity, int width) {
        Toast myToast = new Toast(activity.getApplicationContext());
        myToast.setGravity(Gravity.CENTER, 0, 0);
        View toastView = null;
        TextView tv = null;
        if (!activity.isFinishing()) {
            toastView = activity.getLayoutInflater().inflate(R.layout.jp_toast, null);
            myToast.setView(toastView);
            tv = (TextView) toastView.findViewById(R.id.jp_toast_text01);
            TextView tv2 = (TextView) toastView.findViewById(R.id.jp_toast_text02);

            if (text_two == null) {
                // A null second line is hidden rather than shown empty.
                tv2.setVisibility(View.GONE);
            } else {
                tv2.setVisibility(View.VISIBLE);
                tv2.setText(text_two);
            }
        } else {
            // A finishing Activity shows no toast.
            return;
        }

        tv.setText(textOne);
        LinearLayout width_view = (LinearLayout) toastView.findViewById(R.id.jp_toast_ly);

        // The jp_toast_ly container must sit in a LinearLayout for this cast. Its box is 0.7 of
        // width by 0.528 of width: width 720 gives 504 by 380.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) width_view.getLayoutParams();
        params.width = (int) (width * 0.7);
        params.height = (int) (width * 0.6 * 0.88);
        width_view.setLayoutParams(params);

        myToast.setDuration(Toast.LENGTH_SHORT);
        myToast.show();
    }

    /**
     * 显示退出确认对话框
     * 
     * @param ctx
     */
    public static void showExitDialog(Context ctx) throws Exception {
        // A null context fails fast with a plain Exception that callers must declare or catch.
        if (ctx == null)
            throw new Exception();
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.notice_title)
                .setMessage(R.string.sure_to_exit).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Confirming hands shutdown to JPAPP; cancelling or tapping outside only
                        // closes the dialog.
                        JPAPP.getInstance().exit();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        AlertDialog ad = builder.create();
        ad.setCanceledOnTouchOutside(true);

        ad.show();
    }

    /**
     * 打开淘宝对话框
     * 
     * @param activity
     * @param uri
     */
    public static void showJumpDialog(final Activity activity, final Uri uri) {
        if (!activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.jump_tbapp_notice).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // The intent carries only the URI, with no action. Any failure to start
                        // it, such as no matching activity, is swallowed.
                        Intent intent = new Intent();
                        intent.setData(uri);
                        activity.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
            AlertDialog ad = builder.create();
            // Outside taps do not dismiss it; the positive button is the only action offered.
            ad.setCanceledOnTouchOutside(false);
            ad.show();
        }
    }

    /**
     * 显示Toast，停留一段时间Toast.LENGTH_LONG
     */
    public static void showLong(String s, Activity activity) {
        // Skipped for a finishing Activity; showShort below makes no such check.
        if (!activity.isFinishing()) {
            Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 显示Toast，停留一段时间Toast.LENGTH_SHORT
     */
    public static void showShort(String s, Context ctx) {
        Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
    }

    public static int startHour(long date) {
        // Here date is in seconds, since the offset is divided to seconds before the add. With +8h
        // and date 0, (28800 + 0) / 3600 % 24 gives 8.
        return (int) (TimeZone.getDefault().getRawOffset() / 1000 + date) / 3600 % 24;
    }

    public static void startJuanpApk(Activity activity) {

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Targets a component in another package, using JPWelcomeActivity's simple class name.
        // NEW_TASK starts it in its own task.
        ComponentName cn = new ComponentName("com.juanpi.ui", "com.juanpi.ui." + JPWelcomeActivity.class.getSimpleName());
        mainIntent.setComponent(cn);
        activity.startActivity(mainIntent);
    }

    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; ++i) {
            // Masking turns the signed byte into 0–255, so -1 becomes ff. Values under 16 get a
            // leading zero, so 10 becomes 0a and each byte is two digits.
            int value = b[i] & 0xFF;
            if (value < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));

        }
        return sb.toString();
    }

    /** 字符串转换成MD5码 */
    public static String toMd5(String s) {
        MessageDigest messageDigest;
        String hash = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            // getBytes uses the platform default charset, so non-ASCII input hashes differently on
            // devices with different defaults. The result is 32 lowercase hex characters, or null
            // if MD5 is unavailable.
            messageDigest.update(s.getBytes());
            hash = toHexString(messageDigest.digest());

        } catch (NoSuchAlgorithmException e) {
        }

        return hash;
    }

}
