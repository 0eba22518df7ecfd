/*
 * Builds a horizontal chat input bar in code: a picture button, a text field that takes the
 * leftover width, and a send button, from left to right. Both buttons share one click handler,
 * this view itself, which passes clicks on to a single OnSendListener that the owner sets. A send
 * click trims the text, drops empty input, and clears the field only when the listener reports
 * success.
 */
package com.fenvetro.manjia.chat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvetro.manjia.R;

/**
 * 聊天输入框：图片按钮、文字输入、发送按钮。
 */
public class MessageInputBox extends LinearLayout implements View.OnClickListener {

    /**
     * Callbacks supplied by the owner; until one is set, clicks on either button do nothing and
     * typed text stays in the field.
     */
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

        btn_picture = addButton(context, "图片");

        et_content = new EditText(context);
        et_content.setHint("请输入消息");
        et_content.setBackgroundColor(Color.WHITE);
        et_content.setTextColor(0xFF333333);
        // Width 0 with weight 1 makes the field take all the space left after the two wrap-content
        // buttons.
        addView(et_content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        btn_send = addButton(context, "发送");
    }

    // 红色按钮，与其他画面的按钮相同
    private Button addButton(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.btn_red);
        // Registering this view as the listener lets onClick tell the buttons apart by comparing
        // against the stored fields.
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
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
            // Whitespace-only input trims to empty and never reaches onSendText, e.g. "  ". If the
            // listener returns false, the text is kept so the user can try again.
            if (text.length() > 0 && onSendListener.onSendText(text)) {
                et_content.setText("");
            }
        }
    }
}
