package com.fenvetro.manjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetro.manjia.ui.MainActivity;
import com.fenvetro.manjia.ui.PaymentCenterFragment;
import com.fenvetro.manjia.ui.SecondActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopState;

/** J24–J27: the checkout centre picks address, shipping and payment, places the order and pays. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    private final Phone phone = new Phone();
    private final ShopState st = phone.server.getState();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void cartCheckoutPlacesTheOrderAndTheUnpaidPaymentReturnsToMe() {
        openCheckoutFromCart();
        phone.waitUntil("the default address", () -> phone.texts().contains("张三"));
        assertTrue(phone.texts().containsAll(java.util.List.of("北欧一室公寓套餐", "¥32800.00", "¥5960.00", "¥38760.00")));
        pick(R.id.rl_send_way, "顺丰速运", R.id.rl_sel_send_way);
        phone.waitUntil("the Beijing fee", () -> text(R.id.tv_shipping_fee).equals("¥12.00"));
        assertEquals("¥38772.00", text(R.id.tv_order_amount));
        pick(R.id.rl_pay_way, "支付宝", R.id.rl_sel_pay_way);
        phone.waitUntil("the payment", () -> text(R.id.tv_pay_way).equals("支付宝"));

        phone.click(R.id.tv_submit);
        phone.waitUntil("the Me tab", () -> phone.top() instanceof MainActivity
                && "个人中心".equals(((TextView) phone.top().findViewById(R.id.tv_page_title)).getText().toString()));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        synchronized (st) {
            ShopState.Order od = st.orders.get(st.orders.size() - 1);
            assertEquals("0", od.pay_status);
            assertEquals("alipay", od.pay_code);
            assertEquals("38772.00", od.order_amount);
            assertEquals(2, od.goods_list.size());
            assertTrue(st.carts.stream().noneMatch(c -> c.user_id.equals("1")));
        }
    }

    @Test
    public void buyNowFeeFollowsTheAddressAndEachChoiceIsCheckedBeforeTheOrder() {
        openCart();
        // 立即购买：购物车行 → 商品页，数量 2
        row("欧式两室软装配饰包").findViewById(R.id.tv_my_car_title).performClick();
        phone.waitUntil("the product", () -> phone.top().findViewById(R.id.tv_product_count) != null);
        phone.click(R.id.tv_add);
        phone.click(R.id.tv_go_pay);
        phone.waitUntil("the checkout", () -> page() instanceof PaymentCenterFragment && phone.texts().contains("张三"));
        int orders = st.orders.size();

        phone.click(R.id.tv_submit);
        assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
        pick(R.id.rl_send_way, "EMS", R.id.rl_sel_send_way);
        phone.waitUntil("the base fee", () -> text(R.id.tv_shipping_fee).equals("¥15.00"));
        assertEquals("¥5975.00", text(R.id.tv_order_amount));
        phone.click(R.id.tv_submit);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        pick(R.id.rl_address, "王五", R.id.rl_sel_address);
        phone.waitUntil("the Shenzhen fee", () -> text(R.id.tv_shipping_fee).equals("¥25.00"));
        assertEquals("¥5985.00", text(R.id.tv_order_amount));

        pick(R.id.rl_pay_way, "微信支付", R.id.rl_sel_pay_way);
        phone.waitUntil("the payment", () -> text(R.id.tv_pay_way).equals("微信支付"));
        phone.click(R.id.tv_submit);
        assertEquals("您尚未安装微信客户端，无法使用微信支付", ShadowToast.getTextOfLatestToast());
        pick(R.id.rl_pay_way, "余额支付", R.id.rl_sel_pay_way);
        phone.waitUntil("the payment", () -> text(R.id.tv_pay_way).equals("余额支付"));
        synchronized (st) {
            st.user("test").user_money = "5984.99";
        }
        phone.click(R.id.tv_submit);
        phone.waitUntil("the refusal", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders, st.orders.size());

        pick(R.id.rl_pay_way, "货到付款", R.id.rl_sel_pay_way);
        phone.waitUntil("the payment", () -> text(R.id.tv_pay_way).equals("货到付款"));
        phone.click(R.id.tv_submit);
        phone.waitFor(MainActivity.class);
        assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
        synchronized (st) {
            ShopState.Order od = st.orders.get(orders);
            assertEquals("王五", od.consignee);
            assertEquals("25.00", od.shipping_fee);
            assertEquals("5985.00", od.order_amount);
            assertEquals("0", od.pay_status);
            assertEquals("SN0012", od.goods_list.get(0).goods_sn);
            assertEquals("2", od.goods_list.get(0).goods_number);
            assertEquals(2, st.carts.stream().filter(c -> c.user_id.equals("1")).count());
        }
    }

    private void openCart() {
        phone.loginAs("test", "123456");
        phone.click(R.id.rl_tab_bar_item4);
        phone.click(R.id.rl_my_car);
        phone.waitFor(SecondActivity.class);
        phone.waitUntil("the cart", () -> phone.texts().contains("¥38760.00"));
    }

    private void openCheckoutFromCart() {
        openCart();
        phone.click(R.id.tv_go_pay);
        phone.waitUntil("the checkout", () -> page() instanceof PaymentCenterFragment);
    }

    /** Opens a choice page from the checkout row, taps the row showing the text, confirms. */
    private void pick(int rowId, String text, int itemId) {
        android.app.Activity checkout = phone.top();
        phone.click(rowId);
        phone.waitUntil("the choices", () -> phone.top() != checkout && findList(phone.top().getWindow().getDecorView()).getCount() > 0);
        row(text).findViewById(itemId).performClick();
        if (phone.top().findViewById(R.id.tv_confirm) != null) {
            phone.click(R.id.tv_confirm);
        }
        phone.waitUntil("the checkout", () -> phone.top() == checkout);
    }

    private View row(String text) {
        return row(phone, text);
    }

    /** The row of the page's list that shows the text (scrolling the list to it). */
    static View row(Phone phone, String text) {
        ListView list = findList(phone.top().getWindow().getDecorView());
        for (int at = 0; at < list.getCount(); at += Math.max(1, list.getChildCount() - 1)) {
            list.setSelection(at);
            phone.step();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (contains(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static boolean contains(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private android.app.Fragment page() {
        return phone.top().getFragmentManager().findFragmentById(R.id.content);
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }
}
