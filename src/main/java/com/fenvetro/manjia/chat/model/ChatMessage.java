/*
 * Stores chat messages in the chat_message table through ActiveAndroid and tracks the send state
 * of each one. The body is kept as a JSON string and rebuilt into a new MessageBody on each read,
 * so edits to a returned body are saved only if passed back through setMessageBody. Static helpers
 * load a message by row id and apply the send-cycle state changes: queued (0 or 3), sent (1),
 * failed (2 or 4), with file messages using their own pair of codes. getMessage builds the
 * outgoing payload, and getUIContent builds the short text for lists and notifications.
 */
package com.fenvetro.manjia.chat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.fenvetro.manjia.ConfigURL;
import com.fenvetro.manjia.util.GsonUtils;

import java.util.Date;
import java.util.List;

/**
 * 聊天消息。
 * state: 0 待发送, 1 发送成功（收到的消息也是1）, 2 发送失败, 3 待上传文件后发送, 4 需上传文件的消息发送失败。
 */
@Table(name = "chat_message")
public class ChatMessage extends Model {

    @Column(index = true, name = "threadId")
    private String threadId;

    @Column(name = "fromJID")
    private String fromJID;

    @Column(name = "toJID")
    private String toJID;

    // true: 当前登录用户发送的消息
    @Column(name = "send")
    private boolean send;

    /**
     * Indexed because getUnsendedMessages queries by state.
     */
    @Column(index = true, name = "state")
    private int state;

    @Column(name = "timeStamp")
    private Date timeStamp;

    // 1 文本, 2 图片, 3 语音
    @Column(name = "type")
    private int type;

    @Column(name = "localFilePath")
    private String localFilePath;

    // 上传后服务器返回的文件
    @Column(name = "fileUrl")
    private String fileUrl;

    @Column(name = "voiceDuration")
    private String voiceDuration;

    // MessageBody的JSON
    @Column(name = "messageBody")
    private String messageBody;

    // 5: 直接显示showContent
    @Column(name = "showType")
    private int showType;

    @Column(name = "showContent")
    private String showContent;

    public ChatMessage() {
        super();
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getFromJID() {
        return fromJID;
    }

    public void setFromJID(String fromJID) {
        this.fromJID = fromJID;
    }

    public String getToJID() {
        return toJID;
    }

    public void setToJID(String toJID) {
        this.toJID = toJID;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getVoiceDuration() {
        return voiceDuration;
    }

    public MessageBody getMessageBody() {
        return GsonUtils.fromJson(messageBody, MessageBody.class);
    }

    public void setMessageBody(MessageBody messageBody) {
        this.messageBody = GsonUtils.toJson(messageBody);
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getShowContent() {
        return showContent;
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    /**
     * 发送用的消息（MessageBody的JSON），图片和语音的消息内容为上传后的文件URL。
     */
    public String getMessage() {
        MessageBody body = getMessageBody();
        if ((type == 2 || type == 3) && fileUrl != null) {
            // For pictures and voice, once uploaded, the body text is replaced by a download URL
            // built from fileUrl. Before upload fileUrl is null and the stored body goes out
            // unchanged. The change is made only on the copy returned here, so the stored JSON
            // keeps its original text.
            body.setMessageBody(ConfigURL.toOriginalImageUrl(ConfigURL.makeGetFileUrl(fileUrl)));
        }
        return GsonUtils.toJson(body);
    }

    /**
     * 通知栏、会话列表显示的内容。
     */
    public String getUIContent() {
        // showType 5 overrides the body completely, whatever its message type.
        if (showType == 5) {
            return showContent;
        }
        MessageBody body = getMessageBody();
        if (body == null) {
            return "";
        } else if (body.getMessageType() == 2) {
            return "[图片]";
        } else if (body.getMessageType() == 3) {
            return "[语音]";
        }
        // Text and every other message type fall back to the raw body text.
        return body.getMessageBody();
    }

    /**
     * executeSingle yields null when no row has this id, which is why each update helper below
     * checks for null.
     */
    public static ChatMessage getChatMessageById(Long messageId) {
        return new Select().from(ChatMessage.class).where("id = ?", messageId).executeSingle();
    }

    // 会话的全部消息，旧的在前
    public static List<ChatMessage> getChatMessages(String threadId) {
        // Ascending row id follows insert order, so messages come oldest first whatever their
        // timeStamp.
        return new Select().from(ChatMessage.class).where("threadId = ?", threadId).orderBy("id asc").execute();
    }

    // 未发送完的消息（待发送、待上传）
    public static List<ChatMessage> getUnsendedMessages() {
        // Covers both queued states: 0 for plain messages and 3 for messages whose file still has
        // to be uploaded.
        return new Select().from(ChatMessage.class).where("state = ? or state = ?", 0, 3).execute();
    }

    public static void updateChatMessageSendFailure(Long messageId) {
        ChatMessage chatMessage = getChatMessageById(messageId);
        if (chatMessage != null) {
            // The failure code keeps the file distinction so a retry knows to upload again: state
            // 3 becomes 4, and any other state, e.g. 0, becomes 2.
            chatMessage.setState(chatMessage.getState() == 3 ? 4 : 2);
            chatMessage.save();
        }
    }

    public static void updateChatMessage(Long messageId, boolean send, int state) {
        ChatMessage chatMessage = getChatMessageById(messageId);
        if (chatMessage != null) {
            chatMessage.setSend(send);
            chatMessage.setState(state);
            chatMessage.save();
        }
    }

    // 文件上传后更新
    public static void updateChatMessageStatus(Long messageId, int state, int type, String fileUrl, String voiceDuration) {
        // fileUrl and voiceDuration have no setters, so they are written directly; an unknown row
        // id is silently ignored.
        ChatMessage chatMessage = getChatMessageById(messageId);
        if (chatMessage != null) {
            chatMessage.setState(state);
            chatMessage.setType(type);
            chatMessage.fileUrl = fileUrl;
            chatMessage.voiceDuration = voiceDuration;
            chatMessage.save();
        }
    }

    // 清除会话的聊天记录
    public static void clearData(String threadId) {
        // Removes message rows only; the thread's last-message summary is left unchanged by this
        // call, and ChatThread.syncLastMessage recomputes it.
        new Delete().from(ChatMessage.class).where("threadId = ?", threadId).execute();
    }
}
