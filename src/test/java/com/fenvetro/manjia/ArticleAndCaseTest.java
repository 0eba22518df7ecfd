/*
 * Drives the case, study and new-technology lists through the app against the local shop server,
 * with a fresh Phone per test that tearDown closes. Helpers seed the server state, page a
 * PullToRefreshListView by scrolling it to one end and dragging it, and click a row. Tests then
 * wait on row counts, the latest toast or a view's visibility, and check the detail page's intent
 * extra, title and loaded web URL. A toast is the only sign of a failed or final load, so the
 * failure helper resets ShadowToast after each match.
 */
package com.fenvetro.manjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetro.manjia.ui.SecondActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopState;

/** J12/J13 success cases and their pages, J14/J15 study and new-technology articles. */
@RunWith(RobolectricTestRunner.class)
public class ArticleAndCaseTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.close();
    }

    /**
     * Gives 0 until the first answer sets an adapter, so waits can poll it before anything has
     * loaded without failing on a null adapter.
     */
    private static int rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    /** Scrolls to the end and pulls up, as a user loads the next page. */
    private void pullUp(PullToRefreshListView list) {
        // Selecting the last row and stepping lays the list out at its end, so the upward drag is
        // taken as a pull-up for the next page rather than a scroll.
        list.getRefreshableView().setSelection(rows(list) - 1);
        phone.step();
        phone.drag(list, 0, -300);
    }

    private void pullDown(PullToRefreshListView list) {
        // The list must sit at row 0 for the downward drag to start a refresh instead of a scroll.
        list.getRefreshableView().setSelection(0);
        phone.step();
        phone.drag(list, 0, 300);
    }

    /** Clicks the visible row at the position (its shown picture or text layout). */
    private void clickRow(PullToRefreshListView list, int position, int pictureId, int textId) {
        ListView lv = list.getRefreshableView();
        lv.setSelection(position);
        phone.step();
        // Only visible rows have child views, so the adapter position is turned into a child
        // index; for example, position 6 with the first visible row at 4 is child 2.
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        View picture = row.findViewById(pictureId);
        (picture.getVisibility() == View.VISIBLE ? picture : row.findViewById(textId)).performClick();
    }

    /** Publishes older cases, listed after those there are. */
    private void addCases(int first, int count) {
        // The server may read its state while the test runs, so changes here hold the state's
        // lock. Case i gets id 100+i and add_time 2014-i, so addCases(0, 10) gives ids 100 to 109
        // dated 2014 down to 2005.
        synchronized (phone.server.getState()) {
            for (int i = first; i < first + count; i++) {
                ShopState.Case c = new ShopState.Case();
                c.case_id = String.valueOf(100 + i);
                c.case_title = "旧案例" + i;
                c.case_price = "1000";
                c.add_time = String.valueOf(2014 - i);
                c.last_time = "1434000000";
                c.on_home = "0";
                phone.server.getState().cases.add(c);
            }
        }
    }

    @Test
    public void caseListPagesToTheEndAndOpensACase() {
        addCases(0, 10);
        phone.loginAs("test", "123456");
        phone.click(R.id.tv_case_list_more);
        PullToRefreshListView list = phone.waitFor(SecondActivity.class).findViewById(R.id.lv_all_case_list);
        // The waits expect pages of ten rows: the first answer shows 10, one pull-up adds 10 more,
        // and the next pull-up brings only the end toast while 20 rows stay.
        phone.waitUntil("the first page", () -> rows(list) == 10);
        pullUp(list);
        phone.waitUntil("the next page", () -> rows(list) == 20);
        pullUp(list);
        phone.waitUntil("the end", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, rows(list));
        // A refresh drops the second page, so the list is back to the first ten rows.
        pullDown(list);
        phone.waitUntil("the refresh", () -> rows(list) == 10);

        // the seventh case has no picture: its text row opens it
        clickRow(list, 6, R.id.ll_case_list_item1, R.id.ll_case_list_item2);
        SecondActivity detail = phone.waitFor(SecondActivity.class);
        // The seventh row opens detail page 1011; its title and web URL come from that case, with
        // its last_time as the query.
        assertEquals(1011, detail.getIntent().getIntExtra(LibraryConst.PAGE_ID_PARAM, -1));
        assertEquals("徐汇130㎡典雅欧式三居", ((TextView) detail.findViewById(R.id.tv_page_title)).getText().toString());
        assertEquals(phone.server.getBaseUrl() + "/api_app/webview/sample/7?last_time=1434000000",
                shadowOf((WebView) detail.findViewById(R.id.wv_case_detail)).getLastLoadedUrl());
    }

    /** Loads that fail without a network come when pulled up again: the first page, then the next. */
    private void recoversFromFailedLoads(PullToRefreshListView list) {
        // The caller went offline before the list opened, so its first load fails. failed() then
        // brings the network back and a pull-up loads page one. Going offline again makes the next
        // pull-up fail, and the pull-up after recovery must still fetch page two, giving 20 rows.
        failed();
        pullUp(list);
        phone.waitUntil("the first page", () -> rows(list) == 10);
        phone.offline(true);
        pullUp(list);
        failed();
        pullUp(list);
        phone.waitUntil("the next page", () -> rows(list) == 20);
    }

    private void failed() {
        // Resetting the toast makes the next call wait for a fresh failure instead of matching
        // this one, and only then is the network restored.
        phone.waitUntil("the failure", () -> "网络连接失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        phone.offline(false);
    }

    @Test
    public void caseListRecoversFromFailedLoads() {
        addCases(0, 10);
        phone.loginAs("test", "123456");
        phone.offline(true);
        phone.click(R.id.tv_case_list_more);
        recoversFromFailedLoads(phone.waitFor(SecondActivity.class).findViewById(R.id.lv_all_case_list));
    }

    @Test
    public void studyListRecoversFromFailedLoads() {
        // Eleven more category-14 articles join the nine the study tab already lists, so there are
        // 20 rows, two full pages for the recovery walk.
        synchronized (phone.server.getState()) {
            for (int i = 0; i < 11; i++) {
                ShopState.Article a = new ShopState.Article();
                a.article_id = String.valueOf(100 + i);
                a.cat_id = "14";
                a.title = "旧文章" + i;
                a.add_time = "2014-01-" + (10 + i);
                phone.server.getState().articles.add(a);
            }
        }
        phone.loginAs("test", "123456");
        phone.offline(true);
        phone.click(R.id.rl_tab_bar_item3);
        recoversFromFailedLoads(phone.top().findViewById(R.id.lv_study_list));
    }

    @Test
    public void emptyCaseListIsHidden() {
        synchronized (phone.server.getState()) {
            // With no cases at all the list is hidden, and no end or failure toast is shown.
            phone.server.getState().cases.clear();
        }
        phone.loginAs("test", "123456");
        phone.click(R.id.tv_case_list_more);
        PullToRefreshListView list = phone.waitFor(SecondActivity.class).findViewById(R.id.lv_all_case_list);
        phone.waitUntil("the empty answer", () -> list.getVisibility() == View.GONE);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studyTabListsArticlesToTheEndAndOpensOne() {
        phone.loginAs("test", "123456");
        phone.click(R.id.rl_tab_bar_item3);
        PullToRefreshListView list = phone.top().findViewById(R.id.lv_study_list);
        // categories 14 and 15: nine articles, fewer than a page
        phone.waitUntil("the articles", () -> rows(list) == 9);
        // Nine rows are fewer than a page, so a pull-up brings only the end toast and adds
        // nothing.
        pullUp(list);
        phone.waitUntil("the end", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(9, rows(list));

        clickRow(list, 1, R.id.ll_study_list_item1, R.id.ll_study_list_item2);
        SecondActivity detail = phone.waitFor(SecondActivity.class);
        // The second row opens detail page 1021, with its title and web URL taken from that
        // article.
        assertEquals(1021, detail.getIntent().getIntExtra(LibraryConst.PAGE_ID_PARAM, -1));
        assertEquals("水电改造的五个要点", ((TextView) detail.findViewById(R.id.tv_page_title)).getText().toString());
        assertEquals(phone.server.getBaseUrl() + "/api_app/webview/article/2?last_time=1434000000",
                shadowOf((WebView) detail.findViewById(R.id.wv_study_detail)).getLastLoadedUrl());
    }

    @Test
    public void newTechnologyListHoldsOnlyItsCategory() {
        phone.loginAs("test", "123456");
        phone.click(R.id.tv_new_science_home_more);
        SecondActivity page = phone.waitFor(SecondActivity.class);
        // Opened from the home page, the list page shows a back button that the study tab does
        // not.
        assertTrue(page.findViewById(R.id.tv_back).isShown());
        PullToRefreshListView list = page.findViewById(R.id.lv_study_list);
        // category 18 only: four articles
        phone.waitUntil("the articles", () -> rows(list) == 4);
        assertEquals("智能家居入门", ((TextView) list.getRefreshableView().getChildAt(0)
                .findViewById(R.id.tv_study_list_item_title1)).getText().toString());
    }
}
