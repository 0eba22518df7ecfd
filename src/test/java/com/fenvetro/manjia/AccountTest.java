/*
 * Runs the account screens reached from LoginActivity under Robolectric. Each test types and
 * clicks through the Phone helper, waits for a screen or a toast, then checks the server's
 * ShopState and the client's LibraryConst.userInfo. Server state is only read inside synchronized
 * (state) blocks. sendCode reads the code the server stored for the typed number, and wrong()
 * derives a different one. Each test closes its Phone in tearDown.
 */
package com.fenvetro.manjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.fenvetro.manjia.ui.LoginActivity;
import com.fenvetro.manjia.ui.MainActivity;
import com.fenvetro.manjia.ui.QuickLoginActivity;
import com.fenvetro.manjia.ui.SecondActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopState;

/** 登录画面的三个链接：注册新账号（page 0）、找回密码（page 1）、快捷登录。 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own Phone and that phone's
     * server state.
     */
    private final Phone phone = new Phone();
    private final ShopState state = phone.server.getState();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void registerLogsTheNewUserInAndItsPasswordLogsInAgain() {
        openFromLogin(R.id.tv_register);
        phone.type(R.id.et_user_name, "newuser");
        // 密码原样保存：结尾的空格也是密码的一部分
        phone.type(R.id.et_password, "pass 1 ");
        phone.type(R.id.et_confirm_password, "pass 1 ");
        phone.type(R.id.et_mobile, "13500135000");
        phone.type(R.id.et_security_code, sendCode());
        phone.click(R.id.btn_register);
        phone.waitFor(MainActivity.class);

        ShopState.User u;
        synchronized (state) {
            u = state.user("newuser");
            // The client's token maps to the new user's id in the server's token table, so
            // registering also logged the user in.
            assertEquals(u.user_id, state.tokens.get(LibraryConst.userInfo.getToken()));
        }
        assertEquals("13500135000", u.mobile_phone);
        // Registration also stores the user's jid and of_password in the user_info preferences.
        SharedPreferences xmpp = Phone.app().getSharedPreferences("user_info", 0);
        assertEquals(u.jid, xmpp.getString("user", ""));
        assertEquals(u.of_password, xmpp.getString("password", ""));
        assertEquals("newuser", LibraryConst.userInfo.getAlias());

        // Logging in again by mobile number with the spaced password shows the password was stored
        // and matched exactly.
        phone.loginAs("13500135000", "pass 1 ");
        assertEquals("newuser", LibraryConst.userInfo.getUserName());
    }

    @Test
    public void registerNamesBlankFieldsAndRefusesAWrongSecurityCode() {
        openFromLogin(R.id.tv_register);
        // Blank-field checks answer at once: sending a code needs a mobile, and register asks for
        // the user name first, then the code once the other fields are filled.
        phone.click(R.id.btn_send_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.btn_register);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        phone.type(R.id.et_user_name, "newuser");
        phone.type(R.id.et_password, "abc123");
        phone.type(R.id.et_confirm_password, "abc123");
        phone.type(R.id.et_mobile, "13500135000");
        phone.click(R.id.btn_register);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // A wrong code is refused: the screen stays, no user is created and no token is set.
        phone.type(R.id.et_security_code, wrong(sendCode()));
        answer(R.id.btn_register, "验证码错误或已过期");
        assertTrue(phone.top() instanceof SecondActivity);
        synchronized (state) {
            assertNull(state.user("newuser"));
        }
        assertEquals("", LibraryConst.userInfo.getToken());
    }

    @Test
    public void resetPasswordMakesTheNewPasswordLogInAndNotTheOldOne() {
        LoginActivity login = openFromLogin(R.id.tv_forget_password);
        phone.type(R.id.et_mobile, "13800138000");
        phone.type(R.id.et_security_code, sendCode());
        phone.type(R.id.et_password, "654321");
        phone.type(R.id.et_confirm_password, "654321");
        phone.click(R.id.btn_submit);
        // Success returns to the same LoginActivity instance that opened the form.
        phone.waitUntil("the login screen", () -> phone.top() == login);
        assertEquals("密码已重置，请使用新密码登录", ShadowToast.getTextOfLatestToast());

        phone.type(R.id.et_user_id, "test");
        phone.type(R.id.et_password, "123456");
        // The old password now fails, while the new one reaches MainActivity.
        answer(R.id.btn_login, "用户名或密码错误");
        phone.type(R.id.et_password, "654321");
        phone.click(R.id.btn_login);
        phone.waitFor(MainActivity.class);
    }

    @Test
    public void resetPasswordNamesBlankFieldsAndRefusesAWrongSecurityCode() {
        String before;
        synchronized (state) {
            // Records the hash first so the test can show a refused reset leaves it unchanged.
            before = state.user("test").password_hash;
        }
        openFromLogin(R.id.tv_forget_password);
        phone.click(R.id.btn_submit);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        phone.type(R.id.et_mobile, "13800138000");
        phone.click(R.id.btn_submit);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        phone.type(R.id.et_security_code, wrong(sendCode()));
        // With a code but no new password, the password check answers before the wrong code is
        // judged.
        phone.click(R.id.btn_submit);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        phone.type(R.id.et_password, "654321");
        phone.type(R.id.et_confirm_password, "654321");
        answer(R.id.btn_submit, "验证码错误或已过期");
        assertTrue(phone.top() instanceof SecondActivity);
        synchronized (state) {
            assertEquals(before, state.user("test").password_hash);
        }
    }

    @Test
    public void quickLoginTellsTheUserNoThirdPartySignInHappened() {
        phone.launch(LoginActivity.class);
        assertTrue(phone.texts().contains("QQ/微信/微博快捷登录"));
        phone.click(R.id.tv_quick_login);
        phone.waitFor(QuickLoginActivity.class);
        // Each of the three buttons must answer with the same failure toast, and none logs in.
        for (int id : new int[]{R.id.tv_qq, R.id.tv_weixin, R.id.tv_weibo}) {
            answer(id, "第三方授权失败，请使用账号密码登录");
        }
        assertTrue(phone.top() instanceof QuickLoginActivity);
        assertEquals("", LibraryConst.userInfo.getToken());
    }

    private LoginActivity openFromLogin(int link) {
        LoginActivity login = phone.launch(LoginActivity.class);
        phone.click(link);
        phone.waitFor(SecondActivity.class);
        return login;
    }

    /** Asks for a code for the number typed in et_mobile; returns the code the server keeps for it. */
    private String sendCode() {
        answer(R.id.btn_send_code, "验证码已发送，请注意查收");
        String mobile = ((android.widget.EditText) phone.top().findViewById(R.id.et_mobile)).getText().toString();
        synchronized (state) {
            // state.codes is keyed by mobile number and read under the server lock.
            return state.codes.get(mobile).code;
        }
    }

    private static String wrong(String code) {
        // Always differs from the real code: 000000, or 111111 when the real code is 000000.
        return "000000".equals(code) ? "111111" : "000000";
    }

    /** Clicks and waits for the next toast, which must be the given text. */
    private void answer(int id, String toast) {
        // Counts toasts first so the wait needs a new toast, not an earlier one with the same
        // text.
        int shown = ShadowToast.shownToastCount();
        phone.click(id);
        phone.waitUntil(toast, () -> ShadowToast.shownToastCount() > shown);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
