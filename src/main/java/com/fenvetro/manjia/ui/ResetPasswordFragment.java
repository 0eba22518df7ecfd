/*
 * Resets a forgotten password: one button asks the server to text a security code to the entered
 * mobile number, the other sends the number, the code and the new password twice. Clicks reach
 * onClickEvent, which dispatches to sendSecurityCode or submit. No session id is kept between the
 * two requests; the server receives the mobile number in both. After a successful reset the
 * fragment shows a tip and goes back to the previous screen.
 */
package com.fenvetro.manjia.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.MobileSendSecurityCodeRequestDto;
import com.fenvetro.manjia.requestdto.ResetpwdRequestDto;

/**
 * 找回密码（page 1）：手机验证码 + 新密码，成功后回到登录画面。
 */
public class ResetPasswordFragment extends BaseFragment {
    private EditText et_mobile;
    private EditText et_security_code;
    private EditText et_password;
    private EditText et_confirm_password;
    /**
     * Kept so submit can disable it while its request is pending.
     */
    private Button btn_submit;

    @Override
    protected int getLayoutId() {
        return R.layout.reset_password;
    }

    @Override
    protected void onCreateViewDone(View v) {
        setBackVisible(true);
        et_mobile = (EditText) findViewById(v, R.id.et_mobile);
        et_security_code = (EditText) findViewById(v, R.id.et_security_code);
        et_password = (EditText) findViewById(v, R.id.et_password);
        et_confirm_password = (EditText) findViewById(v, R.id.et_confirm_password);
        btn_submit = (Button) findViewById(v, R.id.btn_submit);
        setOnClickListener(v, R.id.btn_send_code);
        setOnClickListener(v, R.id.btn_submit);
    }

    @Override
    public String initContent() {
        return "找回密码";
    }

    @Override
    protected void onClickEvent(int viewId) {
        switch (viewId) {
        case R.id.btn_send_code:
            sendSecurityCode();
            break;
        case R.id.btn_submit:
            submit();
            break;
        default:
            break;
        }
    }

    // 获取验证码
    private void sendSecurityCode() {
        // A blank mobile number stops here without any network call.
        if (blank(et_mobile, "手机号")) {
            return;
        }
        // This DTO names the field with setPhone, while the reset DTO uses setMobile_phone.
        MobileSendSecurityCodeRequestDto requestDto = new MobileSendSecurityCodeRequestDto()
                .setPhone(et_mobile.getText().toString());
        sendRequest("https://www.shop.example/api_app/user/login/mobileSendSecurityCode", requestDto,
                new BaseResponseListener<String>(this, false) {
                    @Override
                    protected void processSuccess(String responseText) {
                        // The reply body is not parsed; a successful response alone triggers the
                        // tip.
                        showMessageTip("验证码已发送，请注意查收");
                    }
                });
    }

    // 重置密码
    private void submit() {
        // The first blank field in this order ends the chain and returns, so nothing is sent.
        if (blank(et_mobile, "手机号") || blank(et_security_code, "验证码") || blank(et_password, "新密码")
                || blank(et_confirm_password, "确认密码")) {
            return;
        }
        ResetpwdRequestDto requestDto = new ResetpwdRequestDto().setMobile_phone(et_mobile.getText().toString())
                .setPwd(et_password.getText().toString()).setConfirmPwd(et_confirm_password.getText().toString())
                .setSecurityCode(et_security_code.getText().toString());

        // Disabled before sending so repeated taps cannot post the reset twice.
        btn_submit.setEnabled(false);
        sendRequest("https://www.shop.example/api_app/user/login/resetPwd", requestDto,
                new BaseResponseListener<String>(this, false) {
                    @Override
                    protected void processSuccess(String responseText) {
                        showMessageTip("密码已重置，请使用新密码登录");
                        // Leaves this page right after the tip, returning to the screen that
                        // opened it.
                        goBack();
                    }

                    @Override
                    protected void onAfterResponse() {
                        btn_submit.setEnabled(true);
                    }
                });
    }
}
