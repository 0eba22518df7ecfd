/*
 * Lets the user replace the account's mobile number. One button asks the server to send a security
 * code to the number typed in, and the other submits that number with the code to updUser. Both
 * actions read the same phone field, so the code is requested for, and submitted with, whatever
 * the field holds at each click. On success the cached userInfo takes the new number and the
 * screen closes.
 */
package com.fenvetro.manjia.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.MobileSendSecurityCodeRequestDto;
import com.fenvetro.manjia.requestdto.UpdUserRequestDto;

/**
 * 更换手机号（page 3013）：新手机号 + 验证码 → updUser。
 */
public class ChangeMobileFragment extends BaseFragment {
    /**
     * Read both when requesting a code and when submitting, so editing it between the two sends a
     * different number than the one the code went to.
     */
    private EditText et_mobile;
    private EditText et_security_code;
    private Button btn_submit;

    @Override
    protected int getLayoutId() {
        return R.layout.change_mobile;
    }

    @Override
    protected void onCreateViewDone(View v) {
        setBackVisible(true);
        et_mobile = (EditText) findViewById(v, R.id.et_mobile);
        et_security_code = (EditText) findViewById(v, R.id.et_security_code);
        btn_submit = (Button) findViewById(v, R.id.btn_submit);
        // Only these two buttons are routed to onClickEvent; any other view in the layout gets no
        // click handling here.
        setOnClickListener(v, R.id.btn_send_code);
        setOnClickListener(v, R.id.btn_submit);
    }

    @Override
    public String initContent() {
        return "更换手机号";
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
        // A true result from blank ends the method before any request is built.
        if (blank(et_mobile, "新手机号")) {
            return;
        }
        // The phone is sent exactly as typed, with no trimming or format check here.
        MobileSendSecurityCodeRequestDto requestDto = new MobileSendSecurityCodeRequestDto()
                .setPhone(et_mobile.getText().toString());
        sendRequest("https://www.shop.example/api_app/user/login/mobileSendSecurityCode", requestDto,
                new BaseResponseListener<String>(this) {
                    @Override
                    protected void processSuccess(String responseText) {
                        showMessageTip("验证码已发送，请注意查收");
                    }
                });
    }

    private void submit() {
        if (blank(et_mobile, "新手机号") || blank(et_security_code, "验证码")) {
            return;
        }
        // Captured as a final local so the success callback stores the number that was actually
        // submitted, even if the field is edited while the request is in flight.
        final String mobile = et_mobile.getText().toString();
        UpdUserRequestDto requestDto = new UpdUserRequestDto().setToken(userInfo.getToken()).setMobile_phone(mobile)
                .setSecurityCode(et_security_code.getText().toString());

        // Disabled before sending so a second tap cannot fire a duplicate updUser; the listener's
        // onAfterResponse turns it back on.
        btn_submit.setEnabled(false);
        sendRequest("https://www.shop.example/api_app/user/usercenter/updUser", requestDto,
                new BaseResponseListener<String>(this) {
                    @Override
                    protected void processSuccess(String responseText) {
                        // Keeps the locally cached profile in step with the change without
                        // reloading it from the server.
                        userInfo.setMobilePhone(mobile);
                        showMessageTip("手机号更换成功");
                        goBack();
                    }

                    @Override
                    protected void onAfterResponse() {
                        btn_submit.setEnabled(true);
                    }
                });
    }
}
