/*
 * Keeps one chat_thread row per conversation, holding the other party's profile, an unread counter
 * and a summary of the latest message for the conversation list. Rows are keyed by the unique
 * threadId and created on first use by updateChatThread. The other static helpers load by threadId
 * and do nothing when the row is missing. The summary fields come from ChatMessage:
 * increaseUnreadCount copies them from a new message, and syncLastMessage recomputes them after
 * deletions.
 */
package com.fenvetro.manjia.chat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天会话，threadId为"登录用户Jid#对方Jid"。
 */
@Table(name = "chat_thread")
public class ChatThread extends Model {

    /**
     * Unique, so the lookup-then-save in updateChatThread updates the existing row instead of
     * adding a second row for the same conversation.
     */
    @Column(name = "threadId", unique = true)
    private String threadId;

    // 登录用户Jid
    @Column(index = true, name = "user")
    private String user;

    // 对方Jid
    @Column(name = "toUser")
    private String toUser;

    @Column(name = "toUserName")
    private String toUserName;

    @Column(name = "toUserImage")
    private String toUserImage;

    @Column(name = "userId")
    private String userId;

    @Column(name = "businessType")
    private int businessType;

    @Column(name = "userType")
    private String userType;

    @Column(name = "userTypePic")
    private String userTypePic;

    // 客服会话收到消息前为-1
    @Column(name = "priority")
    private int priority;

    @Column(name = "unreadCount")
    private int unreadCount;

    @Column(name = "lastMessage")
    private String lastMessage;

    @Column(name = "lastTime")
    private Date lastTime;

    public ChatThread() {
        super();
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getToUserImage() {
        return toUserImage;
    }

    public void setToUserImage(String toUserImage) {
        this.toUserImage = toUserImage;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public String getUserType() {
        return userType;
    }

    public String getUserTypePic() {
        return userTypePic;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public Date getLastTime() {
        return lastTime;
    }

    /**
     * Returns null for an unknown threadId, which every caller here checks before use.
     */
    public static ChatThread getChatThreadByThreadId(String threadId) {
        return new Select().from(ChatThread.class).where("threadId = ?", threadId).executeSingle();
    }

    /**
     * 登录用户的全部会话（最先建立的客服会话在前），不返回null。
     */
    public static List<ChatThread> getChatThreads(String loginUserJid) {
        // Ordering by row id lists threads in creation order; the null check gives callers an
        // empty list instead of null.
        List<ChatThread> result = new Select().from(ChatThread.class).where("user = ?", loginUserJid).orderBy("id asc").execute();
        return result == null ? new ArrayList<ChatThread>() : result;
    }

    public static void setChatThreadPriority(String threadId, int priority) {
        ChatThread chatThread = getChatThreadByThreadId(threadId);
        if (chatThread != null) {
            chatThread.setPriority(priority);
            chatThread.save();
        }
    }

    // 增加或更新会话
    public static void updateChatThread(String threadId, String user, String toUser, String toUserName, String toUserImage,
                                        int businessType, String userType, String userTypeImage, String userId) {
        ChatThread chatThread = getChatThreadByThreadId(threadId);
        // A new row gets only its key here. The fields below are overwritten whether the row is
        // new or existing, so a null argument replaces a stored value.
        if (chatThread == null) {
            chatThread = new ChatThread();
            chatThread.setThreadId(threadId);
        }
        chatThread.setUser(user);
        chatThread.setToUser(toUser);
        chatThread.setToUserName(toUserName);
        chatThread.setToUserImage(toUserImage);
        chatThread.setBusinessType(businessType);
        // userType and userTypePic have no setters and are assigned directly.
        chatThread.userType = userType;
        chatThread.userTypePic = userTypeImage;
        chatThread.setUserId(userId);
        chatThread.save();
    }

    // 记录最后一条消息，isUnread时未读数加1
    public static void increaseUnreadCount(String threadId, ChatMessage lastMessage, boolean isUnread) {
        ChatThread chatThread = getChatThreadByThreadId(threadId);
        if (chatThread != null) {
            // The summary text comes from getUIContent, so a picture shows as its placeholder
            // label and not as a URL. ChatActivity calls this with isUnread false for the user's
            // own outgoing messages, which updates the summary without raising the count.
            chatThread.lastMessage = lastMessage.getUIContent();
            chatThread.lastTime = lastMessage.getTimeStamp();
            if (isUnread) {
                chatThread.unreadCount++;
            }
            chatThread.save();
        }
    }

    // 按剩余的聊天消息重新设置最后一条消息（没有消息时未读数清零）
    public static void syncLastMessage(String threadId) {
        ChatThread chatThread = getChatThreadByThreadId(threadId);
        if (chatThread != null) {
            // The newest remaining message by row id becomes the summary. With none left, both
            // fields become null and the unread count resets. Otherwise the count is kept, even if
            // unread messages were among those deleted.
            ChatMessage last = new Select().from(ChatMessage.class).where("threadId = ?", threadId).orderBy("id desc").executeSingle();
            chatThread.lastMessage = last == null ? null : last.getUIContent();
            chatThread.lastTime = last == null ? null : last.getTimeStamp();
            if (last == null) {
                chatThread.unreadCount = 0;
            }
            chatThread.save();
        }
    }
}
