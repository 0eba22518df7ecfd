/*
 * Drives the checkout screen from start to finish against the shop server owned by Phone, then
 * checks both the screen and the server's ShopState. Each test logs in, reaches checkout from the
 * cart or a product page, makes its choices through pick, and reads the results through text. The
 * static helpers page, views, texts, list and row search whatever activity is on top, and the
 * other test classes import them. ShopState is read and changed inside synchronized blocks on that
 * object.
 */
package com.fenvetro.manjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvetro.manjia.ui.MainActivity;
import com.fenvetro.manjia.ui.PaymentCenterFragment;
import com.fenvetro.manjia.ui.SecondActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import shopserver.ShopState;

/** J24–J27: the checkout centre picks address, shipping and payment, places the order and pays. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own Phone and its own
     * server state.
     */
    private final Phone phone = new Phone();
    private final ShopState st = phone.server.getState();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void cartCheckoutPlacesTheOrderAndTheUnpaidPaymentReturnsToMe() {
        openCheckoutFromCart();
        // Checkout fills in asynchronously. The default consignee appearing shows the page is
        // loaded before the totals are read.
        phone.waitUntil("the default address", () -> phone.texts().contains("张三"));
        // Goods ¥32800.00 + ¥5960.00 = ¥38760.00, before any shipping is chosen.
        assertTrue(phone.texts().containsAll(List.of("北欧一室公寓套餐", "¥32800.00", "¥5960.00", "¥38760.00")));
        // 配送方式页按收货地区列出运费
        assertTrue(pick(R.id.rl_send_way, "顺丰速运", R.id.rl_sel_send_way).contains("¥12.00"));
        phone.waitUntil("the Beijing fee", () -> text(R.id.tv_shipping_fee).equals("¥12.00"));
        // 38760.00 + 12.00 fee = 38772.00. The total takes in the fee once a shipping method is
        // picked.
        assertEquals("¥38772.00", text(R.id.tv_order_amount));
        pick(R.id.rl_pay_way, "银联支付", R.id.rl_sel_pay_way);
        phone.waitUntil("the payment", () -> text(R.id.tv_pay_way).equals("银联支付"));

        // The flow ends on the main screen's Me tab with an unfinished-payment toast, not on a
        // success page.
        phone.click(R.id.tv_submit);
        phone.waitUntil("the Me tab", () -> phone.top() instanceof MainActivity
                && "个人中心".equals(((TextView) phone.top().findViewById(R.id.tv_page_title)).getText().toString()));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        synchronized (st) {
            // The newest order is the last one in the list.
            ShopState.Order od = st.orders.get(st.orders.size() - 1);
            assertEquals("0", od.pay_status);
            assertEquals("upop", od.pay_code);
            assertEquals("38772.00", od.order_amount);
            assertEquals(2, od.goods_list.size());
            // Checking out from the cart removes every cart row of user id 1, the account whose
            // addresses this screen lists.
            assertTrue(st.carts.stream().noneMatch(c -> c.user_id.equals("1")));
            // A payment trade was opened for this order's serial with the same pay code, even
            // though the order stays unpaid.
            assertTrue(st.trades.values().stream().anyMatch(t -> t.ref.equals(od.order_sn) && t.pay_code.equals("upop")));
        }
    }

    @Test
    public void buyNowFeeFollowsTheAddressAndEachChoiceIsCheckedBeforeTheOrder() {
        openCart();
        // 立即购买：购物车行 → 商品页，数量 2
        row(phone, "欧式两室软装配饰包").findViewById(R.id.tv_my_car_title).performClick();
        phone.waitUntil("the product", () -> phone.top().findViewById(R.id.tv_product_count) != null);
        // One tap on the plus, so the order later carries quantity 2.
        phone.click(R.id.tv_add);
        phone.click(R.id.tv_go_pay);
        phone.waitUntil("the checkout", () -> page(phone) instanceof PaymentCenterFragment && phone.texts().contains("张三"));
        // The order count before any submit. Every refused submit below must leave it unchanged.
        int orders = st.orders.size();

        // With no shipping method chosen, the submit is refused at once, so the toast can be read
        // without waiting.
        phone.click(R.id.tv_submit);
        assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
        pick(R.id.rl_send_way, "EMS", R.id.rl_sel_send_way);
        // 5960.00 + 15.00 = 5975.00 for the default address.
        phone.waitUntil("the base fee", () -> text(R.id.tv_shipping_fee).equals("¥15.00"));
        assertEquals("¥5975.00", text(R.id.tv_order_amount));
        phone.click(R.id.tv_submit);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // Changing the address after shipping is chosen recalculates the fee: 5960.00 + 25.00 =
        // 5985.00.
        pick(R.id.rl_address, "王五", R.id.rl_sel_address);
        phone.waitUntil("the Shenzhen fee", () -> text(R.id.tv_shipping_fee).equals("¥25.00"));
        assertEquals("¥5985.00", text(R.id.tv_order_amount));

        pick(R.id.rl_pay_way, "微信支付", R.id.rl_sel_pay_way);
        phone.waitUntil("the payment", () -> text(R.id.tv_pay_way).equals("微信支付"));
        phone.click(R.id.tv_submit);
        // A payment whose client app is missing is refused before any order is made.
        assertEquals("您尚未安装微信客户端，无法使用微信支付", ShadowToast.getTextOfLatestToast());
        pick(R.id.rl_pay_way, "余额支付", R.id.rl_sel_pay_way);
        phone.waitUntil("the payment", () -> text(R.id.tv_pay_way).equals("余额支付"));
        synchronized (st) {
            // One cent short: 5984.99 < 5985.00, so the balance payment must be refused and no
            // order created.
            st.user("test").user_money = "5984.99";
        }
        phone.click(R.id.tv_submit);
        phone.waitUntil("the refusal", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders, st.orders.size());
        synchronized (st) {
            // Exactly the total, so the payment goes through and leaves a balance of 0.00.
            st.user("test").user_money = "5985.00";
        }
        phone.click(R.id.tv_submit);
        phone.waitFor(MainActivity.class);
        assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
        synchronized (st) {
            // The new order sits at the index equal to the earlier count.
            ShopState.Order od = st.orders.get(orders);
            assertEquals("王五", od.consignee);
            assertEquals("25.00", od.shipping_fee);
            assertEquals("5985.00", od.order_amount);
            assertEquals("2", od.pay_status);
            assertEquals("0.00", st.user("test").user_money);
            assertEquals("SN0012", od.goods_list.get(0).goods_sn);
            assertEquals("2", od.goods_list.get(0).goods_number);
            // Buy-now leaves the cart alone, and both cart rows of user 1 remain.
            assertEquals(2, st.carts.stream().filter(c -> c.user_id.equals("1")).count());
        }
    }

    @Test
    public void inALongAddressListOnlyTheChosenAddressIsMarked() {
        // Adds ten addresses with ids 100–109 for user 1. Together with the account's existing
        // addresses, the chooser lists 13.
        synchronized (st) {
            for (int i = 0; i < 10; i++) {
                ShopState.Address a = new ShopState.Address();
                a.address_id = String.valueOf(100 + i);
                a.user_id = "1";
                a.consignee = "收货人" + i;
                a.province = "110000";
                a.city = "110100";
                a.district = "110105";
                a.address = "长安街" + i + "号";
                a.mobile = "13900000000";
                st.addresses.add(a);
            }
        }
        openCheckoutFromCart();
        phone.waitUntil("the default address", () -> phone.texts().contains("张三"));
        phone.click(R.id.rl_address);
        phone.waitUntil("the addresses", () -> phone.top().findViewById(R.id.lv_sel_address_list) != null && list(phone).getCount() == 13);
        ListView list = list(phone);
        // Scrolls to each of the 13 positions and checks every visible row. The radio must be
        // checked exactly when the row shows the default consignee, so a checked state left on a
        // reused row fails the test.
        for (int at = 0; at < 13; at++) {
            list.setSelection(at);
            phone.step();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                assertEquals(texts(row).toString(), texts(row).contains("张三"), ((RadioButton) row.findViewById(R.id.rb_sel_address)).isChecked());
            }
        }
    }

    private void openCart() {
        phone.loginAs("test", "123456");
        phone.click(R.id.rl_tab_bar_item4);
        phone.click(R.id.rl_my_car);
        phone.waitFor(SecondActivity.class);
        // The cart counts as loaded once its total ¥38760.00 shows.
        phone.waitUntil("the cart", () -> phone.texts().contains("¥38760.00"));
    }

    private void openCheckoutFromCart() {
        openCart();
        phone.click(R.id.tv_go_pay);
        phone.waitUntil("the checkout", () -> page(phone) instanceof PaymentCenterFragment);
    }

    /** Opens a choice page from the checkout row, taps the row showing the text, confirms; returns the row's texts. */
    private List<String> pick(int rowId, String text, int itemId) {
        // Remembered so that returning to this same activity, not just any screen on top, ends the
        // pick.
        Activity checkout = phone.top();
        phone.click(rowId);
        // The choice page is ready once it is on top and its list has rows.
        phone.waitUntil("the choices", () -> phone.top() != checkout && list(phone).getCount() > 0);
        View row = row(phone, text);
        // Texts are read before the tap, because the choice page closes afterwards.
        List<String> texts = texts(row);
        row.findViewById(itemId).performClick();
        // Some choice pages need a confirm tap, while others return on the item tap alone.
        if (phone.top().findViewById(R.id.tv_confirm) != null) {
            phone.click(R.id.tv_confirm);
        }
        phone.waitUntil("the checkout", () -> phone.top() == checkout);
        return texts;
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    // 三个测试类共用：页面、列表与行

    static Fragment page(Phone phone) {
        // The fragment in the content container of the top activity. Tests compare its type to
        // tell which page is showing.
        return phone.top().getFragmentManager().findFragmentById(R.id.content);
    }

    /** The view and all views inside it, in layout order. */
    static List<View> views(View v) {
        // Depth-first, with each parent before its children. A view that is not a ViewGroup yields
        // just itself, because the loop condition fails at once.
        List<View> all = new ArrayList<>(List.of(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) v).getChildAt(i)));
        }
        return all;
    }

    static List<String> texts(View v) {
        // Includes v itself and every button, since Button extends TextView.
        return views(v).stream().filter(x -> x instanceof TextView).map(x -> ((TextView) x).getText().toString()).collect(Collectors.toList());
    }

    /** The page's (outermost) list. */
    static ListView list(Phone phone) {
        // The first ListView met in a depth-first walk from the top window's decor view. get()
        // throws if the page has none.
        return (ListView) views(phone.top().getWindow().getDecorView()).stream().filter(x -> x instanceof ListView).findFirst().get();
    }

    /** The row of the page's list that shows the text, scrolling the list to it. */
    static View row(Phone phone, String text) {
        ListView list = list(phone);
        // Steps by one less than the visible row count, so successive windows overlap by a row.
        // For example, 6 rows shown gives steps of 5. The max keeps the step at 1 or more when one
        // row or none is visible.
        for (int at = 0; at < list.getCount(); at += Math.max(1, list.getChildCount() - 1)) {
            list.setSelection(at);
            phone.step();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        // Reached only after every position has been scrolled to without a match.
        throw new AssertionError("no row " + text);
    }
}
