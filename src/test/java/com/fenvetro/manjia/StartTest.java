/*
 * Launches SplashActivity on a Phone with different stored tokens and waits for the screen it
 * routes to. The route depends on whether the shop server's token map holds the client's token.
 */
package com.fenvetro.manjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvetro.manjia.ui.LoginActivity;
import com.fenvetro.manjia.ui.MainActivity;
import com.fenvetro.manjia.ui.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J01: the splash screen routes to login or to the main screen by the stored token. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void withoutTokenTheLoginScreenOpens() {
        phone.launch(SplashActivity.class);
        phone.waitFor(LoginActivity.class);
        assertTrue(phone.top() instanceof LoginActivity);
    }

    @Test
    public void withValidTokenTheMainScreenOpensOnTheHomeTab() {
        synchronized (phone.server.getState()) {
            // Mapping the token to user test's id makes the server accept it as a live session.
            phone.server.getState().tokens.put("validtoken", phone.server.getState().user("test").user_id);
        }
        // The client stores the same token, so the splash screen has one to check.
        LibraryConst.userInfo.setToken("validtoken");
        phone.launch(SplashActivity.class);
        MainActivity main = phone.waitFor(MainActivity.class);
        // The main screen starts on the home tab, whose title is 首页.
        assertEquals("首页", ((android.widget.TextView) main.findViewById(R.id.tv_page_title)).getText().toString());

        // started again in the same process after the token has expired: checked anew
        synchronized (phone.server.getState()) {
            // Removing the token from the server expires it while the client still holds it.
            phone.server.getState().tokens.remove("validtoken");
        }
        // The main screen is finished, and the step lets that run before the splash is launched
        // again in the same process.
        main.finish();
        phone.step();
        phone.launch(SplashActivity.class);
        phone.waitFor(LoginActivity.class);
    }

    @Test
    public void withUnknownTokenTheLoginScreenOpens() {
        // A token the server's map has never held routes to login, just as no token does.
        LibraryConst.userInfo.setToken("expiredtoken");
        phone.launch(SplashActivity.class);
        phone.waitFor(LoginActivity.class);
    }
}
