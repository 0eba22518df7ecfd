/*
 * Runs the XMPP chat side of the app as a bound Android service. onBind stores the account and
 * password from the intent extras, and the binder's initChatManager must be called afterward: it
 * marks leftover unsent messages as failed, sets up the connection with this class's two listeners
 * and logs in. Once authenticated, the connection listener registers the chat listener, replays
 * stored offline messages through saveMessage and then announces presence. Live chat messages from
 * the system user go to account-invalid, auto-reply or system-message broadcasts, and all others
 * go through saveMessage, which files the thread and message locally and sends ordered broadcasts.
 * Unbinding disconnects, and destroying the service logs out.
 */
package com.fenvetro.manjia.xmpp;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.BaseApplication;
import com.fenvetro.manjia.BuildConfig;
import com.fenvetro.manjia.cache.FileCacheManager;
import com.fenvetro.manjia.cache.FileListener;
import com.fenvetro.manjia.cache.ImageCacheManager;
import com.fenvetro.manjia.chat.model.ChatMessage;
import com.fenvetro.manjia.chat.model.ChatThread;
import com.fenvetro.manjia.chat.model.MessageBody;
import com.fenvetro.manjia.chat.model.SystemMessage;
import com.fenvetro.manjia.net.ImageResponseListener;
import com.fenvetro.manjia.task.TaskManager;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.RequestUtils;
import com.fenvetro.manjia.util.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.offline.packet.OfflineMessageInfo;
import org.jxmpp.util.XmppStringUtils;

/**
 * 聊天Service。
 */
public class ChatService extends Service {

    private static final String TAG = "ChatService";

    /**
     * 接收聊天消息的广播ACTION.
     */
    public static String RECEIVE_MESSAGE = "org.pyramids.xmpp.message.receive";
    //
    public static String RECEIVE_MESSAGE_FOR_CONSULT = "org.pyramids.xmpp.message.receive.for.consult";
    //
    public static String RECEIVE_MESSAGE_FOR_CHAT = "org.pyramids.xmpp.message.receive.for.chat";

    /**
     * 收到聊天消息的广播的优先级。
     */
    public static int RECEIVE_MESSAGE_UI_PRIORITY = 100;

    /**
     * 序列化后聊天信息的key.
     */
    public static final String RECEIVE_MESSAGE_NOTIFICATION_KEY = "chatMessageJson";

    /**
     * 消息编号.
     */
    public static final String RECEIVE_MESSAGE_NOTIFICATION_MESSAGE_ID = "message_id";

    /**
     * from.
     */
    public static final String RECEIVE_MESSAGE_JID = "jid";

    /**
     * 消息内容.
     */
    public static final String RECEIVE_MESSAGE_CONTENT = "message_body";

    /**
     * 账号失效的广播ACTION.
     */
    public static String ACCOUNT_INVALID_MESSAGE = "org.pyramids.xmpp.message.account.invliad";

    /**
     * 账号失效信息.
     */
    public static final String ACCOUNT_INVALID_MESSAGETIP = "accountInvalidMessageTip";

    /**
     * 账号失效时的电话号码.
     */
    public static final String ACCOUNT_INVALID_TELNO = "accountInvalidTelNo";

    /**
     * 顧問跟客戶聊天結束消息.
     */
    public static String CUSTOMER_SERVICE_FINISH_CHAT_MESSAGE = "org.pyramids.xmpp.message.customer.service.finish.chat";
    /**
     * 系统消息的广播ACTION.
     */
    public static String SYSTEM_MESSAGE = "org.pyramids.xmpp.message.system";

    /**
     * 账号重新登陆的广播ACTION.
     */
    public static String CONFILT_MESSAGE = "org.pyramids.xmpp.message.relogin";
    /**
     * 服务端重复登陆提示消息Title.
     */
    public static final String CONFILT_MESSAGE_TITLE = "提示";

    /**
     * 服务端重复登陆提示消息内容.
     */
    public static final String CONFILT_MESSAGE_CONTENT = "您的帐号在别处登陆了，如果不是您本人操作，请联系客服";

    /**
     * 收到重复登陆的广播的优先级。
     */
    public static final int CONFILT_MESSAGE_UI_PRIORITY = 100;

    /**
     * 序列化后系统消息的key.
     */
    public static final String SYSTEM_MESSAGE_NOTIFICATION_KEY = "systemMessageJson";

    /**
     * 系统消息用户名称.
     */
    public static final String SYSTEM_MESSAGE_USER = "system";

    /**
     * 系统消息的广播的优先级。
     */
    public static final int SYSTEM_MESSAGE_UI_PRIORITY = 100;

    /**
     * XMPP登陆成功消息.
     */
    public static final int XMPP_CONN_MSG_SUCCESS = 0;
    /**
     * XMPP登陆失败消息.
     */
    public static final int XMPP_CONN_MSG_FAILED = -1;
    /**
     * 重复登陆.
     */
    public static final int XMPP_CONN_MSG_CONFLT = -2;

    /**
     * Assigned only in the appName constructor; the no-argument constructor leaves it alone, so
     * getInstance returns null unless that constructor ran.
     */
    private static ChatService instance = null;

    public static ChatService getInstance() {
        return instance;
    }

    /**
     * Resets three broadcast action names to their declared defaults and registers this object as
     * the static instance; appName is never read.
     */
    public ChatService(String appName) {
        RECEIVE_MESSAGE = "org.pyramids.xmpp.message.receive";
        SYSTEM_MESSAGE = "org.pyramids.xmpp.message.system";
        CONFILT_MESSAGE = "org.pyramids.xmpp.message.relogin";
        instance = this;
    }

    public ChatService() {
    }

    /**
     * One binder is returned by every onBind call; it lets bound clients start init and reach the
     * service object itself.
     */
    private ChatBinder chatBinder = new ChatBinder();

    public class ChatBinder extends Binder {

        /**
         * Must run after onBind has stored the credentials, because init hands curUserJid and
         * password to the connection manager.
         */
        public void initChatManager() {
            init();
        }

        public void test(String msg) {
            Toast.makeText(getApplicationContext(), "service : " + msg, Toast.LENGTH_SHORT).show();
        }

        public ChatService getChatService() {
            return ChatService.this;
        }
    }

    /**
     * 当前登陆账号的jid.
     */
    private String curUserJid = "";

    /**
     * Filled from the bind intent together with curUserJid; both stay empty strings until onBind
     * runs.
     */
    private String password = "";

    /**
     * 是否第一次读取离线消息.
     */
    private boolean firstReadOfflineMessage = true;

    /**
     * Stays true until the first authenticated callback has replayed the offline messages, and
     * nothing sets it back to true.
     */
    public boolean isFirstReadOfflineMessage() {
        return firstReadOfflineMessage;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // getExtras returns null for an intent without extras, so binding expects an intent that
        // carries USER_PARAM and PASS_PARAM.
        Bundle b = intent.getExtras();
        curUserJid = b.getString(USER_PARAM);
        password = b.getString(PASS_PARAM);
        return chatBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        // The connection is dropped once the last client unbinds, so a client has to bind again
        // and call initChatManager to reconnect.
        XMPPConnectionManager.getInstance().disconnect();
        // Returning false means onRebind is not used, and later binds go through onBind again,
        // which reloads the credentials.
        return false;
    }

    /**
     * XMPP用户名.
     */
    public static final String USER_PARAM = "user";

    /**
     * XMPP密码.
     */
    public static final String PASS_PARAM = "password";

    /**
     * Looks up the distribute child by element name and namespace; the result is null when the
     * message has none, and the helpers below then treat it as a personal message.
     */
    private DistributeExtension getDistributeExtension(Message message) {
        return message.getExtension(DistributeExtension.ELEMENT, DistributeExtension.NAMESPACE);
    }

    // 取得发消息对象 toUserJid
    private String getToUserJid(Message message, DistributeExtension distributeExtension) {
        String toUserJid = "";
        // Unless a subclass overrides careForDistributeExtension to return true, this branch is
        // taken and the peer is the sender's localpart, e.g. "alice" from "alice@host/res".
        if (!careForDistributeExtension() || distributeExtension == null) {
            // 個人所屬消息
            toUserJid = XmppStringUtils.parseLocalpart(message.getFrom());
        } else { // "distribute"所屬消息
            // 自己发送出去的消息 =》 取得 distributeExtension 中的 to作为发消息对象 toUserJid
            if (distributeExtension.isSend()) {
                // For a copy of a message this account sent, the peer is the extension's to value,
                // not the sender.
                toUserJid = distributeExtension.getTo();
            }
            // 对方发送过来的消息
            else {
                toUserJid = XmppStringUtils.parseLocalpart(message.getFrom());
                // 如果from的localpart为空 则 发消息对象取完整的from
                if (StringUtils.isBlank(toUserJid)) {
                    // An empty or missing localpart, as with a bare domain sender, would leave no
                    // peer, so the whole from string is used instead.
                    toUserJid = message.getFrom();
                }
            }
        }
        return toUserJid;
    }

    // 判断是否为自己通过distribute发送出去的消息。
    private boolean isDistributeSend(DistributeExtension distributeExtension) {
        return careForDistributeExtension() && distributeExtension != null && distributeExtension.isSend();
    }

    /**
     * Hook for subclasses; in this class it turns the distribute extension off, so
     * isDistributeSend is false and getToUserJid always uses the sender.
     */
    protected boolean careForDistributeExtension() {
        return false;
    }

    /**
     * The order matters: unsent messages are flagged as failed before connecting, and the
     * listeners are handed to initConnection before login is requested, so the authenticated
     * callback below handles the login result.
     */
    void init() {
        Log.d(TAG, "init");

        // 重置本地消息未正常发送的消息到错误状态。
        List<ChatMessage> unsended = ChatMessage.getUnsendedMessages();
        // A null list and null entries are skipped; each remaining message is marked failed by its
        // id.
        if (unsended != null) {
            for (ChatMessage chatMessage : unsended) {
                if (chatMessage != null) {
                    ChatMessage.updateChatMessageSendFailure(chatMessage.getId());
                }
            }
        }
        XMPPConnectionManager.getInstance().initConnection(curUserJid, password, chatConnectionListener, chatManagerListener);

        XMPPConnectionManager.getInstance().login();
    }

    public void sendSystemMessageBroadcast(SystemMessage systemMessage) {
        Intent broadCastIntent = new Intent();
        // Receivers have to listen for the action string returned by makeAction, not the raw
        // constant.
        broadCastIntent.setAction(BaseApplication.getInstance().makeAction(SYSTEM_MESSAGE));
        Bundle bundle = new Bundle();
        Type type = new TypeToken<SystemMessage>() {
        }.getType();
        // The message travels as a Gson JSON string under SYSTEM_MESSAGE_NOTIFICATION_KEY, so
        // receivers parse it back into the same type.
        String data = GsonUtils.toJson(systemMessage, type);

        bundle.putString(SYSTEM_MESSAGE_NOTIFICATION_KEY, data);
        broadCastIntent.putExtras(bundle);

        // This is an ordered broadcast with no permission: receivers run one at a time by their
        // declared priority and can abort it.
        this.getApplicationContext().sendOrderedBroadcast(broadCastIntent, null);

    }

    /**
     * Sends the tip text and phone number as plain string extras, not JSON; it is called for
     * system messages of type 14.
     */
    public void sendAccountInvalidBroadcast(String messageTip, String telNo) {
        Intent broadCastIntent = new Intent();
        String action = BaseApplication.getInstance().makeAction(ACCOUNT_INVALID_MESSAGE);
        broadCastIntent.setAction(action);
        Bundle bundle = new Bundle();

        bundle.putString(ACCOUNT_INVALID_MESSAGETIP, messageTip);
        bundle.putString(ACCOUNT_INVALID_TELNO, telNo);
        broadCastIntent.putExtras(bundle);

        this.getApplicationContext().sendOrderedBroadcast(broadCastIntent, null);

    }

    /**
     * Carries only the end-of-chat text under RECEIVE_MESSAGE_CONTENT; it is called after
     * saveMessage has stored the type 23 message.
     */
    private void sendCustomerServiceFinishChatBroadcast(String messageTip) {
        Intent broadCastIntent = new Intent();
        String action = BaseApplication.getInstance().makeAction(CUSTOMER_SERVICE_FINISH_CHAT_MESSAGE);
        broadCastIntent.setAction(action);
        Bundle bundle = new Bundle();
        bundle.putString(RECEIVE_MESSAGE_CONTENT, messageTip);
        broadCastIntent.putExtras(bundle);
        this.getApplicationContext().sendOrderedBroadcast(broadCastIntent, null);
    }

    /**
     * Sends one bundle, holding the message JSON and its database id, under three actions in turn
     * (the general receive action, then consult, then chat), each as its own ordered broadcast.
     */
    private void sendBroadcast(ChatMessage chatMessage) {
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction(BaseApplication.getInstance().makeAction(RECEIVE_MESSAGE));
        Bundle bundle = new Bundle();
        Type type = new TypeToken<ChatMessage>() {
        }.getType();
        String data = GsonUtils.toJson(chatMessage, type);
        bundle.putString(RECEIVE_MESSAGE_NOTIFICATION_KEY, data);
        // In saveMessage the message is saved before this runs, so the id is the stored row's id.
        bundle.putLong(RECEIVE_MESSAGE_NOTIFICATION_MESSAGE_ID, chatMessage.getId());
        broadCastIntent.putExtras(bundle);
        this.getApplicationContext().sendOrderedBroadcast(broadCastIntent, null);
        Log.d(TAG, "==== Broadcast_MESSAGE ==== ACTION = " + broadCastIntent.getAction());

        Intent broadCastIntentForConsult = new Intent();
        broadCastIntentForConsult.setAction(BaseApplication.getInstance().makeAction(RECEIVE_MESSAGE_FOR_CONSULT));
        broadCastIntentForConsult.putExtras(bundle);
        this.getApplicationContext().sendOrderedBroadcast(broadCastIntentForConsult, null);

        Intent broadCastIntentForChat = new Intent();
        broadCastIntentForChat.setAction(BaseApplication.getInstance().makeAction(RECEIVE_MESSAGE_FOR_CHAT));
        broadCastIntentForChat.putExtras(bundle);
        this.getApplicationContext().sendOrderedBroadcast(broadCastIntentForChat, null);
    }

    /**
     * Turns one incoming packet into a stored ChatMessage: it parses the JSON body, picks the
     * thread and peer details, updates the thread, saves the message with its real send time,
     * raises the unread count and then broadcasts it, fetching file or image content first when
     * needed. It returns null only for a distribute-sent message without params.
     */
    private ChatMessage saveMessage(String threadId, Message message, final DistributeExtension distributeExtension) {
        String toUser = getToUserJid(message, distributeExtension);

        String content = message.getBody();
        MessageBody messageBody = null;
        try {
            // The body is expected to be MessageBody JSON, and content is replaced by its inner
            // text; a parse failure is only logged.
            messageBody = GsonUtils.fromJson(content, MessageBody.class);
            content = messageBody.getMessageBody();
        } catch (Exception ex) {
            Log.d(TAG, "不合法的MessageBody = [" + content + "]");
        }

        // 业务类型 4 为客服消息
        boolean isCustomerService = messageBody.getBusinessType() == 4;

        if (isCustomerService) {
            // Every customer-service message goes to one fixed thread whatever its sender,
            // replacing the threadId passed in by the caller.
            threadId = ChatMessageUtils.makeThreadId(curUserJid, "cs1000001");
        }
        // These defaults come from the body's sender fields; the distribute-send branch below
        // overwrites them from params.
        String toUserName = messageBody.getFromUserName();
        String toUserImage = messageBody.getFromUserImage();
        int customerType = messageBody.getBusinessType();
        String userType = messageBody.getFromUserType();
        String userTypeImage = messageBody.getFromUserTypeImage();
        String userId = messageBody.getFromUserId();

        // 客服消息
        if (isCustomerService) {
            // The customer-service thread only gets priority 0 here and is not passed through
            // updateChatThread.
            ChatThread.setChatThreadPriority(threadId, 0);
        }
        // 自己通过distribute发送出去的消息
        else if (isDistributeSend(distributeExtension)) {
            // 存放在businessTypeParam中的数据.
            if (messageBody.getParams() == null) {
                // Without params there is no peer info to file, so nothing is saved or broadcast
                // and the caller gets null.
                return null;
            }
            toUserName = messageBody.getParams().getFromUserName();
            toUserImage = messageBody.getParams().getFromUserImage();
            customerType = messageBody.getParams().getBusinessType();
            userType = messageBody.getParams().getUserType();
            userTypeImage = messageBody.getParams().getFromUserTypeImage();
            userId = messageBody.getParams().getFromUserId();

            //增加或更新现有会话.
            ChatThread.updateChatThread(threadId, curUserJid, toUser, toUserName, toUserImage, customerType, userType, userTypeImage, userId);
            // The business type from params is written back into the body, so the saved message
            // carries it.
            messageBody.setBusinessType(customerType);

        }
        // 正常咨询
        else {
            ChatThread.updateChatThread(threadId, curUserJid, toUser, toUserName, toUserImage, customerType, userType, userTypeImage, userId);
        }

        // 保存聊天消息
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setState(1);
        // fromJID holds the peer and toJID the current account, even for copies of this account's
        // own distribute-sent messages; those are marked only by send being true.
        chatMessage.setFromJID(toUser);
        chatMessage.setToJID(curUserJid);
        chatMessage.setSend(false);
        if (isDistributeSend(distributeExtension)) {
            chatMessage.setSend(true);
        }
        Date timestamp; // 消息的真实发送时间
        try {
            // Offline and delayed messages carry a delay stamp with the original send time;
            // without one, or when reading it throws, the receive time is used.
            DelayInformation inf = DelayInformation.from(message);
            if (inf != null) {
                timestamp = inf.getStamp();
            } else {
                timestamp = new Date();
            }
        } catch (Exception ex) {
            timestamp = new Date();
        }
        chatMessage.setTimeStamp(timestamp);
        chatMessage.setThreadId(threadId);
        chatMessage.setMessageBody(messageBody);
        chatMessage.save();

        // 更新会话未读数（消息类型 23 为聊天结束消息，不计入未读）
        boolean isUnreadMessage = chatMessage.getMessageBody().getMessageType() != 23;

        // Runs after save, so the thread sees the stored message; for type 23 the flag passed is
        // false.
        ChatThread.increaseUnreadCount(threadId, chatMessage, isUnreadMessage);
        Log.d(TAG, "increaseUnreadCount threadId=" + threadId);
        // A final copy for the anonymous callbacks below.
        final MessageBody paramMessageBody = messageBody;
        // 消息类型 3 为文件
        if (paramMessageBody.getMessageType() == 3) {
            // The file is fetched on a background task, and the broadcast is sent from its
            // callback on success and on error alike, so receivers only hear of the message once
            // the file attempt has ended.
            TaskManager.executeSingle(new Runnable() {
                @Override
                public void run() {
                    FileCacheManager.getInstance().getFile(paramMessageBody.getMessageBody(), new FileListener() {
                        @Override
                        public void onSuccess(File file) {
                            sendBroadcast(chatMessage);
                        }

                        @Override
                        public void onError(Exception e) {
                            sendBroadcast(chatMessage);
                        }
                    });
                }
            });
        // 消息类型 2 为图片
        } else if (paramMessageBody.getMessageType() == 2) {

            // The image is fetched by the body text and cached under that same key; the broadcast
            // is sent from onAfterResponse, not processSuccess, so it still goes out when caching
            // throws.
            RequestUtils.getRemoteImage(paramMessageBody.getMessageBody(), null, new ImageResponseListener() {

                @Override
                protected void processSuccess(Bitmap bmp) {
                    // 缓存图片
                    try {
                        ImageCacheManager.getInstance().putBitmap(paramMessageBody.getMessageBody(), bmp);
                    } catch (Exception ex) {
                        Log.e(TAG, "缓存图片失败。", ex);
                    }
                }

                @Override
                protected void onAfterResponse() {
                    sendBroadcast(chatMessage);
                }

            });
        } else {
            sendBroadcast(chatMessage);
        }
        // For file and image messages this returns before the broadcast has necessarily been sent.
        return chatMessage;
    }

    /**
     * Thread ids pair the current account with the peer, so this relies on curUserJid having been
     * set in onBind.
     */
    private String getChatThreadId(String jid) {
        return ChatMessageUtils.makeThreadId(curUserJid, jid);
    }

    /**
     * Sends no broadcast; it only sets the conflict flag on the application object for other code
     * to read.
     */
    private void sendReLoginBroadcast() {
        Log.d(TAG, "sendReLoginBroadcast");
        BaseApplication.getInstance().setConfilt(true);
    }

    private ConnectionListener chatConnectionListener = new ConnectionListener() {

        @Override
        public void connected(final XMPPConnection connection) {
            Log.d(TAG, "--------------------聊天服务器连接成功。--------------------");

        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {

            Log.d(TAG, "******************聊天服务器登录成功。******************");

            ChatManager chatManager = ChatManager.getInstanceFor(connection);
            // The listener is removed before it is added, so repeated authentications on the same
            // connection do not register it twice.
            chatManager.removeChatListener(chatManagerListener);
            chatManager.addChatListener(chatManagerListener);
            // 处理离线消息
            List<Message> messageList = XMPPConnectionManager.getInstance().getOfflineMessageList(curUserJid);
            for (Message message : messageList) {
                if(message.getBody()==null){
                    continue;
                }
                DistributeExtension distributeExtension = getDistributeExtension(message);
                String sendUserJid = getToUserJid(message, distributeExtension);
                String threadId = getChatThreadId(sendUserJid);
                try {
                    saveMessage(threadId, message, distributeExtension);
                } catch (Exception e) {
                    Log.e(TAG, "处理离线消息异常", e);
                }
            }

            // Presence goes out only after the backlog is stored; an XMPP server pushes held
            // messages once it sees available presence, so fetching them first keeps them off the
            // live path.
            XMPPConnectionManager.getInstance().sendPresence();
            
            ((BaseApplication) getApplication()).setXmppLogin(true);

            // Set after the first login's backlog, and it stays false for the life of the service.
            firstReadOfflineMessage = false;
        }

        @Override
        public void connectionClosed() {
            Log.d(TAG, "聊天服务器连接关闭。");
            ((BaseApplication) getApplication()).setXmppLogin(false);
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Log.e(TAG, "异常发生聊天服务器连接断开。", e);
            ((BaseApplication) getApplication()).setXmppLogin(false);

            // The exception text is logged only in debug builds.
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "e.getMessage() = " + e.getMessage());
            }
            // Only a stream error with condition conflict, which the server sends when the same
            // account logs in elsewhere, leads to a disconnect and the conflict flag; other errors
            // just clear the login flag.
            if (e instanceof XMPPException.StreamErrorException) {
                XMPPException.StreamErrorException streamErrorException = (XMPPException.StreamErrorException) e;
                StreamError streamError = streamErrorException.getStreamError();

                if (StreamError.Condition.conflict == streamError.getCondition()) {
                    XMPPConnectionManager.getInstance().disconnect();
                    sendReLoginBroadcast();
                }
            }
        }

        @Override
        public void reconnectingIn(int repeatCount) {
        }

        @Override
        public void reconnectionSuccessful() {
            Log.d(TAG, "聊天服务器重新连接成功。");
        }

        @Override
        public void reconnectionFailed(Exception e) {
            Log.d(TAG, "聊天服务器重新连接失败。", e);
        }
    };

    private ChatManagerListener chatManagerListener = new ChatManagerListener() {

        // Attaches a message listener to every chat, whether it was opened locally or by an
        // incoming message.
        public void chatCreated(Chat chat, boolean createdLocally) {
            Log.d(TAG, "getThreadID =" + chat.getThreadID() + ", getParticipant = " + chat.getParticipant());

            chat.addMessageListener(new ChatMessageListener() {

                // Used only for its element name and namespace, to spot packets flagged as
                // offline.
                private OfflineMessageInfo offlineMessageInfo = new OfflineMessageInfo();
                @Override
                public void processMessage(Chat chat, Message message) {
                    // Offline-flagged packets are ignored here because authenticated already
                    // stores the offline backlog, so the same message is not stored twice.
                    OfflineMessageInfo offlineMessage = message.getExtension(offlineMessageInfo.getElementName(), offlineMessageInfo.getNamespace());
                    
                    
                    //非离线消息
                    if (offlineMessage == null) {
                        // 仅处理非空消息
                        if (message.getBody() != null) {
                            // Only chat-type messages are handled; other types that have a body
                            // are just logged as XML.
                            if (message.getType() == Message.Type.chat) {
                                Log.d(TAG, "message = " + message.getBody());

                                String messageFrom = XmppStringUtils.parseLocalpart(message.getFrom());
                                // Messages from the localpart system are service notices and never
                                // go through saveMessage.
                                if (SYSTEM_MESSAGE_USER.equals(messageFrom)) {
                                     MessageBody messageBody = GsonUtils.fromJson(message.getBody(), MessageBody.class);
                                     //账号失效
                                     int messageType=messageBody.getMessageType();
                                     if(14==messageType){
                                         String messageTip=messageBody.getMessageBody();
                                         // Type 14 reads the phone number from params, so such
                                         // messages are expected to carry params.
                                         String telNo=messageBody.getParams().getTelNo();
                                         sendAccountInvalidBroadcast(messageTip, telNo);
                                    //系统自动回复消息.
                                     }else if(15==messageType){
                                         // Type 15 auto-replies are stored as chat messages with
                                         // the peer taken from params, then broadcast like normal
                                         // chat.
                                         String toUser = messageBody.getParams().getFromUserJid();
                                         ChatMessage chatMessage = ChatMessageUtils.saveAutoReplyAsChatMessage(curUserJid, toUser, messageBody, message);
                                         sendBroadcast(chatMessage);
                                    //正常系统消息 
                                     }else{
                                         // Any other type is stored as a system message and sent
                                         // on the system action.
                                         SystemMessage systemMessage = ChatMessageUtils.saveSystemMessage(curUserJid, message);
                                         sendSystemMessageBroadcast(systemMessage);
                                     }

                                } else {
                                    DistributeExtension distributeExtension = getDistributeExtension(message);
                                    String sendUserJid = getToUserJid(message, distributeExtension);
                                    String threadId = getChatThreadId(sendUserJid);
                                    try {
                                        ChatMessage chatMessage = saveMessage(threadId, message, distributeExtension);
                                        //顧問跟客戶聊天結束.
                                        if(chatMessage!=null&&chatMessage.getMessageBody()!=null&&chatMessage.getMessageBody().getMessageType()==23){
                                            // This extra broadcast follows the normal receive
                                            // broadcast that saveMessage has already sent for this
                                            // type 23 message.
                                            String messageTip = chatMessage.getMessageBody().getMessageBody();
                                            sendCustomerServiceFinishChatBroadcast(messageTip);
                                        }
                                        
                                    } catch (Exception e) {
                                        // Parsing or storage exceptions are caught, so one bad
                                        // message does not break this chat's listener.
                                        Log.e(TAG, "处理消息异常", e);
                                    }
                                }
                            } else {
                                Log.d(TAG, "message = " + message.toXML().toString());
                            }
                        }
                    }
                }
            });

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logs out here, whereas onUnbind only disconnects.
        XMPPConnectionManager.getInstance().logout();
    }
}
