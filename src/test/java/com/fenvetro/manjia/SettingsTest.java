/*
 * Drives the logged-in app through the Me tab and the system settings pages with taps on a Phone.
 * After each tap it checks what the screens show and what the shop server's ShopState holds. Each
 * test first opens its page through openMeTab or openSystemSettings, and both log in as test.
 * Confirm dialogs are answered by answerDialog, which finds the dialog fragment through dialog().
 * Reads and changes of ShopState that the server also touches are made while holding the lock on
 * it.
 */
package com.fenvetro.manjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.fenvetro.manjia.chat.model.SystemMessage;
import com.fenvetro.manjia.ui.LoginActivity;
import com.fenvetro.manjia.ui.MainActivity;
import com.fenvetro.manjia.ui.SecondActivity;
import com.fenvetro.manjia.xmpp.ChatService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import shopserver.ShopState;

/** The Me tab (J07 log out, J50 call, unread red dot) and system settings (J02 check, J51 feedback, J52 about). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Phone phone = new Phone();
    /**
     * The server's state, read or changed under synchronized (st) wherever the test waits on or
     * edits what the server has stored.
     */
    private final ShopState st = phone.server.getState();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void logoutAsksFirstThenEndsTheSession() {
        openMeTab();
        String token = LibraryConst.userInfo.getToken();
        phone.click(R.id.btn_logout);
        // The left button dismisses the dialog: the app stays on MainActivity and keeps the same
        // token.
        answerDialog(R.id.tv_left);
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals(token, LibraryConst.userInfo.getToken());
        phone.click(R.id.btn_logout);
        // The right button confirms, and the client then opens the login screen and clears its
        // stored token to an empty string.
        answerDialog(R.id.tv_right);
        phone.waitFor(LoginActivity.class);
        assertEquals("", LibraryConst.userInfo.getToken());
        // The session ends on the server side without the test waiting for it, so the test polls
        // until the old token is gone from the server's token map.
        phone.waitUntil("the server to end the session", () -> {
            synchronized (st) {
                return !st.tokens.containsKey(token);
            }
        });
    }

    @Test
    public void callingServiceDialsTheStoredNumberAfterConfirming() {
        openMeTab();
        phone.click(R.id.rl_service);
        answerDialog(R.id.tv_left);
        // Declining leaves no outside intent recorded, so no call was started.
        assertTrue(phone.otherIntents.isEmpty());
        phone.click(R.id.rl_service);
        answerDialog(R.id.tv_right);
        // Confirming records an ACTION_CALL intent whose data is the tel: URI of the service
        // number.
        Intent call = phone.otherIntents.get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    @Test
    public void redDotShowsUnreadSystemMessagesUntilTheyAreRead() {
        openMeTab();
        assertEquals(View.GONE, phone.top().findViewById(R.id.tv_hasnew).getVisibility());
        // An unread system message of type 98, saved for user test (the account openMeTab logs in
        // as), so the Me tab has something unread to show.
        SystemMessage message = new SystemMessage("订单", "{\"messageType\":98,\"messageBody\":\"已发货\",\"params\":{\"messageType\":98}}",
                98, new Date(), SystemMessage.UN_READ);
        message.setLoginUserJid("test");
        message.save();
        // The ordered broadcast carries the action from makeAction(ChatService.SYSTEM_MESSAGE),
        // which the Me tab reacts to by showing the dot; the step lets that happen before the
        // check.
        phone.top().sendOrderedBroadcast(new Intent(BaseApplication.getInstance().makeAction(ChatService.SYSTEM_MESSAGE)), null);
        phone.step();
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.tv_hasnew).getVisibility());
        phone.click(R.id.rl_news);
        // After the news page is opened and left with back, the dot is expected to be hidden
        // again.
        phone.waitFor(SecondActivity.class).onBackPressed();
        phone.waitFor(MainActivity.class);
        assertEquals(View.GONE, phone.top().findViewById(R.id.tv_hasnew).getVisibility());
    }

    @Test
    public void feedbackNeedsTitleAndContentThenIsSent() {
        openSystemSettings();
        phone.click(R.id.rl_suggestion);
        phone.waitUntil("the feedback page", () -> phone.top().findViewById(R.id.et_title) != null);
        // With both fields empty, the submit is refused with the title toast first; the content
        // check only comes once a title is typed.
        phone.click(R.id.btn_submit);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        phone.type(R.id.et_title, "建议");
        phone.click(R.id.btn_submit);
        assertEquals("请输入意见与反馈内容", ShadowToast.getTextOfLatestToast());
        phone.type(R.id.et_content, "希望增加夜间模式");
        phone.click(R.id.btn_submit);
        // A successful submit returns to the system settings page, which is recognised by its
        // feedback row.
        phone.waitUntil("the system settings page", () -> phone.top().findViewById(R.id.rl_suggestion) != null);
        assertEquals(1, st.suggestions.size());
        // Title and content are joined with a bar so that one assertion checks both fields of the
        // single stored suggestion.
        assertEquals("建议|希望增加夜间模式", st.suggestions.get(0).msg_title + "|" + st.suggestions.get(0).msg_content);
    }

    @Test
    public void aboutShowsTheServersText() {
        openSystemSettings();
        phone.click(R.id.rl_about);
        phone.waitUntil("the about page", () -> phone.top().findViewById(R.id.tv_about) != null);
        assertTrue(phone.texts().contains(st.config.about_page));
    }

    @Test
    public void versionCheckAsksTheServer() {
        openSystemSettings();
        phone.click(R.id.rl_update);
        // With the server's starting version, the check answers with the already-newest toast.
        phone.waitUntil("the answer", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (st) {
            // Changed under the lock on the server state; with 1.1 the same check is expected to
            // offer the update dialog instead.
            st.config.version = "1.1";
        }
        phone.click(R.id.rl_update);
        phone.waitUntil("the update dialog", () -> dialog() != null);
        // The update dialog's message shows the server's update_info text.
        assertEquals(st.config.update_info, ((android.widget.TextView) dialog().getView().findViewById(R.id.tv_message)).getText().toString());
    }

    private void openMeTab() {
        phone.loginAs("test", "123456");
        phone.click(R.id.rl_tab_bar_item4);
    }

    private void openSystemSettings() {
        openMeTab();
        phone.click(R.id.rl_system_setting);
        phone.waitFor(SecondActivity.class);
    }

    private Fragment dialog() {
        // On these pages the confirm dialogs and the update dialog are all looked up under the
        // empty tag.
        return phone.top().getFragmentManager().findFragmentByTag("");
    }

    /** Taps a button of the confirm dialog. */
    private void answerDialog(int buttonId) {
        // The first step lets the dialog opened by the preceding tap be attached before it is
        // searched. The second step lets the button's click take effect.
        phone.step();
        dialog().getView().findViewById(buttonId).performClick();
        phone.step();
    }
}
