/*
 * Checks the goods grids of the tab screens and list screens against the DealSite backend: paging
 * by pull-up, reloading by pull-down, the tap-to-reload state after a failed request, and taps
 * that open reminders, banner links and goods details. Grid sizes tell the pages apart: a first
 * page gives 20 cells, a second gives 40, and a pull past the end leaves 40 with an end footer.
 */
package com.tellalor.qingcangtu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tellalor.qingcangtu.bean.JPClassesBean;
import com.tellalor.qingcangtu.bean.JPGoodsInfo;
import com.tellalor.qingcangtu.host.AppRunner;
import com.tellalor.qingcangtu.host.Host;

import dealsite.DealSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppRunner.class)
public class ListTest {

    /**
     * Selecting the tab comes before the lookup, since TabHost starts a tab's activity when that
     * tab is first shown.
     */
    private static Activity tab(int index) {
        Host.start(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
        MainTabActivity.mTabHost.setCurrentTab(index);
        return MainTabActivity.mLocalActivityManager.getActivity(MainTabActivity.tabTag[index]);
    }

    private static GridView grid(Activity list) {
        return list.findViewById(R.id.jp_sortlist_list);
    }

    private static View refresh(Activity list) {
        return list.findViewById(R.id.sortlist_pull_refresh_view);
    }

    @Test
    public void firstTabPagesToTheEndAndPastItKeepingTheGrid() {
        Activity list = tab(0);
        Host.waitForCount(grid(list), 20);
        Host.pullUp(refresh(list), grid(list));
        Host.waitForCount(grid(list), 40);
        // Past the last page the grid keeps its 40 cells and stays visible, and the footer text
        // marks the end.
        Host.pullUpToLoad(refresh(list), grid(list));
        Host.pullUp(refresh(list), grid(list));
        TextView footer = list.findViewById(R.id.bottom_tipsTextView);
        assertEquals(40, grid(list).getAdapter().getCount());
        assertEquals(View.VISIBLE, refresh(list).getVisibility());
        assertEquals("到最后了...", footer.getText().toString());
    }

    @Test
    public void eachTabKeepsItsOwnPaging() {
        Activity qing = tab(0);
        Host.waitForCount(grid(qing), 20);
        Host.pullUp(refresh(qing), grid(qing));
        Host.waitForCount(grid(qing), 40);
        MainTabActivity.mTabHost.setCurrentTab(2);
        // Tab 2 loading its own first page of 12 must not touch tab 0's paging, so tab 0 stays at
        // its end with 40.
        Host.waitForCount(grid(MainTabActivity.mLocalActivityManager.getActivity(MainTabActivity.tabTag[2])), 12);

        MainTabActivity.mTabHost.setCurrentTab(0);
        Host.pullUpToLoad(refresh(qing), grid(qing));
        assertEquals(40, grid(qing).getAdapter().getCount());
    }

    @Test
    public void pullingDownReloadsTheFirstPage() {
        Activity list = tab(0);
        Host.waitForCount(grid(list), 20);
        Host.pullUp(refresh(list), grid(list));
        Host.waitForCount(grid(list), 40);
        // Pulling down drops back to the first page, from 40 cells to 20.
        Host.pullDown(refresh(list), grid(list));
        Host.waitForCount(grid(list), 20);
    }

    @Test
    public void failedRequestOffersATapToReload() throws Exception {
        // The backend is down before the tab opens, so its first request fails; the finally
        // restarts it even when an assertion fails, keeping later tests working.
        DealSite.stop();
        // Declared outside the try so it can be used after the finally; if tab(0) throws, the
        // exception propagates and list is never read.
        Activity list;
        try {
            list = tab(0);
            View loading = list.findViewById(R.id.loading);
            // The failed state shows the reload icon and the tap hint, then hides the spinner.
            Host.waitUntil(() -> loading.findViewById(R.id.iv_load).getVisibility() == View.VISIBLE);
            assertTrue(((TextView) loading.findViewById(R.id.loading_tv)).getText().toString().endsWith("点击屏幕刷新"));
            Host.waitUntil(() -> loading.findViewById(R.id.loading_pb).getVisibility() == View.GONE);
        } finally {
            DealSite.start();
        }
        // Tapping the loading view retries: the spinner shows at full opacity and the first page
        // of 20 arrives.
        list.findViewById(R.id.loading).performClick();
        View spinner = list.findViewById(R.id.loading_pb);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(1f, spinner.getAlpha(), 0);
        Host.waitForCount(grid(list), 20);
    }

    @Test
    public void previewClassTitleButtonOpensTheRemindersWithoutSigningIn() {
        Activity list = Host.start(new Intent(RuntimeEnvironment.getApplication(), JPListActivity.class)
                .putExtra("class", new JPClassesBean("tomorrowitem", "预告", 0)));
        // For the preview class the title button opens the reminder list directly, and no login
        // dialog appears.
        list.findViewById(R.id.jp_title_rightLy).performClick();
        assertEquals(JPNotiListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bannerOfClassAllOpensItsLink() {
        Activity list = tab(1);
        android.support.v4.view.ViewPager banner = list.findViewById(R.id.jp_jky_banner);
        // The banner fills only once its request is answered, so the test waits until it is
        // visible and has at least one page.
        Host.waitUntil(() -> banner.getVisibility() == View.VISIBLE && banner.getChildCount() > 0);
        banner.getChildAt(0).findViewById(R.id.image).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(JPTbInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url").startsWith("http://www.dealsite.example/item/"));
    }

    @Test
    public void goodsCellOpensItsDetailAndToTopButtonScrollsBack() {
        Activity list = tab(0);
        GridView grid = grid(list);
        Host.waitForCount(grid, 20);
        grid.getChildAt(1).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals("102", ((JPGoodsInfo) detail.getSerializableExtra("goods")).getZnid());

        View toTop = list.findViewById(R.id.toTopBtn);
        // Scrolling to position 15 brings up the to-top button, and tapping it returns the grid to
        // position 0.
        grid.setSelection(15);
        Host.waitUntil(() -> toTop.getVisibility() == View.VISIBLE);
        toTop.performClick();
        Host.waitUntil(() -> grid.getFirstVisiblePosition() == 0);
    }
}
