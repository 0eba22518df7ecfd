/*
 * Creates and finds the chat thread between the logged-in user and the customer-service account,
 * keyed by a thread id built from the user's JID and LibraryConst.CUSTOMER_SERVICE_JID.
 * newChatThread is the only path here that creates or saves the thread. It loads any stored thread
 * and refreshes its name and avatar from the "service_name" and "service_head_pic" settings.
 * putChatThread adds that thread to a conversation list, and makeChatBundle packs the stored
 * thread and the current settings into extras for the chat screen.
 */
package com.fenvetro.manjia.dao;

import android.os.Bundle;

import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.chat.model.ChatThread;
import com.fenvetro.manjia.config.ApplicationPreferences;
import com.fenvetro.manjia.util.StringUtils;
import com.fenvetro.manjia.xmpp.ChatMessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 官方客服对话。
 */
public class CustomerServiceDao {

    /**
     * 初始化当前用户与客服对话.
     *
     * @return 客服会话
     */
    public static ChatThread initChatThread(String loginUserJid) {
        return newChatThread(loginUserJid);
    }

    /**
     * 获取客服会话.
     *
     * @param loginUserJid 登录用户JId
     * @return 客服会话，不存在时为null
     */
    public static ChatThread getChatThread(String loginUserJid) {
        // Returns null when no thread with this id has been stored yet.
        String threadId = ChatMessageUtils.makeThreadId(loginUserJid, LibraryConst.CUSTOMER_SERVICE_JID);
        return ChatThread.getChatThreadByThreadId(threadId);
    }

    /**
     * 追加聊天列表.
     */
    public static List<ChatThread> putChatThread(String loginUserJid, List<ChatThread> chatThreadList) {
        // A null list is replaced by a new one, so the result is never null.
        if (null == chatThreadList) {
            chatThreadList = new ArrayList<ChatThread>();
        }

        ChatThread chatThread = getChatThread(loginUserJid);
        if (null == chatThread) {
            chatThread = newChatThread(loginUserJid);
        }
        chatThreadList.add(chatThread);

        return chatThreadList;
    }

    /**
     * 获取或构造客服会话，客服信息有变化时保存.
     *
     * @return 客服会话
     */
    private static ChatThread newChatThread(String loginUserJid) {

        String serviceHeadPic = ApplicationPreferences.getString("service_head_pic");
        String serviceName = ApplicationPreferences.getString("service_name");

        String threadId = ChatMessageUtils.makeThreadId(loginUserJid, LibraryConst.CUSTOMER_SERVICE_JID);
        ChatThread chatThread = ChatThread.getChatThreadByThreadId(threadId);
        // A thread built here is not saved unless the checks below find a change.
        if (chatThread == null) {
            chatThread = new ChatThread();
            chatThread.setThreadId(threadId);
        }

        boolean isSave = false;
        // A blank setting never overwrites the stored value. For example, a stored name "Service",
        // a name setting "Service" and a blank avatar setting leave isSave false.
        if (!StringUtils.isBlank(serviceHeadPic) && !serviceHeadPic.equals(chatThread.getToUserImage())) {
            chatThread.setToUserImage(serviceHeadPic);
            isSave = true;
        }
        if (!StringUtils.isBlank(serviceName) && !serviceName.equals(chatThread.getToUserName())) {
            chatThread.setToUserName(serviceName);
            isSave = true;
        }

        if (isSave) {
            // The identity fields are set only when saving, so a new thread returned while both
            // settings are blank carries only its thread id.
            chatThread.setToUser(LibraryConst.CUSTOMER_SERVICE_JID);
            chatThread.setUser(loginUserJid);
            chatThread.setUserId(LibraryConst.CUSTOMER_SERVICE_USERID);
            chatThread.setBusinessType(LibraryConst.BUSINESS_TYPE_CUSTOMER_SERVICE);
            chatThread.setPriority(-1);
            chatThread.save();
        }

        return chatThread;
    }

    public static boolean isThreadIdOfCustomerService(String threadId) {
        // Matches by suffix only: any id ending in "#" plus the service JID counts, whatever comes
        // before it.
        return null != threadId && threadId.endsWith("#" + LibraryConst.CUSTOMER_SERVICE_JID);
    }

    public static Bundle makeChatBundle(String loginUserJid) {
        Bundle bundle = new Bundle();

        // Expects the thread to be stored already; if getChatThread returns null, the calls on
        // chatThread below throw.
        ChatThread chatThread = getChatThread(loginUserJid);
        bundle.putString(LibraryConst.CHAT_ACTIVITY_PARAM_THREAD_ID, chatThread.getThreadId());
        bundle.putString(LibraryConst.CHAT_ACTIVITY_PARAM_TO_USER, LibraryConst.CUSTOMER_SERVICE_JID);
        // The name and avatar come from the current settings rather than from the thread.
        String serviceName = ApplicationPreferences.getString("service_name");
        bundle.putString(LibraryConst.CHAT_ACTIVITY_PARAM_TO_USER_NAME, serviceName);
        String serviceHeadPic = ApplicationPreferences.getString("service_head_pic");
        bundle.putString(LibraryConst.CHAT_ACTIVITY_PARAM_TO_USER_IMAGE_URL, serviceHeadPic);
        bundle.putString(LibraryConst.CHAT_ACTIVITY_PARAM_TO_USER_ID, chatThread.getUserId());
        bundle.putInt(LibraryConst.CHAT_ACTIVITY_PARAM_BUSINESS_TYPE, chatThread.getBusinessType());
        bundle.putString(LibraryConst.CHAT_ACTIVITY_PARAM_USER_TYPE, chatThread.getUserType());
        bundle.putString(LibraryConst.CHAT_ACTIVITY_PARAM_USER_TYPE_IMAGE, chatThread.getUserTypePic());

        return bundle;
    }

}
