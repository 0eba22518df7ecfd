package com.fenvetro.manjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetro.manjia.ui.ChargeFragment;
import com.fenvetro.manjia.ui.MyWalletFragment;
import com.fenvetro.manjia.ui.SecondActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import shopserver.ShopState;

/** J31–J33: the wallet's balance and recharge records, deleting an unpaid record, recharging. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private final Phone phone = new Phone();
    private final ShopState st = phone.server.getState();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void walletShowsBalanceAndRecordsAndAnUnpaidRecordSwipesToDelete() {
        openWallet();
        assertTrue(phone.texts().containsAll(java.util.List.of("未付款", "200.00", "3002", "微信支付", "充值成功", "100.00")));
        View paid = CheckoutTest.row(phone, "3001");
        OrderTest.swipe(phone, paid);
        assertEquals(0f, ((ViewGroup) paid).getChildAt(1).getTranslationX(), 0f);
        View unpaid = CheckoutTest.row(phone, "3002");
        OrderTest.swipe(phone, unpaid);
        assertTrue(((ViewGroup) unpaid).getChildAt(1).getTranslationX() < 0);
        unpaid.findViewById(R.id.tv_delete).performClick();
        phone.waitUntil("the row to go", () -> !phone.texts().contains("3002"));
        synchronized (st) {
            assertTrue(st.accounts.stream().noneMatch(a -> a.id.equals("3002")));
        }
    }

    @Test
    public void rechargeNeedsAnAmountAndLeavesAnUnpaidRecordForThePaymentServiceToSettle() {
        openWallet();
        phone.click(R.id.tv_charge);
        phone.waitUntil("the payment ways", () -> page() instanceof ChargeFragment && phone.texts().contains("银联支付"));
        assertTrue(phone.texts().containsAll(java.util.List.of("支付宝", "微信支付")));
        assertFalse(phone.texts().contains("余额支付") || phone.texts().contains("货到付款"));
        int records = st.accounts.size();

        phone.click(R.id.tv_confirm);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        phone.type(R.id.et_charge_amount, "0");
        phone.click(R.id.tv_confirm);
        phone.waitUntil("the refusal", () -> "请输入正确的充值金额".equals(ShadowToast.getTextOfLatestToast()));
        phone.type(R.id.et_charge_amount, "50");
        CheckoutTest.row(phone, "微信支付").findViewById(R.id.rl_sel_pay_way).performClick();
        phone.click(R.id.tv_confirm);
        assertEquals("您尚未安装微信客户端，无法使用微信支付", ShadowToast.getTextOfLatestToast());
        assertEquals(records, st.accounts.size());

        CheckoutTest.row(phone, "支付宝").findViewById(R.id.rl_sel_pay_way).performClick();
        phone.click(R.id.tv_confirm);
        phone.waitUntil("the wallet", () -> page() instanceof MyWalletFragment && phone.texts().contains("50.00"));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals("未付款", state("50.00"));
        ShopState.Account alipay = st.accounts.get(records);
        assertEquals("0", alipay.is_paid);
        // 支付宝服务器通知：订单串的 out_trade_no 是 payHandle 回的交易号
        String tradeNo = st.trades.values().stream().filter(t -> t.ref.equals(alipay.id)).findFirst().get().trade_no;
        assertEquals("success", post("alipayComplete", "out_trade_no=" + tradeNo + "&trade_status=TRADE_SUCCESS&total_fee=50.00"));

        // 装有微信：充值记录的预支付请求到达服务器，替身微信不付款
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(Phone.app().getPackageManager()).installPackage(weixin);
        phone.click(R.id.tv_charge);
        phone.waitUntil("the payment ways", () -> page() instanceof ChargeFragment && phone.texts().contains("微信支付"));
        phone.type(R.id.et_charge_amount, "20");
        CheckoutTest.row(phone, "微信支付").findViewById(R.id.rl_sel_pay_way).performClick();
        phone.click(R.id.tv_confirm);
        phone.waitUntil("the wallet", () -> page() instanceof MyWalletFragment && phone.texts().contains("20.00"));
        assertEquals("未付款", state("20.00"));
        assertEquals("充值成功", state("50.00"));
        assertTrue(phone.texts().contains("¥5050.00"));
        synchronized (st) {
            String id = st.accounts.get(records + 1).id;
            assertTrue(st.trades.values().stream().anyMatch(t -> t.ref.equals(id) && t.pay_code.equals("weixin")));
        }
    }

    private String state(String amount) {
        return ((TextView) CheckoutTest.row(phone, amount).findViewById(R.id.tv_pay_state)).getText().toString();
    }

    /** A form POST to the shop server as another server would send it; returns the answer. */
    private String post(String api, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(phone.server.getBaseUrl() + "/api_app/user/goodslist/" + api).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private void openWallet() {
        phone.loginAs("test", "123456");
        phone.click(R.id.rl_tab_bar_item4);
        phone.click(R.id.rl_my_wallet);
        phone.waitFor(SecondActivity.class);
        phone.waitUntil("the wallet", () -> phone.texts().contains("¥5000.00") && phone.texts().contains("3002"));
    }

    private android.app.Fragment page() {
        return phone.top().getFragmentManager().findFragmentById(R.id.content);
    }
}
