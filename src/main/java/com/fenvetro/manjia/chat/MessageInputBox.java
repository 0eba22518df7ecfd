package com.fenvetro.manjia.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 聊天输入框：图片按钮、文字输入、发送按钮。
 */
public class MessageInputBox extends LinearLayout implements View.OnClickListener {

    public interface OnSendListener {
        /**
         * 发送文字，返回true时清空输入框。
         */
        boolean onSendText(String text);

        // 选择图片
        void onSelectPicture();
    }

    private EditText et_content;
    private Button btn_send;
    private Button btn_picture;
    private OnSendListener onSendListener;

    public MessageInputBox(Context context) {
        this(context, null);
    }

    public MessageInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        btn_picture = new Button(context);
        btn_picture.setText("图片");
        btn_picture.setOnClickListener(this);
        addView(btn_picture, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        et_content = new EditText(context);
        et_content.setHint("请输入消息");
        addView(et_content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        btn_send = new Button(context);
        btn_send.setText("发送");
        btn_send.setOnClickListener(this);
        addView(btn_send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    @Override
    public void onClick(View v) {
        if (onSendListener == null) {
            return;
        }
        if (v == btn_picture) {
            onSendListener.onSelectPicture();
        } else if (v == btn_send) {
            String text = et_content.getText().toString().trim();
            if (text.length() > 0 && onSendListener.onSendText(text)) {
                et_content.setText("");
            }
        }
    }
}
