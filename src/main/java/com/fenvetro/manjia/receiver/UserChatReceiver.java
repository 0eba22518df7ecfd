package com.fenvetro.manjia.receiver;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvetro.manjia.BaseApplication;
import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.chat.ChatReceiver;
import com.fenvetro.manjia.chat.model.ChatMessage;
import com.fenvetro.manjia.chat.model.ChatThread;
import com.fenvetro.manjia.chat.model.SystemMessage;
import com.fenvetro.manjia.ui.LoginActivity;
import com.fenvetro.manjia.ui.MainActivity;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.NotificationUtils;
import com.fenvetro.manjia.xmpp.ChatService;

import java.util.List;

/**
 * Posts status-bar notifications for incoming chat events, but only while the app is in the
 * background. Each kind of event uses its own notification id: 0 for chat, 1 for friend request, 2
 * for system message and 3 for re-login.
 */
public class UserChatReceiver extends ChatReceiver {

    @Override
    protected void processChatMessage(ChatMessage message) {
        // In the foreground nothing is posted and the badge is not refreshed here. The same
        // applies when curPackageName is not this package.
        if ("com.fumanjia.www".equals(curPackageName)
                && ApplicationUtils.isApplicationInBackground(BaseApplication.getInstance())) {

            // 启动系统主页面的intent
            if (message != null && !TextUtils.isEmpty(message.getFromJID())) {
            	// A null message or an empty sender JID skips the notification, but the badge
            	// count below is still refreshed.
            	Intent intent = new Intent(context, MainActivity.class);
            	// The request code is the notification id, so FLAG_CANCEL_CURRENT cancels only the
            	// pending intent of the notification this one replaces, not those of the others.
            	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            	
            	sendNotification(0, message.getUIContent(), this.logo, pendingIntent);
            }

            // 设置小红点个数
            NotificationUtils.notify(context);
        }
    }

    @Override
    protected void processFriendRequest(ChatMessage message) {
        if ("com.fumanjia.www".equals(curPackageName)
                && ApplicationUtils.isApplicationInBackground(BaseApplication.getInstance())) {

            // 启动系统主页面的intent
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // 形成通知栏
            sendNotification(1, "你有一条新的好友请求", this.logo, pendingIntent);

            // 设置小红点个数
            NotificationUtils.notify(context);
        }
    }

    @Override
    protected void processSystemMessage(ChatMessage message) {
        if ("com.fumanjia.www".equals(curPackageName)
                && ApplicationUtils.isApplicationInBackground(BaseApplication.getInstance())) {

            // 启动系统主页面的intent
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // 形成通知栏
            sendNotification(2, message.getMessageBody().getMessageBody(), this.logo, pendingIntent);

            // 设置小红点个数
            NotificationUtils.notify(context);
        }
    }

    @Override
    protected void processReLoginMessage() {
        // Unlike the other handlers, this one has no package-name check. It only requires the app
        // to be in the background.
        if (ApplicationUtils.isApplicationInBackground(BaseApplication.getInstance())) {

            // 启动登录页面的intent
            Intent intent = new Intent(context, LoginActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // 形成通知栏
            sendNotification(3, ChatService.CONFILT_MESSAGE_CONTENT, this.logo, pendingIntent);

            // 设置小红点个数
            NotificationUtils.notify(context);
        }
    }

    @Override
    protected int getNotificationId() {
        return 3000;
    }

    @Override
    protected int getUnReadCount() {
    	int ret = 0;
			
		// LibraryConst.userInfo must be set before this runs; a null userInfo throws
		// NullPointerException.
		String curUser = LibraryConst.userInfo.getJid();
		
		List<ChatThread> threads = ChatThread.getChatThreads(curUser);
		for (ChatThread thread : threads) {
			ret += thread.getUnreadCount();
		}
		
		ret += SystemMessage.getUnreadMessageCount(curUser);
		
		// Clamped to 0..99 so the badge shows at most two digits. For example, 80 chat plus 30
		// system gives 99.
		ret = Math.max(0, Math.min(ret, 99));

		return ret;
    }
    
    @Override
    protected int getUnReadChatCount() {
    	int ret = 0;
    	
    	String curUser = LibraryConst.userInfo.getJid();
    	
    	List<ChatThread> threads = ChatThread.getChatThreads(curUser);
    	for (ChatThread thread : threads) {
    		ret += thread.getUnreadCount();
    	}
    	
    	return ret;
    }
    
    @Override
    protected int getUnReadMsCount() {
    	int ret = 0;
    	
    	String curUser = LibraryConst.userInfo.getJid();
    	
    	ret += SystemMessage.getUnreadMessageCount(curUser);
    	
    	// Same 0..99 clamp as the total; for example, 150 unread gives 99.
    	ret = Math.max(0, Math.min(ret, 99));
    	
    	return ret;
    }

    @Override
    protected Class getActivityClass() {
        return null;
    }

    @Override
    protected int getLogoResId() {
        return R.drawable.logo;
    }
}
