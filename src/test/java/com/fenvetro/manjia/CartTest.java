/*
 * Exercises the cart page: each test logs in, opens the cart from the fourth tab, and clicks row
 * views and the bottom bar, then reads row texts, totals and the server's stored quantities.
 * Quantities change only on the phone until the page is left by back or checkout, so number()
 * reads the server state under its lock to tell what has been saved. The row helpers pass the row
 * number straight to getChildAt, which holds while both seed rows are on screen.
 */
package com.fenvetro.manjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetro.manjia.responsedto.MyCarResponseDto;
import com.fenvetro.manjia.ui.MainActivity;
import com.fenvetro.manjia.ui.SecondActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopserver.ShopState;

/**
 * J21–J23: the cart (page 303). Seed cart of "test": rec 101 北欧一室公寓套餐 ¥32800.00 ×1, rec 102
 * 欧式两室软装配饰包 ¥2980.00 ×2.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.close();
    }

    private void openCart(String user) {
        phone.loginAs(user, "123456");
        phone.click(R.id.rl_tab_bar_item4);
        phone.click(R.id.rl_my_car);
        phone.waitFor(SecondActivity.class);
        // The cart is ready once an adapter is set or the empty layout shows, which covers both a
        // filled cart and the "empty" user.
        phone.waitUntil("the cart", () -> list().getAdapter() != null || phone.top().findViewById(R.id.ll_empty).isShown());
    }

    private ListView list() {
        return (ListView) phone.top().findViewById(R.id.lv_my_car_list);
    }

    /** Clicks a view of a cart row. */
    private void clickRow(int row, int id) {
        list().getChildAt(row).findViewById(id).performClick();
        // Steps the looper so the click's updates to counts and totals are applied before the next
        // read.
        phone.step();
    }

    private String rowText(int row, int id) {
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    /**
     * Returns the server's goods_number for the rec id, or null once that row is deleted there.
     */
    private String number(String recId) {
        ShopState st = phone.server.getState();
        synchronized (st) {
            return st.carts.stream().filter(c -> c.rec_id.equals(recId)).map(c -> c.goods_number).findFirst().orElse(null);
        }
    }

    @Test
    public void quantitiesChangeLocallyWithinOneToTenAndAreSavedOnBack() {
        openCart("test");
        assertEquals("北欧一室公寓套餐", rowText(0, R.id.tv_my_car_title));
        assertEquals("¥5960.00", rowText(1, R.id.tv_my_car_price));
        // The seed gives 1 + 2 = 3 items and 32800 + 2 × 2980 = 38760.
        assertEquals("3", text(R.id.tv_total_count));
        assertEquals("¥38760.00", text(R.id.tv_total_price));

        // One add makes row 0 2 × 32800 = 65600, so the total becomes 65600 + 5960 = 71560 for 4
        // items.
        clickRow(0, R.id.tv_add);
        assertEquals("2", rowText(0, R.id.tv_my_car_count));
        assertEquals("¥65600.00", rowText(0, R.id.tv_my_car_price));
        assertEquals("4", text(R.id.tv_total_count));
        assertEquals("¥71560.00", text(R.id.tv_total_price));
        clickRow(1, R.id.tv_delete);
        clickRow(1, R.id.tv_delete); // at 1 nothing changes
        assertEquals("1", rowText(1, R.id.tv_my_car_count));
        // Row 0 is at 2, so eight clicks reach 10 and the ninth is ignored; with row 1 at 1 that
        // is 11 items and 328000 + 2980 = 330980.
        for (int i = 0; i < 9; i++) {
            clickRow(0, R.id.tv_add); // stops at 10
        }
        assertEquals("10", rowText(0, R.id.tv_my_car_count));
        assertEquals("11", text(R.id.tv_total_count));
        assertEquals("¥330980.00", text(R.id.tv_total_price));
        assertEquals("1", number("101")); // nothing saved yet

        // Back saves the changed quantities and returns to the main screen's showroom tab; the
        // save is awaited because it arrives after the screen changes.
        phone.click(R.id.tv_back);
        MainActivity main = phone.waitFor(MainActivity.class);
        assertEquals("商品展厅", ((TextView) main.findViewById(R.id.tv_page_title)).getText().toString());
        phone.waitUntil("the saved quantities", () -> "10".equals(number("101")));
        assertEquals("1", number("102"));
    }

    @Test
    public void deletingRowsRecomputesTotalsAndAnEmptyCartCannotCheckOut() {
        openCart("test");
        // A delete reaches the server at once, so rec 101 is already gone there when the list
        // shrinks; the extra step lets the list redraw before its remaining row is read.
        clickRow(0, R.id.tv_delete_cart);
        phone.waitUntil("the row to go", () -> list().getAdapter().getCount() == 1);
        assertEquals(null, number("101"));
        phone.step();
        assertEquals("欧式两室软装配饰包", rowText(0, R.id.tv_my_car_title));
        assertEquals("2", text(R.id.tv_total_count));
        assertEquals("¥5960.00", text(R.id.tv_total_price));

        // With both rows gone the total is 0.00, and checkout only shows a toast and stays on page
        // 303.
        clickRow(0, R.id.tv_delete_cart);
        phone.waitUntil("the cart to empty", () -> list().getAdapter().getCount() == 0);
        assertEquals("¥0.00", text(R.id.tv_total_price));
        phone.click(R.id.tv_go_pay);
        assertEquals("当前购物车无商品，请选择商品购买", ShadowToast.getTextOfLatestToast());
        assertEquals(303, phone.top().getIntent().getIntExtra("pageId", 0));
    }

    @Test
    public void rowsDeletedOneAfterTheOtherBeforeTheAnswersBothGo() throws InterruptedException {
        openCart("test");
        // Clicks without stepping, then polls the server for up to 500 × 10 ms until rec 101 is
        // gone. The answer is then still queued for the main thread, so row 1's delete is clicked
        // on the old two-row list, and the cart must still end empty.
        list().getChildAt(0).findViewById(R.id.tv_delete_cart).performClick();
        for (int i = 0; i < 500 && number("101") != null; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200); // the answer is on its way to the main thread, not yet handled
        clickRow(1, R.id.tv_delete_cart);
        phone.waitUntil("the cart to empty", () -> list().getAdapter().getCount() == 0);
    }

    @Test
    public void checkoutSavesTheQuantitiesAndOpensTheCheckoutCentre() {
        openCart("test");
        // Row 1 goes to 3, so checkout saves 3 on the server and passes 4 items, 32800 + 3 × 2980
        // = 41740, and both lines as extras.
        clickRow(1, R.id.tv_add);
        phone.click(R.id.tv_go_pay);
        phone.waitUntil("the checkout centre", () -> phone.top().getIntent().getIntExtra("pageId", 0) == 306);
        assertEquals("3", number("102"));
        Bundle extras = phone.top().getIntent().getExtras();
        assertEquals("4", extras.getString("tv_total_count"));
        assertEquals("¥41740.00", extras.getString("tv_total_price"));
        @SuppressWarnings("unchecked")
        List<MyCarResponseDto.Carts> lines = (List<MyCarResponseDto.Carts>) extras.getSerializable("lv_product_list");
        assertEquals(2, lines.size());
        assertEquals("102", lines.get(1).getRec_id());
        assertEquals("3", lines.get(1).getGoods_number());
    }

    @Test
    public void anEmptyCartShowsTheEmptyPageThatLeadsToTheProducts() {
        // The seed user "empty" has no cart rows, so the empty layout replaces the list and the
        // bottom bar.
        openCart("empty");
        assertTrue(phone.top().findViewById(R.id.ll_empty).isShown());
        assertFalse(list().isShown());
        assertFalse(phone.top().findViewById(R.id.rl_my_car_bottom).isShown());
        phone.click(R.id.tv_go_shopping);
        phone.waitUntil("the products", () -> phone.top().getIntent().getIntExtra("pageId", 0) == 103);
        View back = phone.top().findViewById(R.id.tv_back);
        assertTrue(back.isShown());
    }
}
