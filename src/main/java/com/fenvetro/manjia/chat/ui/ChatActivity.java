/*
 * Abstract chat screen for a single conversation. Subclasses supply the current user's identity
 * and profile, and the threadId, peer and business type come from the launching intent. Outgoing
 * messages are saved to the database first and then queued by row id in ChatMessageManager. After
 * every change the list is reloaded from the database, not edited in place. Updates reach the
 * screen in two ways, both ending in refresh: send callbacks moved onto the UI thread, and an
 * ordered broadcast for incoming messages that this screen consumes while resumed. Resuming the
 * screen clears the thread's unread count.
 */
package com.fenvetro.manjia.chat.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvetro.manjia.BaseActivity;
import com.fenvetro.manjia.BaseApplication;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.chat.MessageInputBox;
import com.fenvetro.manjia.chat.model.ChatMessage;
import com.fenvetro.manjia.chat.model.ChatThread;
import com.fenvetro.manjia.chat.model.MessageBody;
import com.fenvetro.manjia.component.MenuDeleteWindow;
import com.fenvetro.manjia.component.MenuPopupWindow;
import com.fenvetro.manjia.component.SelectPicActivity;
import com.fenvetro.manjia.task.TaskManager;
import com.fenvetro.manjia.util.ImageUtils;
import com.fenvetro.manjia.util.NotificationUtils;
import com.fenvetro.manjia.util.RequestUtils;
import com.fenvetro.manjia.util.SoundUtils;
import com.fenvetro.manjia.util.StringUtils;
import com.fenvetro.manjia.xmpp.ChatMessageManager;
import com.fenvetro.manjia.xmpp.ChatMessageSendListener;
import com.fenvetro.manjia.xmpp.ChatService;
import com.fenvetro.manjia.xmpp.XMPPConnectionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天界面：显示会话消息，发送文字和图片，失败的消息点击重发，长按复制/删除。
 */
public abstract class ChatActivity extends BaseActivity {

    private static final int REQUEST_SELECT_PIC = 1;

    /**
     * Identify the open conversation; set once in onCreateDone from intent extras and used by
     * every query on this screen.
     */
    private String threadId;
    private String toUser;
    private int businessType;

    private ListView lv_chat;
    private ChatAdapter adapter;
    /**
     * Replaced as a whole by refresh, never changed in place. The adapter and the click handlers
     * index into the current list, so positions match what was last drawn.
     */
    private List<ChatMessage> messageList = new ArrayList<ChatMessage>();
    /**
     * Set on long press and read by the menu handler, which assumes only one menu is open at a
     * time.
     */
    private ChatMessage selectedMessage;
    private PopupWindow menuWindow;

    /**
     * Lets subclasses adjust the input box after the send listener has been attached.
     */
    public abstract void initChatMessageBox(MessageInputBox mb);

    protected abstract String getCurUserJid();

    protected abstract String getCurUserName();

    protected abstract String getCurUserImage();

    protected abstract String getCurUserType();

    protected abstract String getCurUserTypeImage();

    protected abstract String getCurUserId();

    protected abstract String getToken();

    protected abstract String getCurRealUserId();

    protected abstract String getCurRealUserImage();

    @Override
    protected int getLayoutId() {
        return R.layout.chat;
    }

    @Override
    protected void onCreateDone() {
        // The launching intent must carry these extras; businessType reads as 0 when absent.
        Bundle extras = getIntent().getExtras();
        threadId = extras.getString(CHAT_ACTIVITY_PARAM_THREAD_ID);
        toUser = extras.getString(CHAT_ACTIVITY_PARAM_TO_USER);
        businessType = extras.getInt(CHAT_ACTIVITY_PARAM_BUSINESS_TYPE);
        String toUserName = extras.getString(CHAT_ACTIVITY_PARAM_TO_USER_NAME);
        setTileText(StringUtils.isBlank(toUserName) ? "在线客服" : toUserName);
        setBackVisible(true);
        setCarVisible(false);

        lv_chat = (ListView) findViewById(R.id.lv_chat);
        adapter = new ChatAdapter();
        lv_chat.setAdapter(adapter);
        lv_chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatMessage message = messageList.get(position);
                MessageBody body = message.getMessageBody();
                // Only the user's own failed messages (2 plain, 4 with a file) are retried.
                // Tapping a received voice message plays it, and other taps do nothing.
                if (message.isSend() && (message.getState() == 2 || message.getState() == 4)) {
                    // 重发：需上传文件的回到3，其它回到0
                    if (isConnected()) {
                        // The state is reset before re-queueing so the message is handled as new.
                        // A failed file message goes back to 3 to upload again (4 -> 3), while 2
                        // -> 0. When not connected, nothing changes and a tip is shown.
                        ChatMessage.updateChatMessage(message.getId(), true, message.getState() == 4 ? 3 : 0);
                        ChatMessageManager.getInstance().addToSendQueue(message.getId());
                        refresh();
                    }
                } else if (!message.isSend() && body != null && body.getMessageType() == 3) {
                    playVoice(body.getMessageBody());
                }
            }
        });
        lv_chat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedMessage = messageList.get(position);
                MessageBody body = selectedMessage.getMessageBody();
                // 文字消息可复制和删除，图片、语音只能删除
                if (body == null || body.getMessageType() == 1 || selectedMessage.getShowType() == 5) {
                    menuWindow = new MenuPopupWindow(ChatActivity.this, menuClickListener);
                    ((MenuPopupWindow) menuWindow).showPopupWindow(view);
                } else {
                    menuWindow = new MenuDeleteWindow(ChatActivity.this, menuClickListener);
                    ((MenuDeleteWindow) menuWindow).showPopupWindow(view);
                }
                // Returning true consumes the long press so the item click does not also fire.
                return true;
            }
        });

        MessageInputBox mb = (MessageInputBox) findViewById(R.id.mib_chat);
        mb.setOnSendListener(new MessageInputBox.OnSendListener() {
            @Override
            public boolean onSendText(String text) {
                // Type 1 is text with no file. The return value tells the box whether to clear its
                // field, so text sent while offline is kept.
                return send(1, text, null);
            }

            @Override
            public void onSelectPicture() {
                Intent intent = new Intent(ChatActivity.this, SelectPicActivity.class);
                intent.putExtra("photoKey", "chat");
                startActivityForResult(intent, REQUEST_SELECT_PIC);
            }
        });
        initChatMessageBox(mb);

        // The listener added here must be removed in onDestroy; otherwise the manager keeps
        // calling into a finished activity.
        ChatMessageManager.getInstance().init();
        ChatMessageManager.getInstance().addSendListener(sendListener);
    }

    @Override
    protected void onClickEvent(int viewId) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, with a priority that places it in the
        // ordered broadcast chain so abortBroadcast can stop later receivers.
        IntentFilter intentFilter = new IntentFilter(BaseApplication.getInstance().makeAction(ChatService.RECEIVE_MESSAGE_FOR_CHAT));
        intentFilter.setPriority(ChatService.RECEIVE_MESSAGE_UI_PRIORITY);
        registerReceiver(chatMessageReceiver, intentFilter);
        // Unread is cleared before refresh, so the unread broadcast sent to other screens already
        // excludes this thread.
        readMessages();
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(chatMessageReceiver);
    }

    @Override
    protected void onDestroy() {
        ChatMessageManager.getInstance().removeSendListener(sendListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty picture picks are ignored.
        if (requestCode == REQUEST_SELECT_PIC && resultCode == Activity.RESULT_OK && data != null) {
            String photoPath = data.getStringExtra("photo_path");
            if (!StringUtils.isBlank(photoPath)) {
                // Pictures go out as type 2 with empty text; the file path makes send store state
                // 3, so the upload runs before sending.
                send(2, "", photoPath);
            }
        }
    }

    private boolean isConnected() {
        // allowChat gates every send and retry. A false result also shows a tip, so callers only
        // need the boolean.
        if (XMPPConnectionManager.getInstance().allowChat()) {
            return true;
        }
        showMessageTip("没有正常连接聊天服务器，请稍后");
        return false;
    }

    /**
     * 保存消息并加入发送队列：文字为状态0，图片为状态3（先上传）。
     */
    private boolean send(int type, String text, String filePath) {
        if (!isConnected()) {
            return false;
        }
        // Sender fields are read from the subclass hooks at send time, so each message carries the
        // profile that was current when it was written.
        MessageBody body = new MessageBody();
        body.setMessageType(type);
        body.setMessageBody(text);
        body.setBusinessType(businessType);
        body.setFromUserId(getCurUserId());
        body.setFromUserName(getCurUserName());
        body.setFromUserImage(getCurUserImage());
        body.setFromUserType(getCurUserType());
        body.setFromUserTypeImage(getCurUserTypeImage());

        ChatMessage message = new ChatMessage();
        message.setThreadId(threadId);
        message.setFromJID(getCurUserJid());
        message.setToJID(toUser);
        message.setSend(true);
        // A file path means upload first (3); otherwise the message is ready to send (0).
        message.setState(filePath == null ? 0 : 3);
        message.setType(type);
        message.setLocalFilePath(filePath);
        message.setTimeStamp(new Date());
        message.setMessageBody(body);
        // Saved before queuing because the queue works by row id, which exists only after save.
        message.save();
        // Updates the thread summary with this message without counting it as unread.
        ChatThread.increaseUnreadCount(threadId, message, false);

        ChatMessageManager.getInstance().addToSendQueue(message.getId());
        refresh();
        return true;
    }

    // 会话未读数清零，取消通知，通知主页面更新未读数
    private void readMessages() {
        // A missing thread row is tolerated; the notification is cancelled and the broadcast sent
        // either way.
        ChatThread chatThread = ChatThread.getChatThreadByThreadId(threadId);
        if (chatThread != null && chatThread.getUnreadCount() > 0) {
            chatThread.setUnreadCount(0);
            chatThread.save();
        }
        NotificationUtils.cancel(this, DEFAULT_NOTIFICATION_ID);
        sendBroadcast(new Intent(UNREAD_MESSAGE));
    }

    private void refresh() {
        // Reloads every message of the thread each time, so the cost grows with the length of the
        // history.
        messageList = ChatMessage.getChatMessages(threadId);
        adapter.notifyDataSetChanged();
    }

    private void playVoice(final String url) {
        // The download runs off the UI thread, and voiceHandler plays the downloaded file once
        // SoundUtils reports success.
        TaskManager.executeSingle(new Runnable() {
            @Override
            public void run() {
                SoundUtils.playChatAudio(url, voiceHandler);
            }
        });
    }

    /**
     * Created with the activity, so it handles messages on the main thread; any message other than
     * a successful download is ignored.
     */
    private Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SoundUtils.DOWNLOAD_SUCCESS) {
                SoundUtils.playRecordFile(msg.getData().getString("path"), null);
            }
        }
    };

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissed first so the menu closes whichever item was chosen.
            menuWindow.dismiss();
            if (v.getId() == R.id.tv_copy) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the display text from getUIContent, so a showType 5 message copies its
                // shown content and not the raw JSON.
                cm.setPrimaryClip(ClipData.newPlainText("chat", selectedMessage.getUIContent()));
                showMessageTip("已复制");
            } else if (v.getId() == R.id.tv_delete) {
                // After the row is deleted, the thread summary is recomputed so the conversation
                // list does not keep showing a removed message.
                selectedMessage.delete();
                ChatThread.syncLastMessage(threadId);
                refresh();
            }
        }
    };

    // 收到当前会话的消息时刷新，并中止广播
    private BroadcastReceiver chatMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id extra becomes -1, which matches no row, so the broadcast passes on
            // untouched.
            ChatMessage message = ChatMessage.getChatMessageById(intent.getLongExtra(ChatService.RECEIVE_MESSAGE_NOTIFICATION_MESSAGE_ID, -1));
            if (message != null && threadId.equals(message.getThreadId())) {
                readMessages();
                refresh();
                // Aborted only for this thread's messages; broadcasts for other conversations
                // continue to later receivers.
                abortBroadcast();
            }
        }
    };

    // 发送结果在发送线程回调，转到UI线程刷新
    private ChatMessageSendListener sendListener = new ChatMessageSendListener() {
        @Override
        public void onSuccess(Long messageId) {
            runOnUiThread(refreshRunnable);
        }

        @Override
        public void onFailure(Long messageId, Exception e) {
            runOnUiThread(refreshRunnable);
        }
    };

    /**
     * One shared instance serves both send callbacks; posting it several times simply refreshes
     * several times.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    private class ChatAdapter extends BaseAdapter {

        /**
         * Formats timestamps to the minute; used only from getView on the UI thread.
         */
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because the rows are rebuilt on every refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view property below is set on each call in both
            // branches, clearing values left over from an earlier message.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.chat_item, parent, false);
            }
            ChatMessage message = messageList.get(position);
            MessageBody body = message.getMessageBody();
            // A message with no body is drawn as text.
            int messageType = body == null ? 1 : body.getMessageType();

            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_time.setText(message.getTimeStamp() == null ? "" : format.format(message.getTimeStamp()));
            LinearLayout ll_message = (LinearLayout) convertView.findViewById(R.id.ll_message);
            ll_message.setGravity((message.isSend() ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);

            TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            int state = message.getState();
            // The status line shows only for the user's own unsent messages: states 0 or 3 show
            // the in-progress text, and 2 or 4 show the tap-to-retry text.
            tv_state.setVisibility(message.isSend() && state != 1 ? View.VISIBLE : View.GONE);
            tv_state.setText(state == 2 || state == 4 ? "发送失败，点击重发" : "发送中");

            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            ImageView iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
            tv_content.setBackgroundColor(message.isSend() ? 0xFFA0E75A : 0xFFFFFFFF);
            if (messageType == 2 && message.getShowType() != 5) {
                tv_content.setVisibility(View.GONE);
                iv_picture.setVisibility(View.VISIBLE);
                // Own pictures that have a local path show that file, even after upload. Received
                // pictures, and own pictures without a path, load from the URL in the body.
                if (message.isSend() && message.getLocalFilePath() != null) {
                    iv_picture.setImageBitmap(ImageUtils.getBitmapForFile(message.getLocalFilePath()));
                } else {
                    RequestUtils.showImage(iv_picture, body.getMessageBody());
                }
            } else {
                tv_content.setVisibility(View.VISIBLE);
                iv_picture.setVisibility(View.GONE);
                // Voice entries show a tap-to-play label instead of their content, while showType
                // 5 always shows getUIContent.
                tv_content.setText(messageType == 3 && message.getShowType() != 5 ? "[语音] 点击播放" : message.getUIContent());
            }
            return convertView;
        }
    }
}
