/*
 * Static helper around a single shared Smack connection held in a static field, along with a
 * static chat manager and reconnect listener. initConnection builds the connection once against
 * fixed host constants. login connects and authenticates, then reports the result to an Android
 * Handler. initChatManager registers a chat listener, and sendMessage sends text in a chat keyed
 * by thread id, reporting failures to a Handler as what -1. disConnect closes the connection and
 * clears it so the next call builds a fresh one; changeStatus needs a connection created first.
 */
package com.fenvetro.manjia.xmpp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvetro.manjia.BuildConfig;
import com.fenvetro.manjia.chat.listener.ReConnectionListener;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jxmpp.util.XmppStringUtils;

/**
 * @描述: xmpp协议帮助类。
 */
public class XMPPUtils {
    private static final String TAG = "ConnectionManager";
    public static final String XMPP_HOST = "203.0.113.10";
    /**
     * Used as the service domain in the configuration and to complete bare user names in
     * sendMessage.
     */
    public static final String XMPP_HOST_NAME = "im.example";
    public static final int XMPP_PORT = 5222;

    public static final String SERVICE_NAME = "fmjshop";

    /**
     * Null until initConnection runs, and null again after disConnect.
     */
    private static XMPPTCPConnection connection;
    private static ChatManager chatManager = null;
    /**
     * Created only by a login call that finds no connection; disConnect detaches it.
     */
    private static ReConnectionListener connectionListener;

    static {
        // Loading the class by name runs its static initialization before any connection is built.
        try {
            // 加载reconnect类
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the connection on first use but does not connect or log in.
     */
    public static XMPPTCPConnection getInstance(String userName, String password) {
        if (connection == null) {
            initConnection(userName, password);
        }
        return connection;
    }

    /**
     * Does nothing while a connection exists, so new credentials only take effect after
     * disConnect.
     */
    public static XMPPTCPConnection initConnection(String userName, String password) {
        if (connection == null) {
            XMPPTCPConnectionConfiguration.Builder configBuilder = XMPPTCPConnectionConfiguration.builder();
            // A static call, so the blacklist applies to every Smack connection in the process.
            SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");

            configBuilder.setHost(XMPP_HOST);
            configBuilder.setPort(XMPP_PORT);

            configBuilder.setUsernameAndPassword(userName, password);
            configBuilder.setResource(SERVICE_NAME);
            configBuilder.setServiceName(XMPP_HOST_NAME);

            // Presence is not sent on login; changeStatus sends it.
            configBuilder.setSendPresence(false);
            // 调试器会输出登录凭据，仅在调试版本开启
            if (BuildConfig.DEBUG) {
                configBuilder.setDebuggerEnabled(true);
            }

            configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);

            // A static default that applies to receipt managers of connections created afterwards.
            DeliveryReceiptManager.setDefaultAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);

            connection = new XMPPTCPConnection(configBuilder.build());
            connection.addAsyncPacketListener(new PacketListener() {
                @Override
                public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                    Ping pingIQ = (Ping) packet;
                    // 回复Pong包
                    IQ pongIQ = Ping.createResultIQ(pingIQ);
                    connection.sendPacket(pongIQ);
                }
            }, new PacketFilter() {
                @Override
                public boolean accept(Stanza packet) {
                    return packet instanceof Ping;
                }
            });
        }

        return connection;

    }

    /**
     * 登录
     *
     * @param userName 帐号
     * @param password 密码
     */
    public static void login(String userName, String password, Handler handler) {
        // Sent exactly once, in finally, carrying a success or failure code in what.
        Message m = handler.obtainMessage();
        try {
            if (connection == null) {
                initConnection(userName, password);
                // Attached only when this call creates the connection; a connection built earlier
                // by getInstance or initChatManager gets no listener here.
                connectionListener = new ReConnectionListener(userName,
                        password, handler);
                connection.addConnectionListener(connectionListener);
            }
            if (!connection.isConnected()) {
                connection.connect();
            }
            if (!connection.isAuthenticated()) {
                connection.login();
            }
            m.what = ChatService.XMPP_CONN_MSG_SUCCESS;
            // Set only after a successful login; it is a static default for rosters.
            Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);

        } catch (SocketTimeoutException e) {
            m.what = ChatService.XMPP_CONN_MSG_FAILED;
            Log.e(TAG, "SocketTimeoutException", e);
        } catch (SmackException.ConnectionException e) {
            m.what = ChatService.XMPP_CONN_MSG_FAILED;
            Log.e(TAG, "连接异常", e);
        } catch (SmackException e) {
            m.what = ChatService.XMPP_CONN_MSG_FAILED;
            Log.e(TAG, "SmackException", e);
        } catch (IOException e) {
            m.what = ChatService.XMPP_CONN_MSG_FAILED;
            Log.e(TAG, "IOException", e);
        } catch (XMPPException e) {
            m.what = ChatService.XMPP_CONN_MSG_FAILED;
            Log.e(TAG, "XMPPException", e);
        } finally {
            m.sendToTarget();
        }
    }

    /**
     * The connection must already exist; NotConnectedException is a SmackException and is only
     * logged.
     */
    public static void changeStatus(Presence.Type pt, String status) {
        try {
            Presence presence = new Presence(pt);
            presence.setStatus(status);
            connection.sendPacket(presence);
        } catch (SmackException e) {
            Log.e(TAG, "SmackException", e);
        }
    }

    /**
     * Connects but does not log in, then adds the listener to the chat manager of the shared
     * connection.
     */
    public static void initChatManager(String userName, String password, ChatManagerListener chatManagerListener) {
        try {
            if (connection == null) {
                initConnection(userName, password);
            }
            if (!connection.isConnected()) {
                connection.connect();
            }
            chatManager = ChatManager.getInstanceFor(connection);
            chatManager.addChatListener(chatManagerListener);

        } catch (SmackException e) {
            Log.e(TAG, "SmackException", e);
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        } catch (XMPPException e) {
            Log.e(TAG, "XMPPException", e);
        }
    }

    /**
     * 断开连接
     */
    public static void disConnect() {
        // The listener is removed before the close so it does not receive the close event;
        // clearing the field lets the next initConnection build a new connection.
        if (connection != null) {
            connection.removeConnectionListener(connectionListener);
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * 发消息
     *
     * @param toUser
     * @param body
     */
    public static void sendMessage(String toUser, String threadId, String body, final Handler handler) {
        final String toJid = XmppStringUtils.completeJidFrom(toUser, XMPP_HOST_NAME);
        // An android.os.Message sent with what -1 on each failure; nothing is sent on success.
        Message m1 = new Message();
        if (connection == null) {
            m1.what = -1;
            handler.sendMessage(m1);
            return;
        }
        // Connects and logs in only when not connected; a connection that is connected but not
        // authenticated goes on to send without logging in.
        if (!connection.isConnected()) {
            try {
                connection.connect();
                connection.login();
            } catch (XMPPException e) {
                m1.what = -1;
                handler.sendMessage(m1);
                Log.e(TAG, "XMPPException", e);
                return;
            } catch (SmackException e) {
                m1.what = -1;
                handler.sendMessage(m1);
                Log.e(TAG, "SmackException", e);
                return;
            } catch (IOException e) {
                m1.what = -1;
                handler.sendMessage(m1);
                Log.e(TAG, "IOException", e);
                return;
            }
        }
        chatManager = ChatManager.getInstanceFor(connection);
        // Reuses an open chat for this thread id and creates one only when none exists.
        Chat chat = chatManager.getThreadChat(threadId);
        if (chat == null) {
            // The empty listener ignores incoming messages for this chat.
            chat = chatManager.createChat(toJid, threadId, new ChatMessageListener() {
                @Override
                public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message msg) {
                }
            });
        }
        try {
            org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
            message.setType(org.jivesoftware.smack.packet.Message.Type.chat);
            message.setBody(body);
            // Sends the body string; Chat builds the outgoing message with this chat's thread and
            // recipient.
            chat.sendMessage(body);
        } catch (SmackException.NotConnectedException e) {
            // Only NotConnectedException is reported to the handler.
            m1.what = -1;
            handler.sendMessage(m1);
            Log.d(TAG, "NotConnectedException = ", e);
        }
    }

}
