/*
 * Covers the tab host's sliding left menu, the search screen and the category list screen. The
 * menu checks start MainTabActivity and read the intents it starts. The search and category checks
 * start their screens directly and wait on grid sizes, which grow by 20 per page, or on the
 * empty-result texts.
 */
package com.tellalor.qingcangtu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalor.qingcangtu.bean.JPClassesBean;
import com.tellalor.qingcangtu.host.AppRunner;
import com.tellalor.qingcangtu.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class MenuSearchSortTest {

    private static MainTabActivity tabs() {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
    }

    private static Activity firstTab() {
        // Assumes tabs() has already started the tab host.
        return MainTabActivity.mLocalActivityManager.getActivity(MainTabActivity.tabTag[0]);
    }

    @Test
    public void leftMenuOpensFromTheTitleAndItsRowsOpenCategories() {
        MainTabActivity main = tabs();
        // The first tab's title back button opens the menu.
        firstTab().findViewById(R.id.jp_title_back).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());

        ListView rows = main.findViewById(R.id.jp_leftmenu_list);
        assertEquals(11, rows.getAdapter().getCount());
        assertEquals("居家", ((JPClassesBean) rows.getAdapter().getItem(3)).getZhName());
        // Row 3 starts the category screen and passes that row's class bean along.
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        Intent sort = shadowOf(main).getNextStartedActivity();
        assertEquals("jujia", ((JPClassesBean) sort.getSerializableExtra("class")).getEnName());

        // Row 0 closes the menu instead.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertFalse(main.getSlidingMenu().isMenuShowing());

        main.findViewById(R.id.jp_leftmenu_topLy).performClick();
        assertEquals(JPSearchResultActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills in the keyword and taps search; it returns at once, so callers wait for the result
     * themselves.
     */
    private static JPSearchResultActivity search(String keyword) {
        JPSearchResultActivity search = Host.start(new Intent(RuntimeEnvironment.getApplication(), JPSearchResultActivity.class));
        ((EditText) search.findViewById(R.id.jp_search_result_edit)).setText(keyword);
        search.findViewById(R.id.jp_search_searchBtn).performClick();
        return search;
    }

    @Test
    public void searchFindsTitlesAndPages() {
        JPSearchResultActivity search = search("qing");
        GridView grid = search.findViewById(R.id.jp_search_result_list);
        Host.waitForCount(grid, 20);
        // A second page doubles the grid from 20 to 40.
        Host.pullUpToLoad(search.findViewById(R.id.jp_search_result_refreshview), grid);
        Host.waitForCount(grid, 40);

        // The close icon empties the keyword field.
        search.findViewById(R.id.jp_search_close_icon).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.jp_search_result_edit)).getText().toString());
    }

    @Test
    public void searchForNothingSaysSoAndAnEmptyKeywordAsksForOne() {
        JPSearchResultActivity search = search("不存在的宝贝");
        TextView none = search.findViewById(R.id.jp_search_result_nonelist);
        Host.waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("没有找到相关的宝贝", none.getText().toString());

        // A keyword of spaces only counts as empty and gives the prompt toast instead of a search.
        search("  ");
        assertEquals("请输入您要搜索的关键字！", ShadowToast.getTextOfLatestToast());
    }

    private static JPSortListActivity sortList(String enName) {
        // Uses enName for both names of the class bean.
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), JPSortListActivity.class)
                .putExtra("class", new JPClassesBean(enName, enName, 0)));
    }

    @Test
    public void categoryListPagesAndShowsTheEmptyText() {
        JPSortListActivity sort = sortList("shuma");
        GridView grid = sort.findViewById(R.id.jp_sortlist_list);
        // shuma has a full first page of 20.
        Host.waitForCount(grid, 20);

        // A second category screen, which ends at once, leaves the first one's paging alone.
        JPSortListActivity empty = sortList("meizhuang");
        TextView none = empty.findViewById(R.id.jp_sortlist_nonelist);
        Host.waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("这里暂时没有宝贝，去别处看看吧", none.getText().toString());

        Host.pullUp(sort.findViewById(R.id.sortlist_pull_refresh_view), grid);
        // The first screen's next page holds a single item, so its grid grows from 20 to 21, even
        // after the empty screen has finished.
        Host.waitForCount(grid, 21);
    }
}
