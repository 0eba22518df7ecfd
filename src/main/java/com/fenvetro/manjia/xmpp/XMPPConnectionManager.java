/*
 * Keeps one Smack TCP connection to the chat server in a lazily created singleton. initConnection
 * builds the configuration, listeners and a relogin runnable; login or reconnect then runs that
 * runnable on a background thread, which connects and logs in with growing delays until the
 * connection is authenticated or the shared done flag is set. The done flag is the stop signal for
 * that loop, and the login listener, loginInternal, disconnect and reconnect all write it.
 * sendMessage sends a locally stored ChatMessage through a chat keyed by thread id.
 * getOfflineMessageList pulls offline messages, stores the system ones in one ActiveAndroid
 * transaction and returns the rest. initConnection must run before login, reconnect or
 * sendMessage, because they use the connection it creates.
 */
package com.fenvetro.manjia.xmpp;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.fenvetro.manjia.BaseApplication;
import com.fenvetro.manjia.BuildConfig;
import com.fenvetro.manjia.chat.model.ChatMessage;
import com.fenvetro.manjia.chat.model.MessageBody;
import com.fenvetro.manjia.chat.model.SystemMessage;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.Async;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jxmpp.util.XmppStringUtils;

// Xmpp连接管理
public class XMPPConnectionManager {

    /**
     * Created on the first getInstance call and returned unchanged after that.
     */
    private static XMPPConnectionManager instance = null;

    public static XMPPConnectionManager getInstance() {
        if (instance == null) {
            instance = new XMPPConnectionManager();
        }
        return instance;
    }

    private static final String TAG = "XMPPConnectionManager";
    // 聊天服务器地址IP
    public static final String XMPP_HOST = System.getProperty("manjia.xmpp.host", "localhost");
    // 服务名称
    public static final String XMPP_HOST_NAME = System.getProperty("manjia.xmpp.host", "localhost");
    // TCP端口
    public static final int XMPP_PORT = 5222;

    /**
     * Used as the login resource, the part after the slash in this client's full JID.
     */
    public static final String SERVICE_NAME = "fmjshop";

    /**
     * Set by initConnection and cleared by logout; login and loginInternal throw
     * NullPointerException while it is null.
     */
    private XMPPTCPConnection connection = null;
    /**
     * The two listeners and the credentials below are kept so allowChat can rebuild the connection
     * with the same arguments after logout.
     */
    private ConnectionListener connectionListener = null;
    private ChatManagerListener chatManagerListener = null;

    /**
     * Smack's automatic reconnection for the current connection. initConnection and getConnection
     * enable it, disconnect disables it, and logout drops it.
     */
    private ReconnectionManager reconnectionManager;

    /**
     * When true, the relogin loop stops at its next check. disconnect, a successful login, the
     * authenticated and closed-on-error callbacks and a missing connection set it true; reconnect
     * and the end of initConnection set it false.
     */
    private AtomicBoolean done = new AtomicBoolean(false);
    /**
     * nextInt(13) gives 0 to 12, so this lies in 2 to 14 and scales the longer retry delays in
     * timeDelay.
     */
    private final int randomBase = new Random().nextInt(13) + 2;

    /**
     * The thread Async.go started for the relogin loop; reconnect starts another only when this
     * one is null or finished.
     */
    private Thread reloginThread;
    /**
     * Used only as a Runnable: Async.go runs its run method on a new thread. Its attempts counter
     * therefore carries over across reconnect calls until initConnection creates a new one.
     */
    private Thread reloginRunnable;

    private String username;
    private String password;

    private XMPPConnectionManager() {
    }

    /**
     * The disconnect call at the top stops any running relogin loop and closes the previous
     * connection. This method does not connect; that happens when login or reconnect starts the
     * relogin thread.
     */
    public synchronized void initConnection(String username, String password, ConnectionListener connectionListener, ChatManagerListener chatManagerListener) {
        disconnect();
        Log.d(TAG, "初始化聊天服务器连接。");

        this.username = username;
        this.password = password;
        this.connectionListener = connectionListener;
        this.chatManagerListener = chatManagerListener;

        XMPPTCPConnectionConfiguration.Builder configBuilder = XMPPTCPConnectionConfiguration.builder();

        // 设置禁用某些验证方式
        SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");

        // 设置服务器地址和端口
        configBuilder.setHost(XMPP_HOST);
        configBuilder.setPort(XMPP_PORT);

        // Stored in the configuration so that the no-argument connection.login() in loginInternal
        // uses these credentials.
        configBuilder.setUsernameAndPassword(username, password);
        // 设置登录资源
        configBuilder.setResource(SERVICE_NAME);
        // The service domain; sendMessage completes recipient names with the same value.
        configBuilder.setServiceName(XMPP_HOST_NAME);

        // Login does not announce availability, so sendPresence has to send it explicitly.
        configBuilder.setSendPresence(false);

        // 开启调试模式
        if (BuildConfig.DEBUG) {
            configBuilder.setDebuggerEnabled(true);
        }

        // With SecurityMode.required the connection fails if the server does not offer TLS.
        configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);

        // 设置消息回执自动返回
        DeliveryReceiptManager.setDefaultAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);

        // 注册distribute扩展的解析器（ChatService按DistributeExtension取用）
        ProviderManager.addExtensionProvider(DistributeExtension.ELEMENT, DistributeExtension.NAMESPACE, new DistributeExtensionProvider());

        // A new connection object on every call; the relogin runnable and later calls use this
        // one.
        connection = new XMPPTCPConnection(configBuilder.build());

        // 添加Ping消息监听
        connection.addAsyncPacketListener(new PacketListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                // The filter below only accepts Ping stanzas, so this cast holds.
                Ping pingIQ = (Ping) packet;
                // 回复Pong包
                XMPPConnectionManager.this.connection.sendPacket(pingIQ.getPong());
            }
        }, new PacketFilter() {
            @Override
            public boolean accept(Stanza packet) {
                return packet instanceof Ping;
            }
        });

        // 添加连接侦听
        connection.addConnectionListener(connectionListener);
        // Sets done when authentication succeeds, so the relogin loop also ends when Smack's own
        // reconnection logs in.
        connection.addConnectionListener(loginConnectionListener);

        // 初始化重连管理器
        reconnectionManager = ReconnectionManager.getInstanceFor(connection);

        // 开启重连管理器
        reconnectionManager.enableAutomaticReconnection();

        // 重新登录线程
        reloginRunnable = new Thread() {
            // Counts timeDelay calls over the whole life of this runnable.
            private int attempts = 0;

            // Attempts 1 to 5 wait 1 second, attempts 6 to 13 wait 6 × randomBase, and later
            // attempts wait 30 × randomBase. With randomBase 4 that is five 1-second waits, then
            // eight 24-second waits, then 120 seconds each time.
            private int timeDelay() {
                attempts++;
                if (attempts > 13) {
                    return randomBase * 6 * 5;
                } else if (attempts > 5) {
                    return randomBase * 6;
                } else {
                    return 1;
                }
            }

            @Override
            public void run() {
                // Snapshot taken when run starts; the loop conditions test this snapshot, while
                // loginInternal reads the field.
                XMPPConnection conn = connection;
                if (conn == null) {
                    return;
                }

                // Runs until done is set or the snapshot is both connected and authenticated.
                while (isLoginPossible(conn)) {
                    int remainingSeconds = timeDelay();
                    // Counts down one second at a time, so a stop or a login during the wait ends
                    // the wait within about a second.
                    while (isLoginPossible(conn) && remainingSeconds > 0) {
                        try {
                            if (BuildConfig.DEBUG) {
                                Log.d(TAG, remainingSeconds + " 秒后，连接聊天服务器。");
                            }
                            sleep(1000);
                            remainingSeconds--;
                        } catch (InterruptedException e) {
                            // An interrupt only cuts the wait short; the outer loop checks again
                            // and may still attempt a login.
                            break;
                        }
                    }
                    try {
                        if (isLoginPossible(conn)) {
                            // Any exception is logged and the loop continues. A
                            // NullPointerException from loginInternal comes only after it has set
                            // done, so the loop then exits.
                            loginInternal();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                }
            }
        };
        // Reset last, because the disconnect call at the top set it to true.
        done.set(false);
    }

    private boolean isLoginPossible(XMPPConnection conn) {
        return !done.get() && conn != null && (!conn.isConnected() || !conn.isAuthenticated());
    }

    /**
     * Turns automatic reconnection back on if disconnect turned it off, so fetching the connection
     * restores it. Returns null after logout.
     */
    public XMPPConnection getConnection() {
        if (reconnectionManager != null && !reconnectionManager.isAutomaticReconnectEnabled()) {
            reconnectionManager.enableAutomaticReconnection();
        }
        return connection;
    }

    /**
     * Connects if needed, then logs in when connected but not authenticated. A failed connect is
     * logged and skips the login attempt; done becomes true only after a successful login.
     */
    private void loginInternal() {
        if (connection == null) {
            done.set(true);

            throw new NullPointerException("连接未初始化。");
        } else if (!connection.isConnected()) {
            // 建立连接
            try {
                connection.connect();
            } catch (Exception e) {
                Log.e(TAG, "聊天服务器连接失败。", e);
            }
        }
        if (connection.isConnected() && !connection.isAuthenticated()) {
            // The 300-second ping interval is set before each login attempt.
            PingManager.getInstanceFor(connection).setPingInterval(300);
            try {
                connection.login();
                done.set(true);
            } catch (Exception e) {
                Log.e(TAG, "聊天服务器登陆失败。", e);
            }
        }
    }

    /**
     * Returns at once; connecting and logging in happen on the relogin thread that reconnect
     * starts.
     */
    public synchronized void login() {
        if (connection == null) {
            done.set(true);

            throw new NullPointerException("连接未初始化。");
        }
        reconnect();
    }

    /**
     * True only when the connection exists, is connected and is authenticated.
     */
    private boolean isConnected() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    /**
     * Returns true only when authenticated. Otherwise it rebuilds a connection dropped by logout,
     * using the stored credentials, starts the relogin thread and returns false, so the caller has
     * to ask again later.
     */
    public boolean allowChat() {
        if (isConnected()) {
            return true;
        } else {
            if (connection == null) {
                initConnection(username, password, connectionListener, chatManagerListener);
            }
            reconnect();
        }
        return false;
    }

    /**
     * Clears done so the loop may run. If a relogin thread is still alive, repeated calls only
     * clear the flag. Needs a non-null connection for the thread name.
     */
    public synchronized void reconnect() {
        done.set(false);
        if (reloginThread == null || !reloginThread.isAlive()) {
            reloginThread = Async.go(reloginRunnable,
                    "Smack Connection Manager (" + connection.getConnectionCounter() + ")");
        }
    }

    /**
     * Sets done first so the relogin loop stops at its next check, and disables automatic
     * reconnection so Smack does not reopen the connection. The connection object is kept so login
     * or reconnect can reuse it.
     */
    public void disconnect() {
        Log.d(TAG, "聊天服务器连接断开。");

        done.set(true);

        if (reconnectionManager != null) {
            reconnectionManager.disableAutomaticReconnection();
        }
        if (connection != null && connection.isConnected()) {
            connection.disconnect();
        }
    }

    /**
     * Also drops the connection and the reconnection manager, so the next allowChat builds a fresh
     * connection.
     */
    public void logout() {
        disconnect();
        Log.d(TAG, "聊天服务器退出。");
        connection = null;
        reconnectionManager = null;
    }

    /**
     * 根据消息ID发送本地保存的聊天消息
     */
    public void sendMessage(Long messageId) throws SmackException.NotConnectedException {
        Log.d(TAG, "消息发送中 [ Message ID = " + messageId + "]");

        // A null id, or an id with no stored message, sends nothing and raises no error.
        if (messageId != null) {
            ChatMessage chatMessage = ChatMessage.getChatMessageById(messageId);
            if (chatMessage != null) {
                // Adds the service domain to a bare name, so "alice" becomes "alice@" followed by
                // XMPP_HOST_NAME.
                String toJid = XmppStringUtils.completeJidFrom(chatMessage.getToJID(), XMPP_HOST_NAME);
                XMPPConnection conn = getConnection();
                // Connects and logs in on the caller's thread if needed and may block there; when
                // it fails, the send below can throw NotConnectedException.
                loginInternal();
                ChatManager chatManager = ChatManager.getInstanceFor(conn);
                // Reuses the chat already open for this thread id and creates one only when none
                // exists.
                Chat chat = chatManager.getThreadChat(chatMessage.getThreadId());
                if (chat == null) {
                    chat = chatManager.createChat(toJid, chatMessage.getThreadId(), new ChatMessageListener() {
                        @Override
                        public void processMessage(Chat chat, Message message) {
                            if (message != null) {
                                Log.d(TAG, "thread = " + message.getThread() + ", type = " + message.getType() + ", body = " + message.getBody());
                                // 发送消息失败。
                                if (message.getType() == Message.Type.error) {
                                    // This callback runs on Smack's listener thread, so the
                                    // exception reaches that thread, not the caller of
                                    // sendMessage.
                                    throw new RuntimeException("消息发送失败。");
                                }
                            }
                        }
                    });
                }
                chat.sendMessage(chatMessage.getMessage());
            }
        }
    }

    /**
     * 向服务器发送用户在线提醒
     */
    public void sendPresence() {
        // 更新用户状态，由离线改为在线，表示用户已经连接到聊天服务器
        try {
            Presence presence = new Presence(Presence.Type.available);
            presence.setStatus("on line");
            // getConnection also re-enables automatic reconnection. A NotConnectedException is a
            // SmackException and is only logged here.
            getConnection().sendPacket(presence);
        } catch (SmackException e) {
            Log.e(TAG, "SmackException", e);
        }
    }

    /**
     * 获取离线消息列表
     */
    public List<Message> getOfflineMessageList(String curUser) {
        // Messages from the "system" sender are handled and stored locally; all other messages are
        // returned for the caller to process.
        Log.d(TAG, "Starting getOfflineMessageList");
        List<Message> offlineMessageList = new ArrayList<Message>();
        // Begun before any network call. endTransaction in finally rolls back the saves unless
        // setTransactionSuccessful was reached.
        ActiveAndroid.beginTransaction();
        try {
            XMPPConnection conn = getConnection();

            // 清除离线消息
            OfflineMessageManager offlineMessageManager = new OfflineMessageManager(conn);
            List<Message> messageList = offlineMessageManager.getMessages();
            // Limits each call to one system-message broadcast, however many system messages
            // arrive.
            boolean alreadySendBroadcast = false;
            if (messageList != null) {
                for (Message m : messageList) {
                    // Only messages whose sender local part is "system" are parsed as a JSON
                    // MessageBody.
                    String messageFrom = XmppStringUtils.parseLocalpart(m.getFrom());

                    if ("system".equals(messageFrom)) {
                        MessageBody messageBody = GsonUtils.fromJson(m.getBody(), MessageBody.class);
                        int messageType = messageBody.getMessageType();

                        // Account-invalid notices are broadcast but not stored, and only when this
                        // is not the first offline read.
                        if (14 == messageType) { // 账号失效
                            ChatService chatService = ChatService.getInstance();
                            if (null != chatService) {
                                if (!chatService.isFirstReadOfflineMessage()) {
                                    String messageTip = messageBody.getMessageBody();
                                    String telNo = messageBody.getParams().getTelNo();
                                    chatService.sendAccountInvalidBroadcast(messageTip, telNo);
                                }
                            }
                        } else if (15 == messageType) { // 自动回复
                            // 保存自动回复消息
                            String toUser = messageBody.getParams().getFromUserJid();
                            ChatMessageUtils.saveAutoReplyAsChatMessage(curUser, toUser, messageBody, m);
                        } else { // 系统消息
                            // 保存系统消息
                            SystemMessage systemMessage = ChatMessageUtils.saveSystemMessage(curUser, m);

                            ChatService chatService = ChatService.getInstance();
                            if (null != chatService && !alreadySendBroadcast) {
                                // The flag is set even when the app is in the background and
                                // nothing is broadcast, so later system messages in this call stay
                                // silent too.
                                if (false == chatService.isFirstReadOfflineMessage()) {
                                    if (!ApplicationUtils.isApplicationInBackground(BaseApplication.getInstance())) {
                                        chatService.sendSystemMessageBroadcast(systemMessage);
                                    }
                                    alreadySendBroadcast = true;
                                }
                            }
                        }
                    } else {
                        // Returned as received, without saving.
                        offlineMessageList.add(m);
                    }
                }
            }
            // Reached only if the loop finished without an exception; the server copies are
            // deleted and the local saves commit in the same pass.
            offlineMessageManager.deleteMessages();
            ActiveAndroid.setTransactionSuccessful();
        } catch (SmackException e) {
            Log.e(TAG, "SmackException", e);
        } catch (XMPPException e) {
            Log.e(TAG, "XMPPException", e);
        } finally {
            ActiveAndroid.endTransaction();
        }
        // After a Smack or XMPP error this holds whatever was collected before it, possibly
        // nothing, and the local saves are rolled back.
        return offlineMessageList;
    }




    /**
     * Stops the relogin loop on successful authentication and on an error close; after an error
     * close, recovery is left to the ReconnectionManager.
     */
    private final ConnectionListener loginConnectionListener = new AbstractConnectionListener() {
        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            done.set(true);
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            super.connectionClosedOnError(e);
            done.set(true);
        }
    };
}
