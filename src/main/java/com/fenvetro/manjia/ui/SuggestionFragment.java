/*
 * Feedback form: submit checks that the title and content are not blank, sends them with the
 * user's token, and goes back to the previous screen on success. There is no failure override, so
 * the base listener handles failed replies and the form keeps its text for another try.
 */
package com.fenvetro.manjia.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.SuggestionRequestDto;
import com.fenvetro.manjia.util.StringUtils;

public class SuggestionFragment extends BaseFragment {
    private EditText et_content;
    private EditText et_title;
    private Button btn_submit;

    @Override
    protected int getLayoutId() {
        return R.layout.suggestion;
    }

    @Override
    protected void onCreateViewDone(View view) {
        setBackVisible(true);
        et_content = (EditText) view.findViewById(R.id.et_content);
        et_title = (EditText) view.findViewById(R.id.et_title);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        // Only the submit button is registered for clicks here.
        setOnClickListener(view, R.id.btn_submit);
    }

    @Override
    public String initContent() {
        return "意见与反馈";
    }

    @Override
    protected void onClickEvent(int viewId) {
        switch (viewId) {
        case R.id.btn_submit:
            submit();
            break;

        default:
            showMessageTip("没有实现这个button的点击事件");
            break;
        }
    }

    private void submit() {
        if (valid()) {
            SuggestionRequestDto requestDto = new SuggestionRequestDto();
            requestDto.setToken(userInfo.getToken());
            requestDto.setMsg_content(et_content.getText().toString());
            requestDto.setMsg_title(et_title.getText().toString());
            // Disabled before sending and re-enabled in onAfterResponse, so repeated taps cannot
            // send duplicate messages while one is pending.
            btn_submit.setEnabled(false);
            sendRequest("https://api.shop-service.example/api_app/user/usercenter/setMsgInfo", requestDto, new BaseResponseListener<String>(this) {

                @Override
                protected void processSuccess(String responseText) {
                    goBack();
                }

                @Override
                protected void onAfterResponse() {
                    btn_submit.setEnabled(true);
                }
            });
        }
    }

    /**
     * Checks the title first and stops at the first blank field, focusing it. For example, if both
     * fields are blank, only the title message is shown and the title gets focus.
     */
    private boolean valid() {
        boolean result = false;

        String title = et_title.getText().toString();
        if (StringUtils.isBlank(title)) {
            showMessageTip(R.string.E001, "标题");
            et_title.requestFocus();
        } else {
            String content = et_content.getText().toString();
            if (StringUtils.isBlank(content)) {
                showMessageTip(R.string.E001, "意见与反馈内容");
                et_content.requestFocus();
            } else {
                result = true;
            }
        }

        return result;
    }

}
