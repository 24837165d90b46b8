/*
 * Shows the goods the user has set reminders for, grouped by their start time. Each time the
 * screen comes to the front, initList reads the reminded goods from the local JPDBManager, builds
 * a comma-separated id string and sends it in a goodstate request. The states in the response are
 * written back into the database by position. Whether that request succeeds or fails, setContent
 * then rebuilds the list from the database, with one inflated block per start time holding a
 * JPGridView of that time's goods. The db, znidlist and znids fields carry data from initList to
 * the request callback.
 */
package com.tellalor.qingcangtu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.adapter.JPZheListAdapter;
import com.tellalor.qingcangtu.bean.JPGoodsInfo;
import com.tellalor.qingcangtu.data.JPCommenJson;
import com.tellalor.qingcangtu.db.JPDBManager;
import com.tellalor.qingcangtu.swipebacklayout.BaseSwipeBackActivity;
import com.tellalor.qingcangtu.ui.manager.AjaxCallBackProxy;
import com.tellalor.qingcangtu.util.JPConvertUtil;
import com.tellalor.qingcangtu.util.JPExceptionCode;
import com.tellalor.qingcangtu.util.JPLog;
import com.tellalor.qingcangtu.util.JPUtils;
import com.tellalor.qingcangtu.view.JPGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class JPNotiListActivity extends BaseSwipeBackActivity {
    private JPDBManager db;
    /**
     * Ids of the reminded goods in query order; position i here pairs with the i-th state the
     * server returns.
     */
    private List<String> znidlist;
    /**
     * Comma-joined converted ids sent in the goodstate request; initList rebuilds it on each pass.
     */
    private String znids = "";
    private Context mContext;
    @ViewInject(id = R.id.jp_noti_content)
    LinearLayout content;
    @ViewInject(id = R.id.jp_no_noti_notice)
    TextView noNoti;

    /**
     * Plain start with no extras, because the screen reads everything it shows from the local
     * database.
     */
    public static void startNotiListAct(Activity act) {
        Intent in = new Intent(act, JPNotiListActivity.class);
        act.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jp_notigoods_list);
        getTitleBar().showText(R.string.remind);
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so reminders changed on other screens
        // show up on return; it also opens a new JPDBManager each time.
        initList();
    }

    private void initList() {
        // 初始化db
        db = new JPDBManager(mContext);
        // 查询数据
        znidlist = new ArrayList<String>();
        // The prompt text is set on every pass but is only seen when the list is empty and the
        // view is made visible.
        noNoti.setText(Html
                .fromHtml("<span><font color=\"#da6d00\">没时间下厨， 没时间锻炼，<br>"
                        + "没时间读书，没时间吃早餐，<br>没时间回家看看，<br>"
                        + "直到有天，后悔都没时间……<br>" + "</span><b><font color=\"#8c4d0e\">"
                        + "设置提醒,才不会错过。</b>"));
        List<JPGoodsInfo> list = db.getNotiGoods();
        // A null result from getNotiGoods is treated as a failed query: the prompt is hidden, a
        // toast is shown, no request is sent and the old content stays on screen.
        if (list == null) {
            noNoti.setVisibility(View.GONE);
            JPUtils.showShort("查询失败", mContext);
        } else if (list.size() == 0) {
            noNoti.setVisibility(View.VISIBLE);
            content.removeAllViews();
        } else if (list.size() > 0) {
            noNoti.setVisibility(View.GONE);
            for (int i = 0; i < list.size(); i++) {
                // Each id is offset by 60512868 before conversion, e.g. znid 5 becomes the string
                // 60512873, which JPConvertUtil then converts with the arguments 10 and 36;
                // parseInt throws on a non-numeric id.
                int znid = Integer.parseInt(list.get(i).getZnid());
                znidlist.add(list.get(i).getZnid());
                JPConvertUtil convertUtil = new JPConvertUtil(10, 36,
                        Long.toString(60512868L + znid));
                String znid36 = convertUtil.convert();
                // At index 0 whatever znids held from an earlier resume is dropped, and later ids
                // are appended after a comma, so converted ids a, b, c give a,b,c.
                znids = (i == 0 ? "" : znids + ",") + znid36;
            }
            getGoodsState(znids);
        } else {
            noNoti.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list from the database alone, so it must run after the state updates;
     * removeAllViews first keeps repeated calls from stacking duplicate blocks.
     */
    private void setContent() {
        content.removeAllViews();
        List<Long> list = db.getStartTime();
        if (list == null) {
            noNoti.setVisibility(View.GONE);
            JPUtils.showShort("查询失败", mContext);
        } else if (list.size() == 0) {
            noNoti.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < list.size(); i++) {
                LinearLayout l = (LinearLayout) LayoutInflater.from(mContext)
                        .inflate(R.layout.jp_noti_item, null);
                l.setPadding(0, JPUtils.dip2px(mContext, 8), 0,
                        JPUtils.dip2px(mContext, 8));
                TextView st = (TextView) l.findViewById(R.id.jp_noti_time);
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
                // Start times are stored in seconds and multiplied by 1000 to get the milliseconds
                // SimpleDateFormat expects, e.g. 1700 becomes 1700000.
                String dateStr = sdf.format(list.get(i) * 1000);
                st.setText(dateStr + "开抢");
                ArrayList<Map<String, Object>> goodsinfo = null;
                // Each block's grid holds only the goods whose start time equals this block's key.
                goodsinfo = db.getNotiGoodsMapByStartTime(list.get(i));
                JPGridView contentInfo = (JPGridView) l
                        .findViewById(R.id.jp_noti_list);
                JPZheListAdapter itemAdapter = new JPZheListAdapter(mContext,
                        goodsinfo, JPUtils.getDefaultOptions(), imageLoader,
                        false);
                contentInfo.setAdapter(itemAdapter);
                content.addView(l);
            }
        }
    }

    private void getGoodsState(String znids) {
        // With no ids there is nothing to ask for, so neither the request nor setContent runs.
        if (znids == null || "".equals(znids)) {
            return;
        }
        String cmd = "goodstate&znids=" + znids;
        String ver = JPUtils.getVerName(mContext);
        cmd = cmd + "&ver=" + ver;
        ds.getDemoWebData(cmd, new AjaxCallBackProxy<String>(
                findViewById(R.id.loading)) {

            @Override
            public void loading() {
                super.loading();

            }

            @Override
            public void onSuccess(String t) {
                JPLog.i(TAG, "onSuccess t = " + t);

                super.loadSuccessed();
                if (t.toString().equals("")) {

                    JPUtils.showShort("服务端返回数据为空", mContext);

                } else {
                    Map<String, Object> allMap = JPCommenJson.parseCommenJson(t
                            .toString());
                    JPLog.i(TAG, "onSuccess responseMap = " + allMap);

                    if (allMap != null) {
                        String code = (String) allMap.get("code");

                        JPLog.i(TAG, "onSuccess code = " + code);

                        if (code.equals("1001")) {

                            HashMap<String, String> datamap = (HashMap<String, String>) allMap
                                    .get("data");

                            String s = datamap.get("state");

                            // States are matched to ids only by position, so the server must
                            // return them in the order the ids were sent; the i-th state is parsed
                            // as an int and stored for znidlist.get(i).
                            String[] states = s.split(",");

                            String gstate;

                            for (int i = 0; i < states.length; i++) {

                                gstate = states[i];

                                db.updataState(znidlist.get(i),
                                        Integer.parseInt(gstate));

                            }

                        }

                        // Shown for every code, 1001 included, using the text JPExceptionCode maps
                        // that code to.
                        JPUtils.showShort(JPExceptionCode.exceptionMap.get(code),
                                mContext);
                    }

                }
                // Runs whatever the response held, so the list appears even when no states were
                // updated.
                setContent();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg,
                                  View.OnClickListener listener, int type) {
                // On failure the loading view is closed and the list is built from the states
                // already stored.
                loadSuccessed();

                setContent();
            }
        });
    }
}
