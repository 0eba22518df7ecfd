/*
 * Drives the product screens end to end against the local shop server that Phone starts. Each test
 * logs in, moves between screens by clicking views, and then waits on a condition, because server
 * answers reach the UI only when Phone.step runs the main looper. The helpers read the grid, texts
 * and visibility from whichever activity is on top, so they must be called once the right screen
 * is in front. Tile counts and names depend on the data the server holds. The cart test also reads
 * the server's state directly, holding its lock while it does.
 */
package com.fenvetro.manjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvetro.manjia.responsedto.MyCarResponseDto;
import com.fenvetro.manjia.ui.ProductFragment;
import com.fenvetro.manjia.ui.ProductSingleFragment;
import com.fenvetro.manjia.ui.SecondActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.ShopState;

/** J16–J20: product list, category filter, package detail, its links, add to cart, buy now. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    /**
     * JUnit creates a new ProductTest for each test method, so every test gets its own Phone: a
     * new server and freshly reset static app fields.
     */
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        // Finishes every open screen and stops the server, so the next test starts with no
        // activities left over.
        phone.close();
    }

    private PullToRefreshGridView pull() {
        // Looks the grid up in the current top activity on each call, because the product tab and
        // SecondActivity each hold their own list; if the top activity has no such view, the
        // result is null.
        return (PullToRefreshGridView) phone.top().findViewById(R.id.gv_product_list);
    }

    private int tiles() {
        GridView grid = pull().getRefreshableView();
        // -1 means no adapter yet, which keeps a list that has not loaded apart from an empty
        // result, where the count is 0.
        return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // isShown is true only when the view and all its ancestors are visible and attached, so a
        // view inside a hidden container reads as not shown.
        return phone.top().findViewById(id).isShown();
    }

    /** Opens the product tab as the user and waits for its first page. */
    private void openProductTab(String user) {
        phone.loginAs(user, "123456");
        phone.click(R.id.rl_tab_bar_item2);
        // Ten tiles is the size of the first page; the paging test counts up from this full page.
        phone.waitUntil("the first page", () -> tiles() == 10);
    }

    /** Taps the first tile (SN0001, ¥59800.00) and waits for the package page. */
    private ProductFragment openFirstProduct(String user) {
        openProductTab(user);
        // The first child is the first tile only while the grid is scrolled to the top, as it is
        // right after the first page loads.
        pull().getRefreshableView().getChildAt(0).performClick();
        phone.waitFor(SecondActivity.class);
        // The package page is a fragment in SecondActivity's content container, found through the
        // platform fragment manager.
        return (ProductFragment) phone.top().getFragmentManager().findFragmentById(R.id.content);
    }

    private android.widget.PopupWindow popup() {
        // Stays null until a popup has been shown, which is why callers check for null before
        // isShowing.
        return shadowOf(Phone.app()).getLatestPopupWindow();
    }

    /** Opens the category popup and taps a category of group 1 or 2 (position in the group), or "全部商品" (group 0). */
    private void pickCategory(int group, int position) {
        // The wait below treats a different adapter object as the sign of a reload, because the
        // count alone can repeat (10 before and 10 after a pick), so this relies on each load
        // setting a new adapter.
        Object before = pull().getRefreshableView().getAdapter();
        phone.click(R.id.ll_product_list_btn);
        phone.waitUntil("the popup", () -> popup() != null && popup().isShowing());
        View popup = popup().getContentView();
        if (group == 0) {
            popup.findViewById(R.id.tv_all_cat).performClick();
        } else {
            GridView cats = (GridView) popup.findViewById(group == 1 ? R.id.gv_cat_list1 : R.id.gv_cat_list2);
            // Passes a null view, with the position doubling as the item id; the grid's item click
            // listener receives these as if that tile had been tapped.
            cats.performItemClick(null, position, position);
        }
        // Both must hold: the popup has closed and a new adapter is set, so the assertions that
        // follow read the filtered list rather than the old one.
        phone.waitUntil("the filtered list", () -> !popup().isShowing() && pull().getRefreshableView().getAdapter() != before);
    }

    @Test
    public void productTabPagesLoadsMoreAndRefreshes() {
        openProductTab("test");
        assertTrue(phone.texts().contains("现代简约两室整装套餐"));
        // Scrolls so the tenth tile, the last of the first page, is in view, so the upward drag
        // that follows pulls from the end instead of scrolling.
        pull().getRefreshableView().setSelection(9);
        phone.step();
        phone.drag(pull(), 0, -300);
        // The second page adds two tiles, for a total of 12.
        phone.waitUntil("the second page", () -> tiles() == 12);
        pull().getRefreshableView().setSelection(11);
        phone.step();
        assertTrue(phone.texts().contains("欧式两室软装配饰包"));

        phone.drag(pull(), 0, -300);
        // A third pull finds no more data: the app shows a toast and the count stays at 12.
        phone.waitUntil("the end tip", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, tiles());

        pull().getRefreshableView().setSelection(0);
        phone.step();
        // Back at the top, a downward drag is a pull-down refresh that reloads only the first
        // page, so the count drops from 12 to 10.
        phone.drag(pull(), 0, 300);
        phone.waitUntil("the refreshed first page", () -> tiles() == 10);
    }

    @Test
    public void categoryPopupFiltersByBothGroupsAndShowsEmpty() {
        phone.loginAs("test", "123456");
        // Reaches the list through the home screen's more link instead of the tab, so it opens in
        // SecondActivity with a back button.
        phone.click(R.id.tv_product_more);
        phone.waitFor(SecondActivity.class);
        phone.waitUntil("the first page", () -> tiles() == 10);
        assertTrue(shown(R.id.tv_back));

        pickCategory(1, 1); // 北欧 (32)
        assertEquals("北欧", text(R.id.tv_cat_name1));
        assertEquals(3, tiles());
        assertTrue(phone.texts().containsAll(List.of("北欧一室公寓套餐", "北欧两室原木套餐", "北欧复式阳光套餐")));

        pickCategory(2, 1); // 北欧 + 两室 (42)
        assertEquals(1, tiles());
        assertTrue(phone.texts().contains("北欧两室原木套餐"));
        assertEquals("两室", text(R.id.tv_cat_name2));

        pickCategory(2, 2); // 北欧 + 三室: no such package
        // An empty result shows the empty view and still sets an adapter, so tiles() gives 0
        // rather than -1.
        assertTrue(shown(R.id.ll_empty));
        assertEquals(0, tiles());

        pickCategory(0, 0); // 全部商品 clears both groups
        assertFalse(shown(R.id.ll_empty));
        assertEquals(10, tiles());
        assertFalse(shown(R.id.tv_cat_name2));

        pickCategory(2, 0); // 一室 alone
        // Once group 1 is cleared its label is hidden, and only the group 2 choice filters the
        // list.
        assertFalse(shown(R.id.tv_cat_name1));
        assertEquals(3, tiles());
        assertTrue(phone.texts().containsAll(List.of("北欧一室公寓套餐", "简约一室温馨套餐", "中式一室小居套餐")));
    }

    @Test
    public void packagePageShowsTheServersPageTheBadgeAndOpensItsLinks() throws Exception {
        ProductFragment page = openFirstProduct("test");
        phone.waitUntil("the badge", () -> shown(R.id.tv_car_count));
        // The "test" user's cart holds two lines on the server, so the badge reads 2.
        assertEquals("2", text(R.id.tv_car_count));
        assertEquals("套餐详细", text(R.id.tv_page_title));
        WebView web = (WebView) page.getView().findViewById(R.id.wv_product_detail);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(phone.server.getBaseUrl() + "/api_app/webview/product/1?last_time=1434000000", url);
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html.contains("现代简约两室整装套餐"));

        // Takes the first href in the page; HTML writes & as &amp;, so it is turned back into &
        // before the string is used as a URL.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        String target = link.group(1).replace("&amp;", "&");
        // Calls the page's WebViewClient the way the WebView would when a link is tapped; true
        // means the app handles the link itself instead of letting the WebView navigate.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, target));
        phone.waitUntil("the link page", () -> phone.top().getFragmentManager()
                .findFragmentById(R.id.content) instanceof ProductSingleFragment);
        assertEquals("商品详细", text(R.id.tv_page_title));
        WebView single = (WebView) phone.top().findViewById(R.id.wv_product_detail);
        // The new page loads exactly the link that was followed.
        assertEquals(target, shadowOf(single).getLastLoadedUrl());
    }

    @Test
    public void addToCartKeepsTheQuantityWithinOneToTenAndCountsTheBadge() {
        openFirstProduct("empty");
        // Waits until the latest dialog is no longer showing, which is the point after which the
        // badge's absence means an empty cart.
        phone.waitUntil("the cart count", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shown(R.id.tv_car_count));
        // Minus at 1 leaves 1, so 1 is the lower bound.
        phone.click(R.id.tv_delete);
        assertEquals("1", text(R.id.tv_product_count));
        // Eleven plus taps from 1 would reach 12 with no limit; the count stops at 10.
        for (int i = 0; i < 11; i++) {
            phone.click(R.id.tv_add);
        }
        assertEquals("10", text(R.id.tv_product_count));
        phone.click(R.id.tv_add_cart);
        phone.waitUntil("the badge", () -> shown(R.id.tv_car_count));
        assertEquals("1", text(R.id.tv_car_count));
        ShopState st = phone.server.getState();
        synchronized (st) {
            // User id "2" is the server's id for the "empty" account; exactly one cart row with
            // quantity 10 shows the add went through once.
            List<ShopState.Cart> rows = st.carts.stream().filter(c -> c.user_id.equals("2")).toList();
            assertEquals(1, rows.size());
            assertEquals("SN0001", rows.get(0).goods_sn);
            assertEquals("10", rows.get(0).goods_number);
        }

        phone.click(R.id.iv_car);
        phone.waitUntil("the cart page", () -> "我的购物车".equals(text(R.id.tv_page_title)));
        // The cart page hides the cart icon and its badge.
        assertFalse(shown(R.id.iv_car));
        assertFalse(shown(R.id.tv_car_count));
    }

    @Test
    public void buyNowOpensTheCheckoutCentreWithOneLine() {
        openFirstProduct("test");
        phone.click(R.id.tv_add);
        // The quantity starts at 1, so two taps make it 3.
        phone.click(R.id.tv_add);
        phone.click(R.id.tv_go_pay);
        // The checkout screen is recognised by its pageId extra; 0 is the default when the extra
        // is missing.
        phone.waitUntil("the checkout centre", () -> phone.top().getIntent().getIntExtra("pageId", 0) == 306);
        Bundle extras = phone.top().getIntent().getExtras();
        assertEquals("结算中心", extras.getString("title"));
        assertEquals("SN0001", extras.getString("goods_sn"));
        assertEquals("3", extras.getString("tv_total_count"));
        // 3 × 59800.00 = 179400.00.
        assertEquals("¥179400.00", extras.getString("tv_total_price"));
        @SuppressWarnings("unchecked")
        List<MyCarResponseDto.Carts> lines = (List<MyCarResponseDto.Carts>) extras.getSerializable("lv_product_list");
        assertEquals(1, lines.size());
        assertEquals("现代简约两室整装套餐", lines.get(0).getGoods_name());
        assertEquals("3", lines.get(0).getGoods_number());
        assertEquals("59800.00", lines.get(0).getGoods_price());
    }
}
