/*
 * Tests the app's customer-service chat and system messages against the shop server and a local
 * XMPP server on localhost:5222. Plain Smack connections stand in for agents and the system
 * account, and every message body they receive is collected. Each test gets a fresh chat account,
 * which user() gives to the seed user "empty"; the test then sends JSON bodies through send(),
 * logs in through the splash screen, and drives the UI. Assertions read the app's stored
 * ChatMessage, ChatThread and SystemMessage records, its badge broadcasts and its notifications.
 */
package com.fenvetro.manjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetro.manjia.chat.model.ChatMessage;
import com.fenvetro.manjia.chat.model.ChatThread;
import com.fenvetro.manjia.chat.model.MessageBody;
import com.fenvetro.manjia.chat.model.SystemMessage;
import com.fenvetro.manjia.component.PullToRefreshSwipeListView;
import com.fenvetro.manjia.component.SelectPicActivity;
import com.fenvetro.manjia.component.SwipeLayout;
import com.fenvetro.manjia.ui.LoginActivity;
import com.fenvetro.manjia.ui.MainActivity;
import com.fenvetro.manjia.ui.SecondActivity;
import com.fenvetro.manjia.ui.ServiceChatActivity;
import com.fenvetro.manjia.ui.SplashActivity;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.xmpp.DistributeExtension;
import com.fenvetro.manjia.xmpp.XMPPConnectionManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import shopserver.ShopState;
import shopserver.XmppAccounts;

/**
 * J46–J49, J53–J55: customer-service chat and system messages through the app and the local prosody.
 * The other side (cs1000001, system, another agent) is a plain Smack client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Phone phone = new Phone();
    /**
     * The shop server's state, shared with the server; every read or change in these tests holds
     * its lock.
     */
    private final ShopState st = phone.server.getState();
    /**
     * Every peer connection is recorded so tearDown can disconnect it after the phone is closed.
     */
    private final List<XMPPTCPConnection> peers = new CopyOnWriteArrayList<>();
    /**
     * Listener threads of the peer connections add bodies while the test thread streams over them,
     * hence a copy-on-write list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /** The user's chat account, new for each test so that no other session kicks it. */
    private final String jid = "ct" + Long.toString(System.nanoTime(), 36);
    /**
     * Chat thread ids join the user's jid and the other side with '#', as the design-thread lookup
     * further down also does.
     */
    private final String cs = jid + "#cs1000001";

    @After
    public void tearDown() {
        phone.close();
        for (XMPPTCPConnection p : peers) p.disconnect();
    }

    /** The seed user "empty" gets the chat account (registered on prosody when withAccount). */
    private void user(boolean withAccount) {
        // Sets the jid and its password on the seed user under the state lock, so the app gets
        // them at login.
        synchronized (st) {
            st.user("empty").jid = jid;
            st.user("empty").of_password = "pw" + jid;
        }
        // Because of the short-circuit, registration is only attempted with an account, and the
        // test fails if it returns false.
        assertTrue(!withAccount || XmppAccounts.create(jid, "pw" + jid));
    }

    private XMPPTCPConnection peer(String user, String password, String resource) throws Exception {
        // Removes DIGEST-MD5 from Smack's choices, so the login negotiates a different mechanism.
        SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("localhost").setPort(5222).setServiceName("localhost")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(user, password).setResource(resource).build());
        // The listener is added before connect, so messages the server delivers right at login are
        // captured; only Message stanzas with a body are kept.
        c.addAsyncPacketListener(s -> received.add(((Message) s).getBody()),
                s -> s instanceof Message && ((Message) s).getBody() != null);
        // Recorded before connecting, so tearDown still disconnects the connection if connect or
        // login throws.
        peers.add(c);
        c.connect();
        c.login();
        return c;
    }

    /** Bodies the agents got from this test's user (other runs may share the agent's account). */
    private Stream<String> mine() {
        // Agents' accounts may also get messages from other runs, so bodies are matched on this
        // test's fromUserId inside the JSON.
        return received.stream().filter(b -> b.contains("\"fromUserId\":\"" + jid + "\""));
    }

    private XMPPTCPConnection peer(String user) throws Exception {
        // Test accounts use their name as the password, and a nanoTime resource keeps each
        // connection's session separate.
        return peer(user, user, "peer" + System.nanoTime());
    }

    private void send(XMPPTCPConnection from, String subject, int messageType, String text, String more) throws Exception {
        // Messages go to the user's bare address on localhost as chat type; the subject is null
        // for agent messages and names the kind for system ones.
        Message m = new Message(jid + "@localhost", Message.Type.chat);
        m.setSubject(subject);
        // The JSON is built by concatenation: text goes inside the messageBody quotes and more is
        // appended raw, so send(agent, null, 1, "x", ",\"businessType\":4") gives
        // {"messageType":1,"messageBody":"x","businessType":4}.
        m.setBody("{\"messageType\":" + messageType + ",\"messageBody\":\"" + text + "\"" + more + "}");
        from.sendPacket(m);
    }

    /** The user starts the app (splash, login); the main screen connects to the chat server. */
    private void login(boolean waitForChat) {
        phone.launch(SplashActivity.class);
        phone.waitFor(LoginActivity.class);
        phone.type(R.id.et_user_id, "empty");
        phone.type(R.id.et_password, "123456");
        phone.click(R.id.btn_login);
        phone.waitFor(MainActivity.class);
        // Waiting is optional because some tests have no chat account or do not need the chat
        // connection.
        if (waitForChat) phone.waitUntil("the chat login", () -> BaseApplication.getInstance().isXmppLogin());
    }

    private List<ChatMessage> messages() {
        return ChatMessage.getChatMessages(cs);
    }

    private SwipeLayout serviceRow() {
        phone.click(R.id.rl_tab_bar_item4);
        return (SwipeLayout) phone.top().findViewById(R.id.user_center_service_item);
    }

    private ServiceChatActivity openServiceChat() {
        // The swipe row's surface view carries the click that opens the chat screen.
        serviceRow().getSurfaceView().performClick();
        return phone.waitFor(ServiceChatActivity.class);
    }

    /** The message input box: 0 picture button, 1 text, 2 send button. */
    private View box(int child) {
        // Indexes the input widget's children directly, so it relies on their order.
        return ((ViewGroup) phone.top().findViewById(R.id.mib_chat)).getChildAt(child);
    }

    private static File picture(String name) throws Exception {
        // Copies an image into the app's cache dir, replacing any earlier copy, so the app can
        // read it as a local file.
        File picture = new File(Phone.app().getCacheDir(), name);
        Files.copy(Paths.get("stubs/server/static/ad.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return picture;
    }

    private void tap(ListView list, int position) {
        // Turns the adapter position into a visible child index and steps so the click's handling
        // runs.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        phone.step();
    }

    /** The unread counts MainActivity put on the launcher badge, oldest first. */
    private static List<Integer> badges() {
        List<Integer> counts = new ArrayList<>();
        // a copy: the chat service's thread adds broadcasts meanwhile
        for (Intent i : shadowOf(Phone.app()).getBroadcastIntents().toArray(new Intent[0])) {
            // Only badge updates are kept; a missing count reads as -1.
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) counts.add(i.getIntExtra("badge_count", -1));
        }
        return counts;
    }

    /** A message arrives and the badge follows (only then is the next one sent). */
    private void arrives(XMPPTCPConnection from, int messageType, String text, String more, int badge) throws Exception {
        // Counting broadcasts first lets the wait see a new one even when its value equals the
        // last badge.
        int before = badges().size();
        send(from, null, messageType, text, more);
        // Waiting for the badge before returning keeps the messages in order, so each count can be
        // checked against its own message.
        phone.waitUntil("the badge", () -> badges().size() > before);
        assertEquals(badge, (int) badges().get(badges().size() - 1));
    }

    private static String shown(Notification n) {
        // Shows the notification text and the simple class name its intent opens; the regex strips
        // up to the last dot, so com.fenvetro.manjia.ui.MainActivity becomes MainActivity.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT) + " → " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void serviceChatShowsHistoryAndLiveMessagesAndSendsTextAndPicture() throws Exception {
        user(true);
        XMPPTCPConnection agent = peer("cs1000001");
        // Sent before the user logs in, so the server holds it and delivers it when the app's chat
        // session logs in.
        send(agent, null, 1, "离线时的留言", ",\"businessType\":4");
        login(true);
        // The app's own connection negotiates a secure link, unlike the test peers, which disable
        // security.
        assertTrue(XMPPConnectionManager.getInstance().getConnection().isSecureConnection());
        // The message sent while away raises the badge to 1 and leaves the service thread with one
        // unread message.
        phone.waitUntil("the message sent while away", () -> badges().contains(1));
        assertEquals(1, ChatThread.getChatThreadByThreadId(cs).getUnreadCount());

        ServiceChatActivity chat = openServiceChat();
        assertTrue(phone.texts().containsAll(List.of("在线客服", "离线时的留言")));
        // Opening the chat marks the thread as read.
        assertEquals(0, ChatThread.getChatThreadByThreadId(cs).getUnreadCount());

        ((EditText) box(1)).setText("你好，我想咨询");
        box(2).performClick();
        phone.waitUntil("the agent gets the text", () -> mine().anyMatch(b -> b.contains("\"messageBody\":\"你好，我想咨询\"")));
        // The sent text is the second stored message; state 1 means it was delivered.
        phone.waitUntil("sent", () -> messages().get(1).getState() == 1);
        assertTrue(messages().get(1).isSend());

        File picture = picture("gallery.png");
        // The picture button opens the picker; its pick-photo button starts an intent that Phone
        // keeps in otherIntents, and the test answers it with the copied file's URI as a gallery
        // would.
        box(0).performClick();
        Activity pick = phone.waitFor(SelectPicActivity.class);
        phone.click(R.id.btn_pick_photo);
        shadowOf(pick).receiveResult(phone.otherIntents.remove(0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        phone.waitUntil("the agent gets the picture", () -> mine().anyMatch(b -> b.contains("\"messageType\":2")));
        // A picture message's body is the URL of the upload, and the part from "uploads/" onward
        // must be a key in the server's uploads.
        String url = mine().filter(b -> b.contains("\"messageType\":2")).map(b -> GsonUtils.fromJson(b, MessageBody.class).getMessageBody()).findFirst().get();
        synchronized (st) {
            assertTrue(st.uploads.containsKey(url.substring(url.indexOf("uploads/"))));
        }
        phone.waitUntil("picture sent", () -> messages().get(2).getState() == 1);

        // 带distribute扩展（如其自身所写）的回复
        Message reply = new Message(jid + "@localhost", Message.Type.chat);
        reply.setBody("{\"messageType\":1,\"messageBody\":\"您好，请讲\",\"businessType\":4}");
        // The distribute extension names the sending agent and the user, and the reply must still
        // show live in the open chat.
        reply.addExtension(new DistributeExtension("cs1000001", jid, "true"));
        agent.sendPacket(reply);
        phone.waitUntil("the live reply shown", () -> phone.texts().contains("您好，请讲"));
        assertFalse(messages().get(3).isSend());
        // While the chat is open, a live reply leaves the thread with no unread messages, and no
        // message is left marked as sending.
        assertEquals(0, ChatThread.getChatThreadByThreadId(cs).getUnreadCount());
        assertFalse(phone.texts().contains("发送中"));
        // The agent sends back the uploaded picture URL, which the chat shows as a picture in its
        // last row.
        send(agent, null, 2, url, ",\"businessType\":4");
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        phone.waitUntil("the agent's picture shown", () -> messages().size() == 5
                && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.iv_picture).getVisibility() == View.VISIBLE);
        // A picture as the thread's last message is shown by the fixed picture placeholder text,
        // not its URL.
        assertEquals("[图片]", ChatThread.getChatThreadByThreadId(cs).getLastMessage());
    }

    @Test
    public void clearingTheServiceRowDeletesTheHistory() throws Exception {
        user(true);
        // A message waiting on the server raises the badge at login even without waiting for the
        // chat connection first.
        send(peer("cs1000001"), null, 1, "请问还在吗", ",\"businessType\":4");
        login(false);
        phone.waitUntil("the message", () -> badges().contains(1));
        SwipeLayout row = serviceRow();
        // Dragging left by half the row's width opens the swipe row to show its clear button.
        phone.drag(row, -row.getWidth() / 2f, 0);
        row.findViewById(R.id.tv_clear).performClick();
        assertEquals("聊天记录清除成功", ShadowToast.getTextOfLatestToast());
        // Clearing deletes the stored messages and resets the thread's last message and unread
        // count.
        assertEquals(0, messages().size());
        assertNull(ChatThread.getChatThreadByThreadId(cs).getLastMessage());
        assertEquals(0, ChatThread.getChatThreadByThreadId(cs).getUnreadCount());
        openServiceChat();
        assertFalse(phone.texts().contains("请问还在吗"));
    }

    @Test
    public void systemMessagesAreListedByTabMarkedReadAndDeletable() throws Exception {
        user(true);
        // Ten older system notices of type 99 are stored already read, so the red dot stays hidden
        // at first.
        for (int i = 1; i <= 10; i++) {
            SystemMessage old = new SystemMessage("通知", "{\"messageType\":99,\"messageBody\":\"旧通知" + i + "\"}", 99, new Date(), SystemMessage.READ);
            old.setLoginUserJid(jid);
            old.save();
        }
        XMPPTCPConnection system = peer("system");
        login(true);
        // The service row lives on the fourth tab, so the red dot is found from that page's root
        // view.
        View dot = serviceRow().getRootView().findViewById(R.id.tv_hasnew);
        assertEquals(View.GONE, dot.getVisibility());
        send(system, "通知", 99, "系统维护通知", "");
        phone.waitUntil("the red dot", () -> dot.getVisibility() == View.VISIBLE);

        // Opening the news page marks every system message read, and its first tab shows the empty
        // layout because no type-98 message is stored yet.
        phone.click(R.id.rl_news);
        phone.waitFor(SecondActivity.class);
        assertEquals(0, SystemMessage.getUnreadMessageCount(jid));
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.ll_empty).getVisibility());
        // A type-98 message arriving while the page is open is added live to the first tab and
        // hides the empty layout.
        send(system, "订单", 98, "您的订单已发货", "");
        phone.waitUntil("the live message on the first tab", () -> phone.texts().contains("您的订单已发货"));
        assertEquals(View.GONE, phone.top().findViewById(R.id.ll_empty).getVisibility());

        // 第二个标签：每页10条，上拉加载更早的
        phone.click(R.id.tv_system);
        PullToRefreshSwipeListView pull = (PullToRefreshSwipeListView) phone.top().findViewById(R.id.lv_system_message);
        ListView list = pull.getRefreshableView();
        // The second tab lists type-99 messages ten at a time: the new notice and the nine newest
        // of the ten old ones, without the type-98 message.
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(phone.texts().contains("系统维护通知"));
        assertFalse(phone.texts().contains("您的订单已发货"));
        // Selecting the tenth row and stepping puts the list at its end, so the drag is a pull-up
        // that loads the eleventh, oldest notice.
        list.setSelection(9);
        phone.step();
        phone.drag(pull, 0, -300);
        phone.waitUntil("the older page", () -> list.getAdapter().getCount() == 11);

        // 左滑中间的一行，删除
        int position = list.pointToPosition(list.getWidth() / 2, list.getHeight() / 2);
        // The row at the list's centre is picked, and its text is kept to check that it
        // disappears.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        String text = ((TextView) row.findViewById(R.id.tv_message_content)).getText().toString();
        // A left swipe across the list opens that row's delete button.
        phone.drag(list, -list.getWidth() / 2f, 0);
        row.findViewById(R.id.tv_delete).performClick();
        phone.step();
        // Deleting removes the row from the list and from storage: 11 − 1 = 10 type-99 messages
        // remain.
        assertEquals(10, list.getAdapter().getCount());
        assertFalse(phone.texts().contains(text));
        assertEquals(10, SystemMessage.getNewestSystemMessages(jid, null, 99, null).size());

        phone.top().onBackPressed();
        phone.waitFor(MainActivity.class);
        // Back on the main screen all messages are read, so the red dot is gone.
        assertEquals(View.GONE, phone.top().findViewById(R.id.tv_hasnew).getVisibility());
    }

    @Test
    public void inTheBackgroundMessagesAndASecondLoginPostNotifications() throws Exception {
        user(true);
        XMPPTCPConnection agent = peer("cs1000001");
        XMPPTCPConnection system = peer("system");
        login(true);
        // 振动模式（Robolectric中没有可播放的通知音）
        ((android.media.AudioManager) Phone.app().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_VIBRATE);
        // With the app in the background, new messages post notifications: id 3000 for chat and
        // 3002 for system messages.
        phone.home();
        NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);

        send(agent, null, 1, "您的预约已确认", ",\"businessType\":4");
        // The notification opens MainActivity with the message text.
        phone.waitUntil("the chat notification", () -> shadowOf(nm).getNotification(3000) != null);
        assertEquals("您的预约已确认 → MainActivity", shown(shadowOf(nm).getNotification(3000)));
        send(system, "通知", 99, "系统维护通知", "");
        phone.waitUntil("the system notification", () -> shadowOf(nm).getNotification(3002) != null);
        assertEquals("系统维护通知 → MainActivity", shown(shadowOf(nm).getNotification(3002)));
        // the earlier notification still opens the app
        assertFalse(shadowOf(shadowOf(nm).getNotification(3000).contentIntent).isCanceled());
        // Two unread messages make the launcher badge 2.
        phone.waitUntil("the badge", () -> badges().contains(2));

        // Logging in as the user with the app's own resource makes the server end the app's
        // session, which posts notification 3003 leading to the login screen and sets the conflict
        // flag.
        peer(jid, "pw" + jid, "fmjshop");
        phone.waitUntil("the relogin notification", () -> shadowOf(nm).getNotification(3003) != null);
        assertEquals("您的帐号在别处登陆了，如果不是您本人操作，请联系客服 → LoginActivity", shown(shadowOf(nm).getNotification(3003)));
        assertTrue(BaseApplication.getInstance().isConfilt());
        // Brings the app back to the foreground before the test ends.
        phone.reopen();
    }

    @Test
    public void aSecondLoginElsewhereAsksToLogInAgain() throws Exception {
        user(true);
        login(true);
        peer(jid, "pw" + jid, "fmjshop");
        // In the foreground the same conflict shows a dialog tagged "relogin" and drops the chat
        // login.
        phone.waitUntil("the relogin dialog", () -> phone.top().getFragmentManager().findFragmentByTag("relogin") != null);
        Dialog dialog = ((DialogFragment) phone.top().getFragmentManager().findFragmentByTag("relogin")).getDialog();
        assertEquals("您的帐号在别处登陆了，如果不是您本人操作，请联系客服", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertFalse(BaseApplication.getInstance().isXmppLogin());
        // Its right button leads to the login screen and clears the stored token.
        dialog.findViewById(R.id.tv_right).performClick();
        phone.waitFor(LoginActivity.class);
        assertEquals("", LibraryConst.userInfo.getToken());
        // 重新登录后聊天重新连接（把另一处的会话挤下线）
        phone.type(R.id.et_user_id, "empty");
        phone.type(R.id.et_password, "123456");
        phone.click(R.id.btn_login);
        phone.waitFor(MainActivity.class);
        // Logging in again reconnects the chat, pushing the other session off, and clears the
        // conflict flag.
        phone.waitUntil("the chat login", () -> BaseApplication.getInstance().isXmppLogin());
        assertFalse(BaseApplication.getInstance().isConfilt());
    }

    @Test
    public void withoutTheChatServerTheServiceRowOnlyTells() {
        // No account is registered, so the app's chat login cannot succeed.
        user(false);
        login(false);
        serviceRow().getSurfaceView().performClick();
        // Tapping the service row then only shows a toast and stays on the main screen.
        phone.waitUntil("the tip", () -> "没有正常连接聊天服务器，请稍后".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void unsentMessagesFailAtLoginAndATapResendsThem() throws Exception {
        user(true);
        peer("cs1000001");
        // 上次退出时还在发送的两条：文字（状态0）和待上传的图片（状态3）
        for (int state : new int[]{0, 3}) {
            // Builds two outgoing messages left from an earlier run: text in state 0 and a picture
            // waiting for upload in state 3 with a local file and an empty body.
            MessageBody body = new MessageBody();
            body.setMessageType(state == 0 ? 1 : 2);
            body.setMessageBody(state == 0 ? "上次没发出去" : "");
            body.setBusinessType(4);
            body.setFromUserId(jid);
            ChatMessage m = new ChatMessage();
            m.setThreadId(cs);
            m.setFromJID(jid);
            m.setToJID("cs1000001");
            m.setSend(true);
            m.setState(state);
            m.setType(body.getMessageType());
            m.setLocalFilePath(state == 3 ? picture("left.png").getPath() : null);
            m.setMessageBody(body);
            m.save();
        }
        // At login, unsent messages are marked failed: state 0 becomes 2 and state 3 becomes 4,
        // and both rows show the resend prompt.
        login(true);
        assertEquals(2, messages().get(0).getState());
        assertEquals(4, messages().get(1).getState());
        ListView list = (ListView) openServiceChat().findViewById(R.id.lv_chat);
        assertEquals(2, phone.texts().stream().filter("发送失败，点击重发"::equals).count());

        // Tapping the failed text resends it until the agent gets it and it reaches state 1.
        tap(list, 0);
        phone.waitUntil("the agent gets it", () -> mine().anyMatch(b -> b.contains("上次没发出去")));
        phone.waitUntil("sent", () -> messages().get(0).getState() == 1);

        // 上传被拒（登录过期）：仍为失败；再点一次，上传后发出
        String token = LibraryConst.userInfo.getToken();
        synchronized (st) {
            // Removing the token makes the server refuse the picture upload, so the resend fails
            // again with state 4 and nothing stored in uploads.
            st.tokens.remove(token);
        }
        tap(list, 1);
        phone.waitUntil("failed again", () -> messages().get(1).getState() == 4 && phone.texts().contains("发送失败，点击重发"));
        synchronized (st) {
            assertTrue(st.uploads.isEmpty());
            // Restores the token for the user's id, so the next tap uploads the picture and sends
            // it.
            st.tokens.put(token, st.user("empty").user_id);
        }
        tap(list, 1);
        phone.waitUntil("the agent gets the picture", () -> mine().anyMatch(b -> b.contains("\"messageType\":2")));
        phone.waitUntil("sent", () -> messages().get(1).getState() == 1);
        phone.waitUntil("no failure shown", () -> !phone.texts().contains("发送失败，点击重发"));
    }

    @Test
    public void unreadCountsFollowTheKindOfMessage() throws Exception {
        user(true);
        String other = "ag" + jid;
        // A second agent account, with its name as password, for messages from an agent other than
        // cs1000001.
        assertTrue(XmppAccounts.create(other, other));
        XMPPTCPConnection agent = peer("cs1000001");
        XMPPTCPConnection otherAgent = peer(other);
        XMPPTCPConnection system = peer("system");
        login(true);

        // Each arrival waits for its badge: a text gives 1, and a type-23 end-of-consultation
        // message adds no unread, so the badge stays 1.
        arrives(agent, 1, "第一条", ",\"businessType\":4", 1);
        arrives(agent, 23, "本次咨询已结束", ",\"businessType\":4", 1);
        // 别的客服发来的客服消息也归入客服会话；其它业务的消息有自己的会话
        arrives(otherAgent, 1, "我是另一位客服", ",\"businessType\":4", 2);
        // Another agent's service message joins the service thread (badge 2); a businessType-1
        // message opens its own thread with the sender's name (badge 3).
        arrives(otherAgent, 1, "装修方案", ",\"businessType\":1,\"fromUserName\":\"设计师\"", 3);
        // 系统的自动回复记入params.fromUserJid的会话，计入未读
        arrives(system, 15, "客服稍后回复您", ",\"params\":{\"fromUserJid\":\"cs1000001\",\"fromUserName\":\"在线客服\",\"businessType\":4}", 4);
        // The system's type-15 reply is filed under params.fromUserJid and counts as unread (badge
        // 4), so the service thread holds four messages.
        assertEquals(4, messages().size());
        // Three of those four are unread, because the end-of-consultation message is not counted.
        assertEquals(3, ChatThread.getChatThreadByThreadId(cs).getUnreadCount());
        // The design message's thread id joins the jid and the second agent's account with '#',
        // and it has one unread message.
        ChatThread design = ChatThread.getChatThreadByThreadId(jid + "#" + other);
        assertEquals(1, design.getUnreadCount());
        assertEquals("设计师", design.getToUserName());
        // The service thread comes first in the user's thread list.
        assertEquals(cs, ChatThread.getChatThreads(jid).get(0).getThreadId());
    }
}
