/*
 * Tests the my-orders list against the shop server: which rows offer payment, paying unpaid orders
 * again under each pay code, swipe-to-delete, and paging by ten with pull-to-refresh. Rows are
 * found by order serial through the row and list helpers imported from CheckoutTest, and swipe
 * sends a touch gesture through the list. Before opening the list, each test edits ShopState under
 * its lock to set up the case it needs.
 */
package com.fenvetro.manjia;

import static com.fenvetro.manjia.CheckoutTest.list;
import static com.fenvetro.manjia.CheckoutTest.row;
import static com.fenvetro.manjia.CheckoutTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetro.manjia.ui.SecondActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.IntSupplier;

import shopserver.ShopState;

/** J28–J30: my orders — the list, paying an unpaid order again, deleting one. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private final Phone phone = new Phone();
    private final ShopState st = phone.server.getState();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void unpaidOrdersOfferPaymentWhichTheStandInsLeaveUnpaidAndPaidOnesAreDone() {
        synchronized (st) {
            // 4 套 ¥168000 + 运费 ¥15：以分计超出 float 的精度
            st.orders.stream().filter(o -> o.order_sn.equals("2015061100013")).findFirst().get().order_amount = "672015.00";
        }
        openOrders();
        // A paid order's button is disabled and reads as done.
        assertEquals("已完成", button("2015052000016").getText().toString());
        assertFalse(button("2015052000016").isEnabled());
        // The unpaid row lists both goods, the quantity 6, its total and a pay button.
        assertTrue(texts(row(phone, "2015061200014")).containsAll(List.of("北欧一室公寓套餐", "中式一室小居套餐", "6", "¥110365.00", "去付款")));

        button("2015061200014").performClick();
        phone.waitUntil("the UnionPay answer", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (st) {
            // The payment attempt left a trade under this serial with the upop code.
            assertTrue(st.trades.values().stream().anyMatch(t -> t.ref.equals("2015061200014") && t.pay_code.equals("upop")));
        }
        // Reset so the next wait needs a new toast rather than the one already shown.
        ShadowToast.reset();
        // Waits until the row's button is enabled again before the next tap.
        phone.waitUntil("the reloaded list", () -> button("2015061000012").isEnabled());
        button("2015061000012").performClick();
        phone.waitUntil("the Alipay answer", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));

        phone.waitUntil("the reloaded list", () -> button("2015061100013").isEnabled());
        button("2015061100013").performClick();
        // Without the client package, the tap is refused at once, so the toast is read without
        // waiting.
        assertEquals("您尚未安装微信客户端，无法使用微信支付", ShadowToast.getTextOfLatestToast());
        // 安装了微信：预支付请求（body 含中文）到达服务器，替身微信不付款
        installWeixin();
        ShadowToast.reset();
        // The same order tapped again, now expecting a trade with the weixin code to reach the
        // server.
        button("2015061100013").performClick();
        phone.waitUntil("the WeChat answer", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (st) {
            assertTrue(st.trades.values().stream().anyMatch(t -> t.ref.equals("2015061100013") && t.pay_code.equals("weixin")));
            // After every attempt, four orders are still unpaid.
            assertEquals(4, st.orders.stream().filter(o -> o.pay_status.equals("0")).count());
        }
    }

    @Test
    public void swipingAnUnpaidOrderDeletesItAndPaidOrdersDoNotSwipe() {
        synchronized (st) {
            // 付款中：既非未付款也非已支付
            st.orders.stream().filter(o -> o.order_sn.equals("2015060100011")).findFirst().get().pay_status = "1";
        }
        openOrders();
        // A paid row does not move under the swipe. An unpaid one slides left, with negative
        // translation, to reveal its delete button.
        assertEquals(0f, swipe(phone, row(phone, "2015052000016")), 0f);
        assertTrue(swipe(phone, row(phone, "2015061300015")) < 0);
        row(phone, "2015061300015").findViewById(R.id.tv_delete).performClick();
        phone.waitUntil("the row to go", () -> !phone.texts().contains("2015061300015"));
        synchronized (st) {
            assertTrue(st.orders.stream().noneMatch(o -> o.order_sn.equals("2015061300015")));
            // One order fewer: 6 become 5.
            assertEquals(5, st.orders.size());
        }
        // the rows moved up one: the row that showed an unpaid order now shows the one being paid
        assertFalse(button("2015060100011").isEnabled());
        // That row's delete button is hidden as well.
        assertEquals(View.GONE, row(phone, "2015060100011").findViewById(R.id.tv_delete).getVisibility());
    }

    @Test
    public void theListPagesByTenAndRefreshesToAnEmptyPage() {
        synchronized (st) {
            // Six more paid orders for user 1 make 12 in all: a first page of 10, then 2.
            for (int i = 0; i < 6; i++) {
                ShopState.Order od = new ShopState.Order();
                od.order_sn = "2015070000" + i;
                od.user_id = "1";
                od.pay_status = "2";
                od.order_amount = "1.00";
                st.orders.add(od);
            }
        }
        openOrders();
        ListView list = list(phone);
        View pull = phone.top().findViewById(R.id.lv_my_order);
        // Counts order rows only, leaving out header and footer views.
        IntSupplier rows = () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        assertEquals(10, rows.getAsInt());
        // Scrolls to the end, then drags up by 300 to pull in the next page.
        list.setSelection(list.getCount() - 1);
        phone.step();
        phone.drag(pull, 0, -300);
        phone.waitUntil("the next page", () -> rows.getAsInt() == 12);
        list.setSelection(list.getCount() - 1);
        phone.step();
        phone.drag(pull, 0, -300);
        // A further pull past 12 rows finds no more data.
        phone.waitUntil("the end", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));

        synchronized (st) {
            // With the server emptied, pulling down from the top refreshes to the empty page.
            st.orders.clear();
        }
        list.setSelection(0);
        phone.step();
        phone.drag(pull, 0, 300);
        phone.waitUntil("the empty page", () -> phone.texts().contains("暂无订单"));
    }

    private void openOrders() {
        phone.loginAs("test", "123456");
        phone.click(R.id.rl_tab_bar_item4);
        phone.click(R.id.rl_my_order);
        phone.waitFor(SecondActivity.class);
        phone.waitUntil("the orders", () -> phone.texts().contains("订单号："));
    }

    private TextView button(String orderSn) {
        // The action button of the row showing this serial, found by scrolling the list.
        return (TextView) row(phone, orderSn).findViewById(R.id.tv_btn_text);
    }

    /**
     * A finger drawn leftwards across the row, through the list as the screen delivers it; returns
     * how far the row's front view has moved.
     */
    static float swipe(Phone phone, View row) {
        ListView list = (ListView) row.getParent();
        // Starts at 90% of the list's width on the row's vertical middle. For example, width 1000
        // gives x = 900.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, each covering a tenth of 0.8·x. With x = 900 the finger reaches
        // 180 on the tenth move, where the up event is then sent.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - x * 0.8f * i / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x * 0.2f, y, 0));
        phone.step();
        // Child 1 is the row's front view, and its translationX is how far it slid.
        return ((ViewGroup) row).getChildAt(1).getTranslationX();
    }

    static void installWeixin() {
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Adding the package to Robolectric's shadow package manager makes it appear installed for
        // the rest of the test.
        shadowOf(Phone.app().getPackageManager()).installPackage(weixin);
    }
}
