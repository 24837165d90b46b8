/*
 * Shows one goods class as a paged grid, taking the class from the intent's "class" extra and
 * fetching its pages from the server. A header pull restarts at page 1, and a footer pull asks for
 * the next page until endlist is set. The callback in getData builds a new adapter for page 1 and
 * appends later pages to that adapter. For "all" a banner is also fetched, "qing" turns the
 * title's right button into a sign-in action, and "tomorrowitem" shows a notification count and
 * preview text. The back-to-top button moves between two margins as the grid leaves or returns to
 * its first row.
 */
package com.tellalor.qingcangtu.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.tellalor.qingcangtu.ui.JPAPP;
import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.adapter.ImagePagerAdapter;
import com.tellalor.qingcangtu.adapter.JPZheListAdapter;
import com.tellalor.qingcangtu.bean.JPClassesBean;
import com.tellalor.qingcangtu.data.DataSources;
import com.tellalor.qingcangtu.data.JPCommenJson;
import com.tellalor.qingcangtu.db.JPDBManager;
import com.tellalor.qingcangtu.listener.OnBackToTopBtnListener;
import com.tellalor.qingcangtu.listener.OnMyScrollListener;
import com.tellalor.qingcangtu.listener.OnResumeListener;
import com.tellalor.qingcangtu.listener.OnTabSelectedListener;
import com.tellalor.qingcangtu.ui.fragment.TitleBar;
import com.tellalor.qingcangtu.ui.manager.AjaxCallBackProxy;
import com.tellalor.qingcangtu.ui.manager.BaseActivity;
import com.tellalor.qingcangtu.util.JPLog;
import com.tellalor.qingcangtu.util.JPUmeng;
import com.tellalor.qingcangtu.util.JPUtils;
import com.tellalor.qingcangtu.util.JPushSetUtil;
import com.tellalor.qingcangtu.view.JPBrandViewPager;
import com.tellalor.qingcangtu.view.JPLoginDialog;
import com.tellalor.qingcangtu.view.JPToastView;
import com.tellalor.qingcangtu.view.PullToRefreshView;
import com.tellalor.qingcangtu.view.ScrollToTopView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class JPListActivity extends BaseActivity implements
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
        TitleBar.TitleItemClickLinstener, OnResumeListener,
        OnTabSelectedListener, OnBackToTopBtnListener {

    private PullToRefreshView mPullToRefreshView = null;
    private GridView mGirtView = null;

    /**
     * Built anew by initListView for every first page; later pages are appended to this same
     * instance through addMoreList.
     */
    private JPZheListAdapter adapter;
    protected DisplayImageOptions options;
    private Context mContext;
    private ProgressDialog proDialog;
    /**
     * Holds the list from the latest first-page response; it is the list initListView hands to the
     * new adapter.
     */
    private ArrayList<Map<String, Object>> goodsList;
    private ScrollToTopView mScrollToTopView;
    /**
     * Runs once the login dialog reports success: it redraws the title so the sign-in button
     * matches the new login state, then sets the push alias and tags from the login flag.
     */
    private JPLoginDialog.OnLoginSuccessListener loginSucListener = new JPLoginDialog.OnLoginSuccessListener() {

        @Override
        public void onLoginSuccess() {
            // 更新登录状态
            setTitleContent();
            JPushSetUtil.setAliasAndTags(getApplicationContext(), JPAPP.isLogin);
        }
    };
    private JPLoginDialog loginDialog;
    private JPClassesBean classesBean;
    private ImageView toTopBtn;
    private TextView noListText;
    /**
     * Each tab's screen keeps its own paging state. It is true once a page brings fewer than 20
     * items, or after code 1000 or 1004. The footer pull only asks for another page while it is
     * false.
     */
    private boolean endlist;
    /**
     * getData builds its URL from this field, not from its page parameter, so callers must set it
     * before calling.
     */
    private int page;
    /**
     * True while the back-to-top button sits in its first-row position with a 60dp bottom margin;
     * backToTopBtn flips it so the button only moves when the row state actually changes.
     */
    private boolean showed = true;
    private Animation downAnima;
    private Animation upAnima;
    private JPBrandViewPager banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jp_list);
        mContext = this;
        // ds is assigned before init, because init sends the first list and banner requests
        // through it.
        ds = new DataSources();

        options = JPUtils.getDefaultOptions();

        init();

        // 设置产生动画
        upAnima = new TranslateAnimation(0.0f, 0.0f,
                JPUtils.dip2px(mContext, 48), 0.0f);
        // 设置时间
        upAnima.setDuration(500);
        // upAnima starts 48dp below the button's laid-out place and downAnima 48dp above it, both
        // moving back to that place over 500 ms; backToTopBtn plays them after changing the
        // margin.
        downAnima = new TranslateAnimation(0.0f, 0.0f,
                -JPUtils.dip2px(mContext, 48), 0.0f);
        downAnima.setDuration(500);

    }

    private void init() {
        // The class's English name decides which list is requested, how the title is drawn and
        // which adapter constructor is used.
        classesBean = (JPClassesBean) getIntent().getSerializableExtra("class");
        JPLog.i(TAG, "classesBean = " + classesBean.toString());
        JPLog.i(TAG, "classesBean = " + classesBean.getEnName());
        setTitleContent();

        mScrollToTopView = (ScrollToTopView)findViewById(R.id.scrollToTopView);
        // banner广告位
        banner = (JPBrandViewPager) findViewById(R.id.jp_jky_banner);
        // Only the "all" class requests a banner; for other classes the banner view keeps its
        // layout state.
        if(classesBean != null && "all".equals(classesBean.getEnName())){
            bannerData();
        }

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.sortlist_pull_refresh_view);

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mGirtView = (GridView) findViewById(R.id.jp_sortlist_list);
        toTopBtn = (ImageView) findViewById(R.id.toTopBtn);

        // Image loading pauses during scroll or fling according to the inherited flags, and scroll
        // events are also passed to OnMyScrollListener together with the grid, the top button and
        // the pull view.
        mGirtView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
                pauseOnScroll, pauseOnFling, new OnMyScrollListener(getParent(),
                mGirtView, toTopBtn, mPullToRefreshView)));
        mScrollToTopView.setView(mGirtView);
        // Starts false; bannerData turns it on once a banner with items is shown.
        mScrollToTopView.setNeedScroll(false);
        noListText = (TextView) findViewById(R.id.jp_sortlist_nonelist);

        //初始化
        page = 1;
        endlist = false;
        // No adapter exists yet at this point, so initData always fetches page 1 here.
        initData(page, classesBean.getEnName());
    }


    /**
     * Appends items one at a time through the adapter and does nothing when the list or the
     * adapter is null; the caller still has to call notifyDataSetChanged.
     */
    private void addMoreList(ArrayList<Map<String, Object>> goodsList) {
        if (goodsList != null && adapter != null) {
            for (int i = 0; i < goodsList.size(); i++) {
                adapter.addMore(goodsList.get(i));

            }
        }

    }

    private void initListView(ArrayList<Map<String, Object>> goods) {
        // 初始化图片加载类
        BaseActivity.imageLoader.init(ImageLoaderConfiguration
                .createDefault(mContext));
        // Only "tomorrowitem" uses the four-argument constructor; every other class passes false
        // as the fifth argument.
        if ("tomorrowitem".equals(classesBean.getEnName())) {
            adapter = new JPZheListAdapter(mContext, goods, options,
                    BaseActivity.imageLoader);
        } else {
            adapter = new JPZheListAdapter(mContext, goods, options,
                    BaseActivity.imageLoader, false);
        }
        setListAdapter(adapter);

    }

    /**
     * initData reuses the current adapter only when this array has entries; otherwise it sends a
     * request.
     */
    protected JSONArray userListJosnAry = new JSONArray();

    protected void initData(Integer page, String enName) {
        if (adapter != null && userListJosnAry != null
                && userListJosnAry.length() > 0) {
            setListAdapter(adapter);
            JPLog.i(TAG, "resotre the fragment");
        } else {
            getData(page, enName);
        }
    }

    /**
     * Restarts paging by resetting page to 1 and clearing endlist before the request, so getData
     * takes its page-1 branch and replaces the adapter instead of appending to it.
     */
    private void fresh() {
        page = 1;
        endlist = false;
        getData(page,classesBean.getEnName() );
    }

    private void getData(Integer page, String enName) {
        // Page 1 calls unEnd on the pull view, the counterpart of the isEnd call made whenever
        // endlist is true.
        if (page == 1) {
            mPullToRefreshView.unEnd();
        }
        // The request carries the class name, the page field and the app version name. Its
        // callback runs the page-1 and later-page branches below off that same field.
        ds.getDemoWebData("index&m=app&a=jiu" + "&class=" + enName + "&page=" + JPListActivity.this.page + "&ver=" + JPUtils.getVerName(mContext), new AjaxCallBackProxy<String>(findViewById(R.id.loading)) {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String result) {
                JPLog.i(TAG, "onSuccess t = " + result);
                loadSuccessed();
                // An empty body leads to loadFailed or the empty-list text, depending on the
                // network check, and the response is still parsed afterwards.
                if (result.toString().equals("")) {
                    if (!JPUtils.isNetWorkAvailable(mContext)) {
                        //提示服务端返回数据为空
                        loadFailed("服务端返回数据为空");
                    } else {
                        setNoListText("");
                    }
                }
                // Only later pages close the footer refresh, because page 1 comes from init, a
                // class change or a header pull.
                if (JPListActivity.this.page > 1) {
                    mPullToRefreshView.onFooterRefreshComplete();
                }
                Map<String, Object> map = JPCommenJson
                        .parseClassesList(result.toString());
                // A response that cannot be parsed, or parses to an empty map, hides both the grid
                // and the empty-list text.
                if (map == null || map.size() == 0) {
                    noListText.setVisibility(View.GONE);
                    mPullToRefreshView.setVisibility(View.GONE);
                }
                if (map !=null && map.size() > 0) {
                    String code = (String) map.get("code");
                    String msg = (String) map.get("msg");

                    // 1001 delivers a page of items; 1000 and 1004 both end paging, and 1004 also
                    // passes its text to setNoListText; any other code shows msg in a toast.
                    if (code.equals("1001")) {
                        ArrayList<Map<String, Object>> datalist = (ArrayList<Map<String, Object>>) map
                                .get("data");
                        // An empty list under 1001 changes nothing, not even endlist.
                        if (datalist != null && datalist.size() != 0) {
                            noListText.setVisibility(View.GONE);
                            mPullToRefreshView.setVisibility(View.VISIBLE);
                            // Page 1 replaces goodsList and builds a new adapter; later pages keep
                            // the adapter and append to it.
                            if (JPListActivity.this.page == 1) {
                                goodsList = datalist;
                                initListView(goodsList);
                            }
                            // A page of fewer than 20 items is the last one: it sets endlist, which
                            // stops the footer pull from fetching page + 1.
                            if (datalist.size() < 20) {
                                endlist = true;
                            }
                            // For example, page 3 returning 12 items appends them to the adapter,
                            // and because 12 is less than 20 endlist becomes true and isEnd is
                            // called below.
                            if (JPListActivity.this.page > 1) {
                                addMoreList(datalist);
                                adapter.notifyDataSetChanged();
                                //添加数据后轻微滚动一段距离
                                mGirtView.smoothScrollBy(
                                        JPUtils.dip2px(mContext, 65), 0);
                            }
                        }
                    } else if (code.equals("1000")) {
                        endlist = true;
                        // Past the last page the grid stays; only an empty first page shows the text.
                        if (JPListActivity.this.page == 1) {
                            setNoListText(null);
                        }
                    } else if (code.equals("1004")) {// 预告
                        endlist = true;
                        // Under this code the data field is read as a String, whereas under 1001
                        // it is a list.
                        setNoListText((String) map.get("data"));
                    } else {
                        JPUtils.showShort("数据获取错误：" + msg, mContext);
                    }
                }
                JPLog.i(TAG, "endList = " + endlist);
                // isEnd is called on every response while endlist is true, including when an
                // earlier page set the flag.
                if (endlist) {
                    mPullToRefreshView.isEnd();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg,
                    View.OnClickListener retryClickListener, int imgId) {
                JPLog.i(TAG, "onFailure strMsg = " + strMsg);
                // The grid is hidden on any failure, so a failed footer fetch also hides the items
                // already shown.
                mPullToRefreshView.setVisibility(View.GONE);
                if (JPListActivity.this.page > 1) {
                    mPullToRefreshView.onFooterRefreshComplete();
                }
                // The caller's message, image and retry listener are replaced: the prompt asks for
                // a tap, and the tap restarts from page 1 through fresh instead of retrying the
                // failed page.
                strMsg = "点击屏幕刷新";
                imgId = R.drawable.refresh_btn;
                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        fresh();

                    }
                };
                super.onFailure(t, errorNo, strMsg, listener, imgId);
            }

        });
    }

    /**
     * Hides the grid and shows the text view. result is only used for "tomorrowitem", where
     * non-empty text is rendered as HTML and null or empty text falls back to a fixed preview
     * message.
     */
    private void setNoListText(String result) {
        mPullToRefreshView.setVisibility(View.GONE);
        noListText.setVisibility(View.VISIBLE);
        //预告的文字显示
        if (classesBean.getEnName().equals("tomorrowitem")) {
            if (result != null && !result.equals("")) {
                noListText.setText(Html.fromHtml(result));
            } else {
                noListText.setText("预告还没开始，待会再来吧……");
            }

        } else {
            noListText
                    .setText(mContext.getResources().getString(R.string.no_sort_notice));
        }
    }

    protected void setListAdapter(BaseAdapter adapter) {
        mGirtView.setAdapter(adapter);
    }

    /**
     * Switches the screen to another class, and only "qing" shows the title's right button. Since
     * page and endlist are reset first, initData fetches page 1 unless it reuses the current
     * adapter.
     */
    public void setListContent(JPClassesBean classesBean) {
        getTitleBar().showText(classesBean.getZhName());
        if(classesBean.getEnName().equals("qing")){
            getTitleBar().setRightBtnVisi(true);
        }else{
            getTitleBar().setRightBtnVisi(false);
        }
        this.classesBean = classesBean;
        page = 1;
        endlist = false;
        initData(page, classesBean.getEnName());
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Waits one second before refreshing, and marks the header complete right after the
        // request is sent rather than when the response arrives.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fresh();
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Also delayed by one second. While endlist is true, no request is sent and the footer is
        // not marked complete here.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                JPLog.i(TAG, "endlist = " + endlist);
                if (!endlist) {
                    // The page is advanced before the request, because getData reads the field.
                    page = page + 1;
                    getData(page, classesBean.getEnName());
                }
            }
        }, 1000);
    }

    @Override
    public void onTabSelected() {
        // 标体图标
        setTitleContent();

        // 头部是否有刷新动画
        if (mPullToRefreshView != null) {
            // Ends both refresh indicators each time the tab is selected.
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    /**
     * Redraws the title from classesBean, the login flag and the stored sign-in time; nothing is
     * drawn while classesBean is null.
     */
    public void setTitleContent() {
        if (classesBean != null) {

            // 设置中文title
            if (!"qing".equals(classesBean.getEnName())) {
                getTitleBar().setBackBtn(false);
                getTitleBar().showText(classesBean.getZhName());
            } else {
                getTitleBar().setTitleLeftImg(true);
            }
            // 卷豆
            if ("qing".equals(classesBean.getEnName())) {
                // Example: a logged-in user with hasSign 0, whose stored time makes isFirstToday
                // return false, gets the 已签 button, because neither side of the condition holds.
                if (!JPAPP.isLogin || (JPAPP.hasSign != 1 && JPUtils.isFirstToday(prefs.getSignInTime()))) {
                    //未登录或者未签到
                    getTitleBar()
                            .showTextAndAction(
                                    0,
                                    "签到",
                                    mContext.getResources().getDrawable(
                                            R.drawable.title_jd_nosign),
                                    R.drawable.jp_top_rightbg, 0, true,
                                    R.color.white);
                } else {

                    getTitleBar().showTextAndAction(0, "已签",
                            mContext.getResources().getDrawable(R.drawable.title_jd_signed),
                            R.drawable.top_rightbg_normal, 0, true, R.color.top_singed);
                }
            }

            // 通知提醒
            if ("tomorrowitem".equals(classesBean.getEnName())) {
                // The number of stored notification goods is read from the database on every call
                // and shown as the button text.
                int count = new JPDBManager(mContext).getNotiGoodsCount();
                getTitleBar().showTextAndAction(
                        R.string.tomorrow_notice,
                        Integer.toString(count),
                        mContext.getResources().getDrawable(
                                R.drawable.user_noti_icon),
                        R.drawable.jp_top_rightbg,
                        R.drawable.top_right_noti_countbg, false, R.color.white);

            }
        }
    }

    /**
     * hasGot 0 means failure, 1 means a new sign-in showing todayJuandou, and any other value
     * means an earlier sign-in that day.
     */
    private void signedToast(int hasGot) {
        String text = "";
        int juandou = JPAPP.todayJuandou;
        switch (hasGot) {
            case 0:
                JPToastView.makeText(mContext, "签到失败", "请稍后重试").show();
                break;
            case 1:
                // 获得卷豆
                text = "积分 +" + JPAPP.todayJuandou;
                JPToastView.makeText(mContext, "签到成功！", text).show();
                break;
            default: {
                // 已签到过
                if (juandou >= 40) {
                    juandou = 40;
                } else {
                    juandou += 5;
                }
                // 已经签到过了
                JPToastView.makeText(mContext, "您今天已经签过到了",
                        "明天再来，就可以获得" + juandou + "积分！").show();

            }
            break;
        }
    }

    @Override
    public void backToTopBtn(boolean isFirstRow) {
        // Acts only while the button is shown; the params are cast to RelativeLayout's, so the
        // button must sit in a RelativeLayout.
        if (null != toTopBtn && toTopBtn.isShown()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toTopBtn
                    .getLayoutParams();

            // Leaving the first row drops the bottom margin to 12dp and slides the button in from
            // above with downAnima.
            if (!isFirstRow && showed) {

                showed = false;

                toTopBtn.setVisibility(View.GONE);
                lp.setMargins(0, 0, JPUtils.dip2px(mContext, 15),
                        JPUtils.dip2px(mContext, 12));
                toTopBtn.setLayoutParams(lp);
                toTopBtn.setVisibility(View.VISIBLE);
                // clearAnimation cancels any slide still running before the new one starts.
                toTopBtn.clearAnimation();

                toTopBtn.startAnimation(downAnima);

            }
            // Back on the first row it sets a 60dp bottom margin and slides the button up.
            if (isFirstRow && !showed) {

                showed = true;

                toTopBtn.setVisibility(View.GONE);
                lp.setMargins(0, 0, JPUtils.dip2px(mContext, 15),
                        JPUtils.dip2px(mContext, 60));
                toTopBtn.setLayoutParams(lp);
                toTopBtn.setVisibility(View.VISIBLE);
                toTopBtn.clearAnimation();
                toTopBtn.startAnimation(upAnima);
            }
        }
    }

    @Override
    public void disposeTitleBarBtn(int id) {
        // Sign-in is the "qing" class's button. Already signed with points known: shows the
        // repeat-sign toast and stops. Not logged in: opens the login dialog and stops.
        if (classesBean != null && "qing".equals(classesBean.getEnName())) {
            if (JPAPP.isLogin) {
                if (JPAPP.hasSign == 1 && JPAPP.todayJuandou != 0) {
                    signedToast(2);
                    return;
                } else {
                    // Reached when logged in but not yet both signed and holding points: records
                    // the event and sends the sign-in request.
                    JPUmeng.onEvent(mContext, "list_jd");
                    getJDdata();
                }
            }else{
                loginDialog = JPLoginDialog.createDialog(this);
                loginDialog.setOnLoginSuccessListener(loginSucListener);
                loginDialog.show();
                return;
            }

        }
        // 通知提醒
        if ("tomorrowitem".equals(classesBean.getEnName())) {
            JPUmeng.onEvent(mContext, "list_noti");
            JPNotiListActivity.startNotiListAct(this);
        }

    }

    /**
     * 获取卷豆
     *
     */
    private void getJDdata() {
        // The spinner cannot be cancelled by the user; both callbacks cancel it, so it stays up
        // until the request ends.
        proDialog = new ProgressDialog(mContext);
        proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        proDialog.setCancelable(false);

        proDialog.setMessage("正在签到...");
        proDialog.show();

        // The username is URL-encoded while the token is appended as it is.
        ds.getDemoWebData("index&m=app&a=juandou" + "&username="
                + URLEncoder.encode(JPAPP.username) + "&token=" + JPAPP.token + "&mobile=android"
                + "&ver=" + JPUtils.getVerName(mContext), new AjaxCallBackProxy<String>(
                findViewById(R.id.loading)) {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String result) {
                JPLog.i(TAG, "onSuccess t = " + result);
                proDialog.cancel();
                // An empty body shows a toast chosen by the network check, and parsing still runs
                // afterwards.
                if (result.toString().equals("")) {
                    if (JPUtils.isNetWorkAvailable(mContext)) {
                        //提示服务端返回数据为空
                        JPUtils.showShort("服务端返回数据为空", mContext);
                    } else {
                        JPUtils.showShort(mContext.getResources().getString(R.string.no_network), mContext);
                    }
                }

                Map<String, Object> map = JPCommenJson.parseCommenJson(result
                        .toString());
                if (map != null && map.size() != 0) {
                    String code = (String) map.get("code");
                    Map<String, String> data = (HashMap<String, String>) map
                            .get("data");

                    if (code.equals("1001")) {
                        // 获得今日签到卷豆
                        JPAPP.todayJuandou = Integer
                                .parseInt(data.get("num"));
                        // 签到结果
                        int hasGot = Integer
                                .parseInt(data.get("result"));

                        if (hasGot == 1) {
                            //本次签到成功，更新总积分
                            JPAPP.jdCount = data
                                    .get("juandou");
                            //记录签到成功的积分
                            prefs.setJDcount(JPAPP.jdCount);
                        }
                        // Example: result 2 leaves the total points unchanged, sets hasSign to 1
                        // and saves the time, so setTitleContent then shows 已签 and
                        // disposeTitleBarBtn gives the repeat toast while todayJuandou is
                        // non-zero.
                        if(hasGot != 0){
                            //本次签到成功 + 本次之前签到过了
                            //更新签到状态
                            JPAPP.hasSign = 1;
                            prefs.setSignInTime(System.currentTimeMillis());
                        }
                        // signedToast runs before setTitleContent, so the redrawn title already
                        // sees the updated hasSign.
                        signedToast(hasGot);
                        setTitleContent();
                    } else {
                        JPUtils.showShort("签到失败，稍后重试", mContext);
                    }
                } else {
                    JPUtils.showShort("签到失败，请稍后重试", mContext);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg,
                    View.OnClickListener retryClickListener, int imgId) {
                // Failure only closes the spinner and passes the message to loadFailed; no sign-in
                // state changes.
                proDialog.cancel();
                super.loadFailed(strMsg);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // 交给父Activity处理返回
        if (getParent() != null) {
            getParent().onBackPressed();
        }

    }

    @Override
    public void onTabResume() {
        JPLog.i(TAG, "onChildResume");
        // Every tab resume redraws the title, which reads the login flag, the sign-in state and
        // the notification count again.
        setTitleContent();
    }

    /**
     * 广告banner展示
     */
    private void bannerData() {
        // Called only from init for the "all" class; a banner with items also turns on scrolling
        // in mScrollToTopView.
        ds.getDemoWebData("index&m=app&a=activity&ver=" + JPUtils.getVerName(mContext), new AjaxCallBackProxy<String>(
                findViewById(R.id.loading)) {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String result) {
                JPLog.i(TAG, "banner = " + result);


                Map<String, Object> map = JPCommenJson
                        .parseClassesList(result);
                // A null or empty parse hides the banner.
                if (map == null || map.size() == 0) {// json数据为空，则不显示banner
                    banner.setVisibility(View.GONE);
                } else {
                    String code = (String) map.get("code");

                    if (code.equals("1001")) {
                        ArrayList<Map<String, Object>> datalist = (ArrayList<Map<String, Object>>) map
                                .get("data");
                        if (datalist.size() != 0) {
                            mScrollToTopView.setNeedScroll(true);
                            banner.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams layout = banner.getLayoutParams();
                            // Height is three sixteenths of the screen width less 14dp: with a
                            // width of 1080px and 14dp at 42px, (1080 - 42) * 3 / 16 = 194 after
                            // integer division.
                            layout.height = (JPUtils.getWidth(mContext) - JPUtils.dip2px(mContext, 14)) * 3 / 16;
                            banner.setLayoutParams(layout);
                            banner.setAdapter(new ImagePagerAdapter(mContext, datalist, BaseActivity.imageLoader, JPUtils.getDefaultOptions()));
                        } else {
                            banner.setVisibility(View.GONE);
                        }
                    } else {
                        banner.setVisibility(View.GONE);
                    }

                }
            }

            // On failure the banner keeps its current visibility.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg,
                    View.OnClickListener retryClickListener, int imgId) {
                // 加载失败时不显示提示
            }

        });

    }
}
