/*
 * Collects the current password, a new password and its confirmation, and sends all three with the
 * session token to changePwd, closing the screen on success. Only emptiness is checked here; the
 * new and confirm values are sent as typed and are not compared locally.
 */
package com.fenvetro.manjia.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.ChangePwdRequestDto;

/**
 * 修改密码（page 3012）。
 */
public class ChangePasswordFragment extends BaseFragment {
    private EditText et_current_password;
    private EditText et_new_password;
    private EditText et_confirm_password;
    private Button btn_submit;

    @Override
    protected int getLayoutId() {
        return R.layout.change_password;
    }

    @Override
    protected void onCreateViewDone(View v) {
        setBackVisible(true);
        et_current_password = (EditText) findViewById(v, R.id.et_current_password);
        et_new_password = (EditText) findViewById(v, R.id.et_new_password);
        et_confirm_password = (EditText) findViewById(v, R.id.et_confirm_password);
        btn_submit = (Button) findViewById(v, R.id.btn_submit);
        // Only the submit button is wired, so the switch below has a single reachable case.
        setOnClickListener(v, R.id.btn_submit);
    }

    @Override
    public String initContent() {
        return "修改密码";
    }

    @Override
    protected void onClickEvent(int viewId) {
        switch (viewId) {
        case R.id.btn_submit:
            submit();
            break;
        default:
            break;
        }
    }

    private void submit() {
        // The || chain stops at the first empty field, so at most one prompt appears per tap, in
        // the order current, new, confirm.
        if (blank(et_current_password, "当前密码") || blank(et_new_password, "新密码")
                || blank(et_confirm_password, "确认密码")) {
            return;
        }
        ChangePwdRequestDto requestDto = new ChangePwdRequestDto().setToken(userInfo.getToken())
                .setCurrentPwd(et_current_password.getText().toString())
                .setNewPwd(et_new_password.getText().toString())
                .setConfirmPwd(et_confirm_password.getText().toString());

        // Disabled while the request runs to stop a duplicate change request; re-enabled from the
        // listener's onAfterResponse.
        btn_submit.setEnabled(false);
        sendRequest("https://www.shop.example/api_app/user/usercenter/changePwd", requestDto,
                new BaseResponseListener<String>(this) {
                    @Override
                    protected void processSuccess(String responseText) {
                        showMessageTip("密码修改成功");
                        goBack();
                    }

                    @Override
                    protected void onAfterResponse() {
                        btn_submit.setEnabled(true);
                    }
                });
    }
}
