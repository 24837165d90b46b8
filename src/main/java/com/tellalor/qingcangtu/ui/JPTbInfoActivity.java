/*
 * Shows a web page in an embedded WebView, started either with a plain link or with a goods item,
 * and adds back, forward, refresh, stop, share and an optional start-time reminder for that goods
 * item. The static start methods pack extras that onCreate copies into fields, and then loadUrl
 * sets a cookie, loads the page and installs the clients. Every navigation then passes through
 * isOtherSchema, which hands non-http schemes to other apps, and setMobileUrl, which tags matching
 * hosts with device parameters. Page progress callbacks drive the loading indicator and the
 * navigation buttons. The goods field decides whether the reminder icon shows and what the share
 * text holds.
 */
package com.tellalor.qingcangtu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.bean.JPGoodsInfo;
import com.tellalor.qingcangtu.db.JPDBManager;
import com.tellalor.qingcangtu.notification.JPNotification;
import com.tellalor.qingcangtu.swipebacklayout.BaseSwipeBackActivity;
import com.tellalor.qingcangtu.ui.fragment.TitleBar;
import com.tellalor.qingcangtu.ui.manager.AjaxCallBackProxy;
import com.tellalor.qingcangtu.util.JPLog;
import com.tellalor.qingcangtu.util.JPUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;

public class JPTbInfoActivity extends BaseSwipeBackActivity implements TitleBar.TitleItemClickLinstener{

    /**
     * Set to this in onCreate before any use, and shared by the database manager, the cookie sync,
     * analytics and toasts.
     */
    private Context mContext;
    /**
     * The launching intent, kept so that the handler can read the "url" extra again after
     * onCreate.
     */
    private Intent intent;

    private ImageView pre;
    private ImageView next;
    private ImageView fresh, stopFresh;
    /**
     * Wraps the loading view: loading() runs while progress is below 100 and loadSuccessed() runs
     * at 100.
     */
    private AjaxCallBackProxy<String> progress;
    private ImageView setNoti;

    /**
     * Copied from the "activity_noti" extra; while true, leaving the screen first opens the main
     * tab activity. It is cleared on the first back press, so this happens once.
     */
    private boolean backToWelcome = false;
    public WebView bodyView;
    private View bView;
    /**
     * The "flag" extra, or 0 when it is absent; it decides whether onCreate takes the link from
     * the "url" extra or from the goods item.
     */
    private int intentParam;
    public static final int INTENT_PARAM_LINK = 1;
    public static final int INTENT_PARAM_ZKGOODS = 2;

    /**
     * Null in link mode; when set, it drives the reminder icon, the prompt before leaving for
     * another scheme, and the share text.
     */
    private JPGoodsInfo goods;
    //标识该链接是否是淘宝的链接（如果不是淘宝链接就不带淘宝的ttid等参数）
    private boolean isTBGoods;
    private boolean isRebateLink;
    /**
     * When false, onPageStarted stops any page whose scheme does not contain "http"; it defaults
     * to false when the extra is missing.
     */
    private boolean canLoadSchema;

    /**
     * Message 1 carries a link in obj, which is loaded if non-empty; link is then read again from
     * the "url" extra in link mode or from goods in other modes, and loaded too.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                link = (String) msg.obj;
                if (link != null && !link.equals("")) {
                    loadUrl(link);
                }
                if (intentParam == INTENT_PARAM_LINK) {
                    link = intent.getStringExtra("url");
                }else{
                    link = goods.getLink();
                }
                loadUrl(link);
                break;
            default:
                break;
            }
        }
    };


    /**
     * Must run after setContentView, because it looks up views. It enables JavaScript, DOM storage
     * and window.open, registers this activity for every button click, and shows the loading
     * indicator before any page starts.
     */
    private void init(){
        bodyView = (WebView) findViewById(R.id.jp_tbinfo_body);
        bodyView.getSettings().setJavaScriptEnabled(true);
        bodyView.getSettings().setSupportMultipleWindows(true); 
        bodyView.getSettings().setDefaultTextEncodingName("UTF-8");   
        //设置是否支持JS的window.open方法  
        bodyView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        bodyView.getSettings().setDomStorageEnabled(true);
        bodyView.requestFocus();
        bodyView.setDownloadListener(new MyWebViewDownLoadListener());
        bView = findViewById(R.id.jp_tbinfo_bottomView);
        bView.setOnClickListener(this);
        pre = (ImageView) findViewById(R.id.preWeb);
        next = (ImageView) findViewById(R.id.nextWeb);
        fresh = (ImageView) findViewById(R.id.freshWeb);
        stopFresh = (ImageView) findViewById(R.id.jp_webview_stop_fresh);
        setNoti = (ImageView) findViewById(R.id.set_noti);
        // No page has loaded yet, so canGoBack and canGoForward are both false and this call
        // leaves the buttons in their layout state.
        initBottomBtn();
        pre.setOnClickListener(this);
        next.setOnClickListener(this);
        fresh.setOnClickListener(this);
        stopFresh.setOnClickListener(this);
        setNoti.setOnClickListener(this);
        progress = new AjaxCallBackProxy<String>(findViewById(R.id.loading)) {
        };
        progress.loading();
    }

    /**
     * 该方法控制刷新、停止刷新按钮的状态
     */
    private void freshBtnState(boolean showStopFresh){
        // Exactly one of the two buttons is visible at a time; true is passed when refresh is
        // pressed and false when progress reaches 100.
        if (showStopFresh) {
            fresh.setVisibility(View.GONE);
            stopFresh.setVisibility(View.VISIBLE);
        }else {
            fresh.setVisibility(View.VISIBLE);
            stopFresh.setVisibility(View.GONE);
        }
    }

    /**
     * Selected means unavailable in this method. Example: with only back history, pre becomes
     * clickable and unselected, while next becomes selected and unclickable. With both histories,
     * the second block makes both buttons active. With neither history, nothing changes.
     */
    private void initBottomBtn(){
        if (bodyView.canGoBack()) {
            pre.setSelected(false);
            pre.setClickable(true);
            next.setSelected(true);
            next.setClickable(false);
        }
        if (bodyView.canGoForward()) {
            next.setSelected(false);
            next.setClickable(true);
            pre.setSelected(!bodyView.canGoBack());
            pre.setClickable(bodyView.canGoBack());
        }
    }

    private void initNotiIcon(){
        // Times are in seconds, and 5*60 is the five-minute lead time. Example: with starttime
        // 10000, the icon shows only while now is below 9700. It also stays hidden when there is
        // no goods item or its status is not "1".
        if (goods == null || !goods.getStatus().equals("1") || System.currentTimeMillis()/1000 >= (goods.getStarttime()-5*60)) {
            setNoti.setVisibility(View.GONE);
        }else {
            setNoti.setVisibility(View.VISIBLE);
            // The icon image shows whether the database already holds a reminder for this goods
            // item.
            if (new JPDBManager(mContext).isGoodsSet(goods)) {//已经设置
                setNoti.setBackgroundResource(R.drawable.noti_seted);
            }else {
                setNoti.setBackgroundResource(R.drawable.noti_not_set);
            }
        }
    }

    /**
     * Returns true for any scheme that does not contain "http", so https counts as a web page, and
     * it first tries to open that URI in another app. It returns false for web pages and for URLs
     * with no scheme. Every call with a foreign scheme launches an activity.
     */
    private boolean isOtherSchema(String url){
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme != null) {
            if (!scheme.contains("http")) {
                if (goods != null && (System.currentTimeMillis()/1000 < goods.getStarttime()-5*60 || "3".equals(goods.getStatus()) || "4".equals(goods.getStatus()))) {//如果是未开始或即将开始开抢
                    //如果一直没提示过，就提示看是否需要跳转到淘宝进行设置提醒
                    JPAPP.isJumpTb = prefs.isJumpTb();
                    if (!JPAPP.isJumpTb) {
                        // The prompt appears at most once: only when the first start is over a
                        // week old and the dialog flag is unset. Both flags are set true before
                        // the dialog shows.
                        if (JPUtils.isOverOneWeek(prefs.getFirstStartTime())) {
                            if (!prefs.isNotiDialog()) {
                                prefs.setIsNoitDialog(true);
                                prefs.setIsJumpTb(true);
                                JPUtils.showJumpDialog(JPTbInfoActivity.this, uri);
                            }
                        }
                    }
                }
                // Clearing component and selector, and adding the browsable category, leaves the
                // choice of target to the URI alone. Failures such as having no handler are
                // swallowed, and the method still reports true.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
        }
        return false;
    }

    private String setMobileUrl(String url){
        // The device ids go to Taobao's and Tmall's own pages only
        String host = Uri.parse(url).getHost();
        // Parameters are added only for goods flagged as isTBGoods, and only on hosts that are
        // exactly taobao.com or tmall.com or end in ".taobao.com" or ".tmall.com". A host such as
        // nottaobao.com fails the whole-string match. The contains check keeps a URL that passes
        // through here again from gaining a second copy.
        if (isTBGoods && host != null && host.matches("(.+\\.)?(taobao|tmall)\\.com") && !url.contains("ttid="+JPAPP.sTtid+"&imei="+JPAPP.sImei+"&imsi="+JPAPP.sImsi+"&sid="+JPAPP.sSid)) { //淘宝的商品
            if (url.contains("?")) {//如果要跳转的链接已经带有参数
                url += "&";
            }else {
                url += "?";
            }
            url += "ttid="+JPAPP.sTtid+"&imei="+JPAPP.sImei+"&imsi="+JPAPP.sImsi+"&sid="+JPAPP.sSid;
        }
        return url;
    }

    private void loadUrl(String link) {
        // A null or empty link shows a toast and loads nothing.
        if (link == null || link.equals("")) {
            JPUtils.showShort("加载错误，请退出后重试！", this);
            return ;
        }
        link = setMobileUrl(link);

        JPLog.i(TAG, "url = "+link);

        CookieSyncManager ck=CookieSyncManager.createInstance(mContext);
        CookieManager cm=CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // Puts JPAPP.sImei in a "_tuzi" cookie for the domain named here, and sync pushes it to
        // storage before the load starts.
        cm.setCookie("www.qingcangtu.com", "_tuzi="+JPAPP.sImei+";domain=www.qingcangtu.com");
        ck.sync();
        bodyView.loadUrl(link);
        // Each call installs new client instances, which replace the ones from any earlier call.
        bodyView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so the WebView never follows a link on its own. Foreign
                // schemes go out to other apps, and web URLs are loaded again after setMobileUrl.
                if (isOtherSchema(url)) {
                    bodyView.stopLoading();
                    return true;
                }
                view.loadUrl(setMobileUrl(url));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                JPLog.i(TAG, "onPageStarted url = "+url);
                // Loads that skip shouldOverrideUrlLoading, such as the first loadUrl, are checked
                // here. isOtherSchema runs first, so the external app launches even when
                // canLoadSchema is true; only stopLoading depends on canLoadSchema.
                if (isOtherSchema(url) && !canLoadSchema) {
                    bodyView.stopLoading();
                }else {
                    url = setMobileUrl(url);

                    if (isPressBack && bodyView.getUrl().startsWith("http://s.click.taobao.com") && !bodyView.getUrl().startsWith("http://go.m.taobao.com") && !bodyView.getUrl().startsWith("http://go.m.tmall.com")) {
                        JPTbInfoActivity.this.onBackPressed();
                        JPTbInfoActivity.this.finish();
                    }
                }
                if (!isPressBack) {
                    isPressBack = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // No toast is shown once the activity is finishing.
                if (!isFinishing()) {
                    JPUtils.showShort("对不起，网页加载出错，错误信息: "+description, JPTbInfoActivity.this);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            //证书有误时不继续加载
            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, and there is no path that proceeds.
                handler.cancel();
            }
        });
        bodyView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                // While the activity is active, the result is confirmed before the default
                // handling runs; once it is finishing, false is returned and result is left
                // untouched.
                if (!isFinishing()) {
                    result.confirm();
                    return super.onJsAlert(view, url, message, result);
                }else {
                    return false;
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                    String message, JsResult result) {
                if (!isFinishing()) {
                    result.confirm();
                    return super.onJsConfirm(view, url, message, result);
                }else {
                    return false;
                }
            }

            @Override
            public boolean onJsPrompt(WebView view, String url,
                    String message, String defaultValue, JsPromptResult result) {
                if (!isFinishing()) {
                    result.confirm();
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }else {
                    return false;
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Button states are refreshed only while loading is in progress, so they show the
                // history as it stood during the last load; at 100 the stop button turns back into
                // refresh.
                if (newProgress!=100) {
                    initBottomBtn();
                    progress.loading();
                }else {
                    progress.loadSuccessed();
                    freshBtnState(false);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, final String title) {
                // The page title replaces any goods title that onCreate set, at the same text size
                // of 15.
                getTitleBar().showText(title, 15);
                super.onReceivedTitle(view, title);
            }
        });
    }

    /**
     * 打开该activity
     * @param context
     * @param activity_noti  是否为通知栏启动的该activity
     * @param url  需要跳转到网页的链接
     */
    public static void startTbInfoAct(Context context, String url, boolean activity_noti){
        // NEW_TASK is needed because context may not be an Activity. No "flag" is sent, so
        // intentParam is 0 and onCreate loads the url only through the backToWelcome branch, when
        // activity_noti is true.
        Intent intent = new Intent(context, JPTbInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("activity_noti", activity_noti);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 打开该activity
     * @param activity
     * @param goods
     */
    public static void startTbinfoAct(Activity activity, JPGoodsInfo goods, boolean isTBGoods, boolean isRebateLink, boolean canLoadSchema){
        // The goods item travels as a Serializable extra, and onCreate casts it back from
        // getSerializableExtra.
        Intent intent = new Intent(activity, JPTbInfoActivity.class);
        intent.putExtra("goods", goods);
        intent.putExtra("flag", INTENT_PARAM_ZKGOODS);
        intent.putExtra("isTBGoods", isTBGoods);
        intent.putExtra("isRebateLink", isRebateLink);
        intent.putExtra("canLoadSchema", canLoadSchema);
        activity.startActivity(intent);
    }

    /**
     * 打开该activity
     * @param activity
     * @param url  网页链接
     */
    public static void startTbinfoAct(Activity activity, String url, boolean isTBGoods, boolean canLoadSchema, String num_iid){
        // Link mode: onCreate sets goods to null, so no reminder icon appears and sharing uses the
        // link.
        Intent intent = new Intent(activity, JPTbInfoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("flag", INTENT_PARAM_LINK);
        intent.putExtra("isTBGoods", isTBGoods);
        intent.putExtra("canLoadSchema", canLoadSchema);
        intent.putExtra("num_iid", num_iid);
        activity.startActivity(intent);
    }

    /**
     * Assigned only in onCreate and the handler, so sharing sends the starting link, not the page
     * the user browsed to.
     */
    private String link = "";
    private String num_iid = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before init, because init looks up views in this layout.
        setContentView(R.layout.jp_taobao_info);
        mContext = this;

        getTitleBar().showText("");
        getTitleBar().setRightBtnBg(R.drawable.jp_share_btnbg);

        init();

        intent = getIntent();
        backToWelcome = intent.getBooleanExtra("activity_noti", false);
        intentParam = intent.getIntExtra("flag", 0);
        link = "http://m.taobao.com/";

        // isTBGoods defaults to true, so pages started without this extra still receive parameters
        // on matching hosts.
        isTBGoods = intent.getBooleanExtra("isTBGoods", true);
        isRebateLink = intent.getBooleanExtra("isRebateLink", false);
        canLoadSchema = intent.getBooleanExtra("canLoadSchema", false);
        if (intentParam == INTENT_PARAM_LINK) {
            num_iid = intent.getStringExtra("num_iid");
            link = intent.getStringExtra("url");
            goods = null;
            loadUrl(link);
        }else {
            if (intentParam == INTENT_PARAM_ZKGOODS){
                // In this mode goods must be present, because its number, title and link are read
                // with no null check.
                goods = (JPGoodsInfo) intent.getSerializableExtra("goods");
                num_iid = goods.getNum_iid();
                getTitleBar().showText(goods.getTitle(), 15);
                link = goods.getLink();
                loadUrl(link);
            }
            // Only startTbInfoAct sets activity_noti, and it sends no flag, so this branch
            // normally runs on its own.
            if (backToWelcome) {
                link = intent.getStringExtra("url");
                loadUrl(link);
            }
        }
        // Runs after goods is settled, because the icon depends on it.
        initNotiIcon();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and always consumes the key; other keys go to the
        // default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back walks the page history first
        if (bodyView.canGoBack()) {
            bodyView.goBack();
        } else {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // A screen opened from a notification sends the user to the main tabs instead of leaving
        // the app.
        if (backToWelcome) {
            backToWelcome = false;
            MainTabActivity.startMainTabAct(this);
        }
        finish();
        super.onBackPressed();
        if (bodyView != null) {
            bodyView.stopLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the superclass teardown runs.
        bodyView.destroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Downloads are handed to any app that can view the URL, and are ignored when none resolves.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype, long contentLength) {
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 0);
            }
        }
    }

    private boolean isPressBack = false;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The bottom view falls through to the back case and acts as a second back button.
        case R.id.jp_tbinfo_bottomView:
        case R.id.preWeb:
            if (bodyView.canGoBack()) {
                bodyView.goBack();
            }
            break;
        case R.id.nextWeb:
            if (bodyView.canGoForward()) {
                bodyView.goForward();
            }
            break;
        case R.id.freshWeb:
            // The stop button stays visible until onProgressChanged reports 100.
            freshBtnState(true);
            bodyView.reload();
            break;
        case R.id.jp_webview_stop_fresh:
            bodyView.stopLoading();
            break;
        case R.id.set_noti:
            // Toggles the reminder: an existing entry is deleted and its notification for
            // starttime is cancelled.
            if (new JPDBManager(mContext).isGoodsSet(goods)) {//已经设置，需要取消
                MobclickAgent.onEvent(mContext, "cancle_noti");
                new JPDBManager(mContext).deleteNotiGoods(goods);
                JPUtils.showShort("开抢提醒已取消", this);
                setNoti.setBackgroundResource(R.drawable.noti_not_set);
                JPNotification.setNotification().setNotification(mContext, false, goods.getStarttime());
            }else {
                // A reminder can be set only more than five minutes before the start, and a
                // positive insert result counts as success.
                if (goods != null && System.currentTimeMillis()/1000 < goods.getStarttime()-5*60) {//表示未开始抢购
                    if (new JPDBManager(mContext).insertNotiGoods(goods)>0) {
                        MobclickAgent.onEvent(mContext, "set_noti");
                        JPNotification.setNotification().setNotification(mContext, true, goods.getStarttime());
                        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd  HH:mm:ss");
                        // starttime is in seconds; multiplying by 1000L turns it into milliseconds
                        // for the formatter and keeps the product in long.
                        JPUtils.showShort("该宝贝开抢时间为"+formatter.format(goods.getStarttime()*1000L)+"点，系统将提前5分钟通知您", this);
                        setNoti.setBackgroundResource(R.drawable.noti_seted);
                    }else {
                        JPUtils.showShort("设置提醒失败，请稍后重试", this);
                    }
                }else if (goods != null && System.currentTimeMillis() > goods.getStarttime()-5*60){
                    JPUtils.showShort("该宝贝已过设置提醒时间，不能提醒", this);
                    setNoti.setVisibility(View.GONE);
                }else {
                    JPUtils.showShort("设置提醒失败，请退出重试", this);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        invokeFragmentManagerNoteStateNotSaved();
    }
    /**
     * Walks up the superclasses to the one named "Activity", reads its private mFragments field,
     * and calls noteStateNotSaved on it through reflection, so later fragment commits are not
     * refused as coming after a state save. It returns at once below Honeycomb, and any reflection
     * failure is only logged.
     */
    private void invokeFragmentManagerNoteStateNotSaved() {
        /**
         * 为了解决在activity在执行onSaveInstanceState后， 再执行FragmentTransaction的commit函数时，
         * 出现的IllegalStateException.
         * */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        try {
            Class cls = getClass();
            do {
               cls = cls.getSuperclass();
            } while (!"Activity".equals(cls.getSimpleName()));
            Field fragmentMgrField = cls.getDeclaredField("mFragments");
            fragmentMgrField.setAccessible(true);
            Object fragmentMgr = fragmentMgrField.get(this);
            Class fragmentMgrCls = fragmentMgr.getClass();
            Method noteStateNotSavedMethod = fragmentMgrCls.getDeclaredMethod("noteStateNotSaved");
            noteStateNotSavedMethod.invoke(fragmentMgr);
            JPLog.d("DLOutState", "Successful call for noteStateNotSaved!!!");
        } catch (Exception ex) {
            JPLog.d("DLOutState", "Exception on worka FM.noteStateNotSaved"+ex);
        }
    }

    @Override
    public void disposeTitleBarBtn(int itemID) {
        // itemID is ignored, and every title button shares plain text through a chooser. When
        // goods is set, the second putExtra replaces the text, so goods mode always shares the
        // title plus the goods link, while link mode shares the starting link.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享");
        if (link != null && !link.equals("")) {
            if (goods != null) {
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, goods.getTitle()+"\n"+link);
            }else {
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
            }
        }
        if (goods != null) {
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, goods.getTitle()+"\n"+goods.getLink());
        }
        // NEW_TASK is set on the chooser's inner intent, which travels in the chooser's extras.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, "分享"));
    }
}
