/*
 * Process-wide holder of the outgoing chat queue and the one background ChatMessageSender that
 * drains it. The queue only exists after init, so init must run before addToSendQueue. Callers put
 * message IDs on the queue, and the sender, started through TaskManager, uploads and sends each
 * one. Listeners are forwarded to the current sender. close empties the queue and asks the sender
 * to stop, and a later init builds a fresh queue and sender.
 */
package com.fenvetro.manjia.xmpp;

import android.util.Log;

import com.fenvetro.manjia.BuildConfig;
import com.fenvetro.manjia.chat.model.ChatMessage;
import com.fenvetro.manjia.task.TaskManager;

import java.util.concurrent.LinkedBlockingQueue;

public class ChatMessageManager {

    private static final String TAG = "ChatMessageManager";

    /**
     * 单例模式。
     */
    private static ChatMessageManager messageManager = null;
    /**
     * 待发送消息队列。
     */
    private LinkedBlockingQueue<Long> sendQueue;

    /**
     * 消息发送器。
     */
    private ChatMessageSender messageSender;

    public static ChatMessageManager getInstance() {
        if (messageManager == null) {
            messageManager = new ChatMessageManager();
        }
        return messageManager;
    }

    private ChatMessageManager() {

    }

    /**
     * 初始化
     */
    public void init() {
        // One queue and one sender thread; after close stopped the sender, init starts a new one.
        if (sendQueue == null || messageSender.isStop()) {
            sendQueue = new LinkedBlockingQueue<Long>();
            messageSender = new ChatMessageSender(sendQueue);
            TaskManager.execute(messageSender);
        }
    }

    /**
     * 添加发送消息监听器。
     *
     * @param sendListener
     */
    public void addSendListener(ChatMessageSendListener sendListener) {
        // Listeners added before init are silently dropped. After a restart, the old sender has
        // cleared its list, so listeners must be added again to the new one.
        if (messageSender != null) {
            messageSender.addSendListener(sendListener);
        }
    }

    /**
     * 删除发送消息监听器。
     *
     * @param sendListener
     */
    public void removeSendListener(ChatMessageSendListener sendListener) {
        if (messageSender != null) {
            messageSender.removeSendListener(sendListener);
        }
    }

    /**
     * 添加消息到发送队列。
     *
     * @param messageId
     */
    public synchronized void addToSendQueue(Long messageId) {
        try {
            // An ID that is already waiting is not queued twice. Once the sender has taken it out,
            // the same ID can be queued again.
            if (messageId != null && !sendQueue.contains(messageId)) {
                sendQueue.put(messageId);
                if (BuildConfig.DEBUG) {
                    Log.d(TAG, "添加消息ID = " + messageId);
                }

            }
        } catch (InterruptedException e) {
            Log.e(TAG, "添加到消息队列的操作失败。", e);
            // If the put is interrupted, the message is stored with state 2. The sender writes the
            // same value when sending fails for a message that needed no upload.
            ChatMessage.updateChatMessage(messageId, true,
                    2);
        }
    }

    /**
     * The sender only notices the stop flag after its current poll or send finishes, so it can
     * keep running up to about 2 seconds after an idle poll starts.
     */
    public void close() {
        if (sendQueue != null && sendQueue.size() > 0) {
            sendQueue.clear();
        }
        if (messageSender != null) {
            messageSender.setStop(true);
        }
    }

}
