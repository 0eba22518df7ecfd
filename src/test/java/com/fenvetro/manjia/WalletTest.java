/*
 * Opens the wallet of user test from the Me tab and checks the balance, the seeded recharge
 * records and the recharge page against the shop server's ShopState. The tests reuse
 * CheckoutTest's page, row and list helpers and OrderTest's swipe and installWeixin. Reads and
 * edits of ShopState that the server also touches are made under the lock on it. The recharge test
 * also posts a payment notice straight to the server over HTTP to settle a record.
 */
package com.fenvetro.manjia;

import static com.fenvetro.manjia.CheckoutTest.page;
import static com.fenvetro.manjia.CheckoutTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import java.util.List;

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
    public void walletShowsBalanceAndRecordsAndOnlyAnUnpaidRecordSwipesToDelete() {
        openWallet();
        // Among the seeded records are an unpaid one numbered 3002 and a successful one; their
        // amounts and pay way all appear as texts.
        assertTrue(phone.texts().containsAll(List.of("未付款", "200.00", "3002", "微信支付", "充值成功", "100.00")));
        // Swiping paid record 3001 moves it by zero, while unpaid record 3002 moves by a negative
        // offset, which reveals its delete button.
        assertEquals(0f, OrderTest.swipe(phone, row(phone, "3001")), 0f);
        assertTrue(OrderTest.swipe(phone, row(phone, "3002")) < 0);
        row(phone, "3002").findViewById(R.id.tv_delete).performClick();
        phone.waitUntil("the row to go", () -> !phone.texts().contains("3002"));
        synchronized (st) {
            // The server no longer holds record 3002. Every record is then cleared, so the wallet,
            // shown again after leaving the recharge page, can only show its empty text if it
            // loads the records anew.
            assertTrue(st.accounts.stream().noneMatch(a -> a.id.equals("3002")));
            st.accounts.clear();
        }
        phone.click(R.id.tv_charge);
        phone.waitUntil("the recharge page", () -> page(phone) instanceof ChargeFragment);
        phone.click(R.id.tv_back);
        phone.waitUntil("the empty wallet", () -> page(phone) instanceof MyWalletFragment && phone.texts().contains("暂无充值记录"));
    }

    @Test
    public void rechargeNeedsAnAmountAndLeavesAnUnpaidRecordForThePaymentServiceToSettle() {
        openWallet();
        phone.click(R.id.tv_charge);
        phone.waitUntil("the payment ways", () -> page(phone) instanceof ChargeFragment && phone.texts().contains("银联支付"));
        // 不含余额支付和货到付款
        assertTrue(phone.texts().containsAll(List.of("支付宝", "微信支付")));
        assertEquals(3, CheckoutTest.list(phone).getCount());
        // Record count before any attempt; refused attempts must leave it unchanged, and new
        // records are appended after it.
        int records = st.accounts.size();

        // An empty amount gets its toast at once, while the answer for 0 is awaited by polling.
        phone.click(R.id.tv_confirm);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        phone.type(R.id.et_charge_amount, "0");
        phone.click(R.id.tv_confirm);
        phone.waitUntil("the refusal", () -> "请输入正确的充值金额".equals(ShadowToast.getTextOfLatestToast()));
        phone.type(R.id.et_charge_amount, "50");
        row(phone, "微信支付").findViewById(R.id.rl_sel_pay_way).performClick();
        phone.click(R.id.tv_confirm);
        // Without the Weixin client installed, choosing 微信支付 stops before any record is made.
        assertEquals("您尚未安装微信客户端，无法使用微信支付", ShadowToast.getTextOfLatestToast());
        assertEquals(records, st.accounts.size());

        row(phone, "支付宝").findViewById(R.id.rl_sel_pay_way).performClick();
        phone.click(R.id.tv_confirm);
        // Paying by 支付宝 adds a 50.00 record and returns to the wallet, but the payment is left
        // unfinished, so the record is unpaid.
        phone.waitUntil("the wallet", () -> page(phone) instanceof MyWalletFragment && phone.texts().contains("50.00"));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals("未付款", state("50.00"));
        String tradeNo;
        synchronized (st) {
            // The new record is the one appended at index records; its trade is found by a ref
            // equal to the record id.
            ShopState.Account alipay = st.accounts.get(records);
            assertEquals("0", alipay.is_paid);
            tradeNo = st.trades.values().stream().filter(t -> t.ref.equals(alipay.id)).findFirst().get().trade_no;
        }
        // 支付宝服务器的通知：订单串的 out_trade_no 是 payHandle 回的交易号
        assertEquals("success", alipayNotify("out_trade_no=" + tradeNo + "&trade_status=TRADE_SUCCESS&total_fee=50.00"));

        // 装有微信：充值记录的预支付请求到达服务器，替身微信不付款
        OrderTest.installWeixin();
        // A second recharge, of 20.00 by 微信支付, is started from the wallet.
        phone.click(R.id.tv_charge);
        phone.waitUntil("the payment ways", () -> page(phone) instanceof ChargeFragment && phone.texts().contains("微信支付"));
        phone.type(R.id.et_charge_amount, "20");
        row(phone, "微信支付").findViewById(R.id.rl_sel_pay_way).performClick();
        phone.click(R.id.tv_confirm);
        phone.waitUntil("the wallet", () -> page(phone) instanceof MyWalletFragment && phone.texts().contains("20.00"));
        assertEquals("未付款", state("20.00"));
        // The 50.00 record is now settled by the earlier notice.
        assertEquals("充值成功", state("50.00"));
        // 5000.00 plus the 50.00 settled by the notice gives 5050.00, and the unpaid 20.00 is not
        // counted. The balance comes by its own request, so it is polled.
        phone.waitUntil("the new balance", () -> phone.texts().contains("¥5050.00")); // a request of its own
        synchronized (st) {
            // The second new record, at index records + 1, is the 20.00 recharge.
            String id = st.accounts.get(records + 1).id;
            // payHandle 的交易和微信预支付的交易
            assertEquals(2, st.trades.values().stream().filter(t -> t.ref.equals(id) && t.pay_code.equals("weixin")).count());
        }
    }

    private String state(String amount) {
        // Reads the pay state label of the row whose texts include the given amount.
        return ((TextView) row(phone, amount).findViewById(R.id.tv_pay_state)).getText().toString();
    }

    /** Alipay's server posting its notice to the shop server; returns the answer. */
    private String alipayNotify(String form) {
        try {
            // setDoOutput makes HttpURLConnection send the form as a POST body to the server's
            // completion endpoint; the answer body comes back as text.
            HttpURLConnection c = (HttpURLConnection) new URL(phone.server.getBaseUrl() + "/api_app/user/goodslist/alipayComplete").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // An I/O failure fails the test rather than being declared by every caller.
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPaymentWayShownOnAReusedRowIsTheOneChosen() {
        synchronized (st) {
            // Adds eight bank-card ways with ids 10 to 17, each put first, so 银行卡7 ends up at the
            // top and the earlier ways move down onto rows built for other entries.
            for (int i = 0; i < 8; i++) {
                ShopState.Payment p = new ShopState.Payment();
                p.pay_id = String.valueOf(10 + i);
                p.pay_code = "upop";
                p.pay_name = "银行卡" + i;
                st.payments.add(0, p); // listed first, so the later rows reuse their views
            }
        }
        openWallet();
        phone.click(R.id.tv_charge);
        // 银行卡7 is the last one added and so is listed first; once it shows, the new list is on
        // screen.
        phone.waitUntil("the payment ways", () -> page(phone) instanceof ChargeFragment && phone.texts().contains("银行卡7"));
        int records = st.accounts.size();
        phone.type(R.id.et_charge_amount, "20");
        // If a reused row kept its old way, this tap would choose a bank card. The not-installed
        // toast and the unchanged record count show that 微信支付 was the one chosen.
        row(phone, "微信支付").findViewById(R.id.rl_sel_pay_way).performClick();
        phone.click(R.id.tv_confirm);
        assertEquals("您尚未安装微信客户端，无法使用微信支付", ShadowToast.getTextOfLatestToast());
        assertEquals(records, st.accounts.size());
    }

    private void openWallet() {
        phone.loginAs("test", "123456");
        phone.click(R.id.rl_tab_bar_item4);
        phone.click(R.id.rl_my_wallet);
        phone.waitFor(SecondActivity.class);
        // The wallet is ready once both the seeded balance 5000.00 and record 3002 are shown.
        phone.waitUntil("the wallet", () -> phone.texts().contains("¥5000.00") && phone.texts().contains("3002"));
    }
}
