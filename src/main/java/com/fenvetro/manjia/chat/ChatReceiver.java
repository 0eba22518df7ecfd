/*
 * Receives chat broadcasts and dispatches each one by its package-prefixed action: a chat message
 * looked up by id, a system message decoded from JSON, or a re-login notice. Each handler is an
 * abstract method of the subclass. After handling, or for any other action, it always sends the
 * unread-message broadcast. sendNotification builds notifications whose ids are offset by a
 * subclass base. updateUnreadCount sums unread chats and system messages, caps the total and
 * broadcasts it as a launcher badge count.
 */
package com.fenvetro.manjia.chat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.fenvetro.manjia.BaseApplication;
import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.chat.model.ChatMessage;
import com.fenvetro.manjia.chat.model.ChatThread;
import com.fenvetro.manjia.chat.model.MessageBody;
import com.fenvetro.manjia.chat.model.SystemMessage;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.StringUtils;
import com.fenvetro.manjia.xmpp.ChatService;

/**
 * 聊天广播接收器：按ChatService的广播ACTION分发给子类，处理后发送未读消息广播。
 */
public abstract class ChatReceiver extends BroadcastReceiver {

    /**
     * Together with curPackageName and logo, set at the start of every onReceive, so they hold
     * values only after the first broadcast.
     */
    protected Context context;

    protected String curPackageName;

    protected int logo;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.curPackageName = context.getPackageName();
        // Filled before dispatching, so the process methods can rely on these fields.
        this.logo = getLogoResId();

        BaseApplication application = BaseApplication.getInstance();
        String action = intent.getAction();
        if (application.makeAction(ChatService.RECEIVE_MESSAGE).equals(action)) {
            // A missing extra gives -1, which is still passed on to the lookup.
            long messageId = intent.getLongExtra(ChatService.RECEIVE_MESSAGE_NOTIFICATION_MESSAGE_ID, -1);
            processChatMessage(ChatMessage.getChatMessageById(messageId));
        } else if (application.makeAction(ChatService.SYSTEM_MESSAGE).equals(action)) {
            // 系统消息的content是MessageBody的JSON
            SystemMessage systemMessage = GsonUtils.fromJson(intent.getStringExtra(ChatService.SYSTEM_MESSAGE_NOTIFICATION_KEY), SystemMessage.class);
            ChatMessage message = new ChatMessage();
            message.setMessageBody(GsonUtils.fromJson(systemMessage.getContent(), MessageBody.class));
            processSystemMessage(message);
        } else if (application.makeAction(ChatService.CONFILT_MESSAGE).equals(action)) {
            processReLoginMessage();
        }

        // 通知主页面更新未读数
        context.sendBroadcast(new Intent(LibraryConst.UNREAD_MESSAGE));
    }

    /**
     * The id given is added to the subclass base from getNotificationId. For example, a base of
     * 1000 and id 5 give 1005, and a later notification with the same sum replaces it. It uses the
     * logo argument, not the field, and auto-cancel removes it when tapped.
     */
    protected void sendNotification(int id, String content, int logo, PendingIntent pendingIntent) {
        String title = context.getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(logo)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(getNotificationId() + id, builder.build());
    }

    /**
     * 设置小红点个数（桌面图标角标）：会话未读数 + 系统消息未读数，0..99；jid为空时为0。
     */
    public static int updateUnreadCount(Context context, String jid) {
        // Returns 0 when jid is blank, without querying.
        int count = 0;
        if (!StringUtils.isBlank(jid)) {
            for (ChatThread thread : ChatThread.getChatThreads(jid)) {
                count += thread.getUnreadCount();
            }
            count += SystemMessage.getUnreadMessageCount(jid);
        }
        // Clamped to 0..99. For example, 70 unread chats plus 40 system messages give 110, which
        // is stored as 99.
        count = Math.max(0, Math.min(count, 99));

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The badge is only broadcast when the app has a launch activity to name; the capped count
        // is returned either way.
        if (launch != null && launch.getComponent() != null) {
            Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            badge.putExtra("badge_count", count);
            badge.putExtra("badge_count_package_name", context.getPackageName());
            badge.putExtra("badge_count_class_name", launch.getComponent().getClassName());
            context.sendBroadcast(badge);
        }
        return count;
    }

    protected abstract void processChatMessage(ChatMessage message);

    protected abstract void processFriendRequest(ChatMessage message);

    protected abstract void processSystemMessage(ChatMessage message);

    protected abstract void processReLoginMessage();

    /**
     * A base added to the per-message id in sendNotification, which keeps each subclass's
     * notification ids in their own range.
     */
    protected abstract int getNotificationId();

    protected abstract int getUnReadCount();

    protected abstract int getUnReadChatCount();

    protected abstract int getUnReadMsCount();

    protected abstract Class getActivityClass();

    protected abstract int getLogoResId();
}
