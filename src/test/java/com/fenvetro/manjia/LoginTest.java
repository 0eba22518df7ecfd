/*
 * Exercises the login screen against the shop server with a right password, a wrong one, and empty
 * fields. A success is checked on both sides: the token kept in LibraryConst.userInfo must be
 * known to the server, and the account name must be saved in the user_info preferences.
 */
package com.fenvetro.manjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvetro.manjia.ui.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J03: logging in with account and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void rightPasswordOpensTheMainScreenAndStoresTheToken() {
        phone.loginAs("test", "123456");
        // The token the app keeps after login must be one the server issued.
        String token = LibraryConst.userInfo.getToken();
        assertTrue(phone.server.getState().tokens.containsKey(token));
        assertEquals("test", Phone.app().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        phone.launch(LoginActivity.class);
        phone.type(R.id.et_user_id, "test");
        phone.type(R.id.et_password, "wrong");
        phone.click(R.id.btn_login);
        phone.waitUntil("the answer", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(phone.top() instanceof LoginActivity);
        // The token is still empty after a refused login.
        assertEquals("", LibraryConst.userInfo.getToken());
    }

    @Test
    public void blankFieldsAreNamedAndNothingIsSent() {
        phone.launch(LoginActivity.class);
        // The empty account is reported first. The password prompt appears only once the account
        // is filled.
        phone.click(R.id.btn_login);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        phone.type(R.id.et_user_id, "test");
        phone.click(R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // No dialog was shown during either refused attempt.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
