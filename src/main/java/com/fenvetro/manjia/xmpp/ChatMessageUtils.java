/*
 * Static helpers that turn incoming XMPP messages into local database rows. Thread IDs join the
 * login user's JID and the peer's JID with "#", so one ordered pair always maps to the same
 * conversation key. saveSystemMessage parses the JSON body and stores an unread SystemMessage. The
 * two AsChatMessage savers refresh the conversation's thread record with sender details from the
 * body params, store a ChatMessage, and bump the thread's unread count. Timestamps come from the
 * message's delay element when present, otherwise the current time.
 */
package com.fenvetro.manjia.xmpp;

import com.fenvetro.manjia.chat.model.ChatMessage;
import com.fenvetro.manjia.chat.model.ChatThread;
import com.fenvetro.manjia.chat.model.MessageBody;
import com.fenvetro.manjia.chat.model.SystemMessage;
import com.fenvetro.manjia.util.GsonUtils;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;

public class ChatMessageUtils {

    /**
     * 生成ThreadId，用“Login User Jid#To User Jid”的形式。
     *
     * @param loginUserJid
     * @param toUserJid
     * @return
     */
    public static String makeThreadId(String loginUserJid, String toUserJid) {
        // Order matters: ("a@x", "b@x") gives "a@x#b@x", which differs from "b@x#a@x". A null JID
        // is concatenated as the text "null".
        return loginUserJid + "#" + toUserJid;
    }

    /**
     * 保存到SystemMessage Table.
     *
     * @param loginUserJid
     * @param message
     */
    public static SystemMessage saveSystemMessage(String loginUserJid,
                                                  Message message) {
        // The body must parse into a MessageBody. Its message type is stored next to the raw
        // subject and body, and the date is the save time, not the delay stamp.
        MessageBody messageBody = GsonUtils.fromJson(message.getBody(),
                MessageBody.class);
        int messageType = messageBody.getMessageType();
        SystemMessage systemMessage = new SystemMessage(message.getSubject(),
                message.getBody(), messageType, new Date(), SystemMessage.UN_READ);
        systemMessage.setLoginUserJid(loginUserJid);
        systemMessage.save();
        return systemMessage;
    }

    /**
     * 保存到ChatMessage Table.
     *
     * @param loginUserJid 登陆用户Jid
     * @param toUserJid    聊天用户Jid
     * @param messageBody  消息体
     * @param message      XMPP消息
     * @return 聊天消息
     */
    public static ChatMessage saveAutoReplyAsChatMessage(String loginUserJid, String toUserJid, MessageBody messageBody, Message message) {
        // 保存到会话列表中
        String threadId = makeThreadId(loginUserJid, toUserJid);
        // 将昵称覆盖
        String fromUserName = messageBody.getParams().getFromUserName();
        String fromUserImage = messageBody.getParams().getFromUserImage();
        // The business type is stored both as an int and as its string form for fromUserType, so 7
        // becomes "7".
        int businessType = messageBody.getParams().getBusinessType();
        String fromUserType = String.valueOf(businessType);
        String fromUserTypeImage = messageBody.getParams().getFromUserTypeImage();
        String fromUserId = messageBody.getParams().getFromUserId();
        // The thread row is overwritten with this message's sender name, image and type, so the
        // latest saved message decides what the conversation shows.
        ChatThread.updateChatThread(threadId, loginUserJid, toUserJid, fromUserName, fromUserImage, businessType, fromUserType, fromUserTypeImage, fromUserId);
        ChatMessage chatMessage = new ChatMessage();
        MessageBody msgBody = new MessageBody();
        // The stored body is rebuilt rather than copied: the message type is forced to 1, the
        // sender fields come from params, and only the text is taken from the incoming body.
        msgBody.setMessageType(1);
        // 消息发送方ID
        msgBody.setFromUserId(fromUserId);
        // 消息发送方头像
        msgBody.setFromUserImage(fromUserImage);
        // 消息发送方类型
        msgBody.setFromUserType(fromUserType);
        // 消息发送方类型图标
        msgBody.setFromUserTypeImage(fromUserTypeImage);
        msgBody.setBusinessType(businessType);
        // 消息发送方昵称
        msgBody.setFromUserName(fromUserName);
        msgBody.setMessageBody(messageBody.getMessageBody());

        // Stored as state 1, never 3, so the sender's upload branch would not apply to it. The
        // peer is the from JID and the login user is the to JID.
        chatMessage.setState(1);// 发送成功
        // 消息发送方jid
        chatMessage.setFromJID(toUserJid);
        // 消息接收方jid
        chatMessage.setToJID(loginUserJid);
        // 是否为发送方
        chatMessage.setSend(true);
        // 消息发送时间
        chatMessage.setTimeStamp(extractMessageTimestamp(message));
        // 消息所属会话ID
        chatMessage.setThreadId(threadId);
        // 消息
        chatMessage.setMessageBody(msgBody);
        // Shown with type 5 and the raw body text as display content.
        chatMessage.setShowType(5);
        chatMessage.setShowContent(messageBody.getMessageBody());
        chatMessage.save();
        // Called after save, so the unread update receives the saved message.
        ChatThread.increaseUnreadCount(threadId, chatMessage, true);
        return chatMessage;
    }

    /**
     * 保存到ChatMessage Table.
     *
     * @param loginUserJid 登陆用户Jid
     * @param toUserJid    聊天用户Jid
     * @param messageBody  消息体
     * @param message      XMPP消息
     * @return 聊天消息
     */
    public static ChatMessage saveSystemMessageAsChatMessage(String loginUserJid, String toUserJid, MessageBody messageBody, Message message) {
        // 保存到会话列表中
        String threadId = makeThreadId(loginUserJid, toUserJid);
        // 将昵称覆盖
        String fromUserName = messageBody.getParams().getFromUserName();
        String fromUserImage = messageBody.getParams().getFromUserImage();
        int businessType = messageBody.getParams().getBusinessType();
        String fromUserType = String.valueOf(businessType);
        String fromUserTypeImage = messageBody.getParams().getFromUserTypeImage();
        String fromUserId = messageBody.getParams().getFromUserId();
        ChatThread.updateChatThread(threadId, loginUserJid, toUserJid, fromUserName, fromUserImage, businessType, fromUserType, fromUserTypeImage, fromUserId);
        ChatMessage chatMessage = new ChatMessage();
        MessageBody msgBody = new MessageBody();
        msgBody.setMessageType(1);
        // 消息发送方ID
        msgBody.setFromUserId(fromUserId);
        // 消息发送方头像
        msgBody.setFromUserImage(fromUserImage);
        // 消息发送方类型
        msgBody.setFromUserType(fromUserType);
        // 消息发送方类型图标
        msgBody.setFromUserTypeImage(fromUserTypeImage);
        msgBody.setBusinessType(businessType);
        // 消息发送方昵称
        msgBody.setFromUserName(fromUserName);
        msgBody.setMessageBody(messageBody.getMessageBody());

        // The only difference from saveAutoReplyAsChatMessage is the send flag, which is false
        // here instead of true.
        chatMessage.setState(1);// 发送成功
        // 消息发送方jid
        chatMessage.setFromJID(toUserJid);
        // 消息接收方jid
        chatMessage.setToJID(loginUserJid);
        // 是否为发送方
        chatMessage.setSend(false);
        // 消息发送时间
        chatMessage.setTimeStamp(extractMessageTimestamp(message));
        // 消息所属会话ID
        chatMessage.setThreadId(threadId);
        // 消息
        chatMessage.setMessageBody(msgBody);
        chatMessage.setShowType(5);
        chatMessage.setShowContent(messageBody.getMessageBody());
        chatMessage.save();
        ChatThread.increaseUnreadCount(threadId, chatMessage, true);
        return chatMessage;
    }

    /**
     * 取得XMPP消息时间。
     *
     * @param message
     * @return
     */
    public static Date extractMessageTimestamp(Message message) {
        Date date;
        try {
            // For messages delivered late, the delay element carries the original send time.
            // Without it, or if reading it throws, the current time is used.
            DelayInformation time = DelayInformation.from(message);
            if (time != null) {
                date = time.getStamp();
            } else {
                date = new Date();
            }
        } catch (Exception e) {
            date = new Date();
        }
        return date;
    }

}
