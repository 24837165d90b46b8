/*
 * Robolectric tests for the weekly-special pager screen JPHotZcDetailAct, the parser of a
 * special's JSON and the discount grid JPZheListActivity. The two static helpers reach one pager
 * page by asking the pager's adapter to instantiate the item for an index, then find the page's
 * list and title by id. Which page counts as today comes from JPUtils.getWeekOfDate on the real
 * clock, so the page and tab each test touches changes with the day it runs. Expected names,
 * counts and prices are fixed in the tests and must match the data the screens load.
 */
package com.tellalor.qingcangtu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalor.qingcangtu.bean.JPGoodsInfo;
import com.tellalor.qingcangtu.bean.JPShopInfo;
import com.tellalor.qingcangtu.data.JPCommenJson;
import com.tellalor.qingcangtu.host.AppRunner;
import com.tellalor.qingcangtu.host.Host;
import com.tellalor.qingcangtu.util.JPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(AppRunner.class)
public class SpecialAndDiscountTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /** The list of one weekday's page. */
    private static ListView page(JPHotZcDetailAct special, int index) {
        ViewPager pager = special.findViewById(R.id.jp_zc_list);
        // The page root is the instantiated item; its ListView is found by id inside it.
        return ((View) pager.getAdapter().instantiateItem(pager, index)).findViewById(R.id.jp_zc_detail_list);
    }

    /** The special's name on one weekday's page. */
    private static TextView title(JPHotZcDetailAct special, int index) {
        // The list sits inside the page's pull-to-refresh view, so its parent's parent is the page
        // root that holds the title.
        return ((View) page(special, index).getParent().getParent()).findViewById(R.id.jp_zc_detail_title);
    }

    @Test
    public void weeklySpecialShowsTodayFirstAndAnotherDayFromItsTitle() {
        JPHotZcDetailAct special = Host.start(new Intent(app, JPHotZcDetailAct.class));
        // Page index is zero based: a getWeekOfDate result of 1 maps to page 0.
        int today = JPUtils.getWeekOfDate(System.currentTimeMillis()) - 1;
        ViewPager pager = special.findViewById(R.id.jp_zc_list);
        assertEquals(today, pager.getCurrentItem());
        // The five page names in page order, indexed by today's page.
        String todays = new String[] {"时尚周", "母婴周", "居家周", "美食周", "文娱周"}[today];
        Host.waitUntil(() -> todays.equals(title(special, today).getText().toString()));

        ((ViewGroup) special.findViewById(R.id.jp_zc_weekLy)).getChildAt(today == 0 ? 3 : 0).performClick();
        int other = today == 0 ? 3 : 0;
        ListView list = page(special, other);
        // Waits for the other page's five rows to load before reading its views.
        Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        View info = ((View) list.getParent().getParent()).findViewById(R.id.jp_zc_detail_infoLy);
        assertEquals(other == 0 ? "时尚周" : "美食周", title(special, other).getText().toString());
        Host.waitUntil(() -> ((TextView) info.findViewById(R.id.jp_zc_detail_reTime)).getText().length() > 0);
        // On this data the shop-name header shows on the shop's first row and is hidden on its
        // second row.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.zc_shopnameLy).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.zc_shopnameLy).getVisibility());
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.zc_title)).getText().toString().trim().length() > 0);

        // Clicking a goods row is expected to start JPTbInfoActivity, carrying the row's
        // JPGoodsInfo as the serializable "goods" extra.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(special).getNextStartedActivity();
        assertEquals(JPTbInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getSerializableExtra("goods") instanceof JPGoodsInfo);

        special.onBackPressed();
        // Back on this screen is expected not to finish the activity.
        assertFalse(special.isFinishing());
    }

    @Test
    public void shopRowsShowTheirOwnBadgePriceAndBackground() {
        JPHotZcDetailAct special = Host.start(new Intent(app, JPHotZcDetailAct.class));
        // When getWeekOfDate is 1, page 0 is already current; otherwise tab 0 is clicked to open
        // it.
        if (JPUtils.getWeekOfDate(System.currentTimeMillis()) != 1) {
            ((ViewGroup) special.findViewById(R.id.jp_zc_weekLy)).getChildAt(0).performClick();
        }
        ListView list = page(special, 0);
        Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // getView with a null convertView builds fresh rows, whatever is laid out on screen.
        View exclusive = list.getAdapter().getView(0, null, list);
        View fractional = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, exclusive.findViewById(R.id.zc_dujia).getVisibility());
        assertEquals(View.GONE, fractional.findViewById(R.id.zc_dujia).getVisibility());
        assertEquals("￥114.5", ((TextView) fractional.findViewById(R.id.zc_cprice)).getText().toString());
        int picture = fractional.findViewById(R.id.zc_goodsImg).getLayoutParams().height;
        // The row background must be 18 dp, converted by JPUtils.dip2px, taller than the goods
        // picture.
        assertEquals(picture + JPUtils.dip2px(app, 18), fractional.findViewById(R.id.zc_item_bg).getLayoutParams().height);
    }

    @Test
    public void jumpToAGoodsLoadsItsPageOnceAPartPullRefreshesAndTheScreenIsRestored() {
        // The returned list collects the URLs the app asks for, which the filter below searches by
        // query parameter.
        List<String> asked = Host.recordRequests();
        // Built with a controller rather than Host.start so the same activity can be recreated at
        // the end.
        ActivityController<JPHotZcDetailAct> controller = Robolectric.buildActivity(JPHotZcDetailAct.class).setup();
        // Picks page 1, or page 2 when today is page 1, so the jump always lands on a page other
        // than today's.
        int other = JPUtils.getWeekOfDate(System.currentTimeMillis()) == 2 ? 2 : 1;
        String tag = other == 1 ? "muying" : "jujia";
        // Jumps to the tagged page with goods id 224; the page must then be requested exactly
        // once, with that znid.
        controller.get().toZcDetail(tag, 224);
        ListView list = page(controller.get(), other);
        Host.waitUntil(() -> list.getAdapter() != null);
        Host.waitForRequests();
        List<String> pageRequests = asked.stream().filter(url -> url.contains("zctag=" + tag)).collect(Collectors.toList());
        assertEquals(1, pageRequests.size());
        assertTrue(pageRequests.get(0).contains("znid=224"));

        // Let go while the header's logo is still partly hidden: the release label is showing.
        View refresh = (View) list.getParent();
        int header = ((ViewGroup) refresh).getChildAt(0).getHeight();
        // Assuming the header follows the finger at 0.45 of its travel, this drag pulls it down to
        // its height less 28 dp; e.g. a 200 px header with 28 px for 28 dp gives (200 - 28) /
        // 0.45, or 382 px of drag.
        Host.drag(refresh, 10, 10 + (int) ((header - JPUtils.dip2px(app, 28)) / 0.45f));
        assertEquals("正在刷新…", ((TextView) refresh.findViewById(R.id.head_tipsTextView)).getText().toString());

        // Recreating must keep the page that the jump selected.
        controller.recreate();
        assertEquals(other, ((ViewPager) controller.get().findViewById(R.id.jp_zc_list)).getCurrentItem());
    }

    @Test
    public void specialParserReadsShopsAndKeepsErrorCodes() {
        // Each shop's shopname is read into classtag, its postage string "5" into the number 5.0,
        // and a numeric znid comes back as the string "2".
        Map<String, Object> ok = JPCommenJson.parseHotSaleDetailList("{\"code\":\"1001\",\"msg\":\"ok\",\"data\":"
                + "{\"zcname\":\"周\",\"zctag\":\"t\",\"zcpicurl\":\"u\",\"endtime\":\"99\",\"shops\":["
                + "{\"shopname\":\"s\",\"postage\":\"5\",\"goods\":[{\"znid\":1},{\"znid\":2}]}]}}");
        assertEquals("周", ok.get("zcName"));
        assertEquals("99", ok.get("endTime"));
        JPShopInfo shop = ((List<JPShopInfo>) ok.get("data")).get(0);
        assertEquals("s", shop.getClasstag());
        assertEquals(5.0, shop.getPostage(), 0);
        assertEquals("2", shop.getGoodsList().get(1).get("znid"));

        Map<String, Object> none = JPCommenJson.parseHotSaleDetailList(
                "{\"code\":\"1001\",\"msg\":\"ok\",\"data\":{\"zcname\":\"周\",\"endtime\":\"9\",\"shops\":[]}}");
        // An empty shops array still gives a "data" entry, as an empty list.
        assertTrue(((List<?>) none.get("data")).isEmpty());

        // A refused answer keeps its code and carries no "data" entry at all.
        Map<String, Object> refused = JPCommenJson.parseHotSaleDetailList("{\"code\":\"1000\",\"msg\":\"no\"}");
        assertEquals("1000", refused.get("code"));
        assertFalse(refused.containsKey("data"));
    }

    @Test
    public void discountListPagesPastItsLastPageKeepingTheGridAndRefreshes() {
        JPZheListActivity zhe = Host.start(new Intent(app, JPZheListActivity.class));
        GridView grid = zhe.findViewById(R.id.jp_zhe_list);
        View refresh = zhe.findViewById(R.id.main_pull_refresh_view);
        // The first page fills the grid with 20 items; one pull-up appends the next 20.
        Host.waitForCount(grid, 20);
        Host.pullUp(refresh, grid);
        Host.waitForCount(grid, 40);
        // Pulling up past the last page must add nothing and leave the refresh view showing.
        Host.pullUpToLoad(refresh, grid);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(40, grid.getAdapter().getCount());
        // Pulling down reloads from the first page, so the grid goes back to 20 items.
        Host.pullDown(refresh, grid);
        Host.waitForCount(grid, 20);
        zhe.onBackPressed();
        assertFalse(zhe.isFinishing());
    }
}
