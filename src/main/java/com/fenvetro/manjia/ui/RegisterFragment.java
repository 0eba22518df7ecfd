/*
 * Drives account registration: one button asks the server to text a security code to the entered
 * mobile number, the other submits the whole form, and a successful reply logs the user in at
 * once. Clicks on both buttons reach onClickEvent, which dispatches to sendSecurityCode or
 * register. The two requests share the sid field: the code request stores the session id the
 * server returns and register sends it back, so sid is null until a code request succeeds. On
 * success register fills the shared userInfo, saves the jid and of_password to preferences, opens
 * MainActivity and closes the tracked activities.
 */
package com.fenvetro.manjia.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.BaseApplication;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.RegSendSecurityCodeRequestDto;
import com.fenvetro.manjia.requestdto.RegisterRequestDto;
import com.fenvetro.manjia.responsedto.RegSendSecurityCodeResponseDto;
import com.fenvetro.manjia.responsedto.RegisterResponseDto;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.GsonUtils;

/**
 * 注册新账号（page 0）。注册成功即已登录（返回 token、jid、of_password），直接进入主页。
 */
public class RegisterFragment extends BaseFragment {
    private EditText et_user_name;
    private EditText et_password;
    private EditText et_confirm_password;
    private EditText et_alias;
    private EditText et_email;
    private EditText et_mobile;
    private EditText et_security_code;
    /**
     * Kept as a field so register can disable it while its request is pending and re-enable it
     * afterwards.
     */
    private Button btn_register;

    // 获取验证码时服务器返回的会话id，注册时回传
    private String sid;

    @Override
    protected int getLayoutId() {
        return R.layout.register;
    }

    @Override
    protected void onCreateViewDone(View v) {
        setBackVisible(true);
        et_user_name = (EditText) findViewById(v, R.id.et_user_name);
        et_password = (EditText) findViewById(v, R.id.et_password);
        et_confirm_password = (EditText) findViewById(v, R.id.et_confirm_password);
        et_alias = (EditText) findViewById(v, R.id.et_alias);
        et_email = (EditText) findViewById(v, R.id.et_email);
        et_mobile = (EditText) findViewById(v, R.id.et_mobile);
        et_security_code = (EditText) findViewById(v, R.id.et_security_code);
        btn_register = (Button) findViewById(v, R.id.btn_register);
        // Both buttons are wired here, and their clicks are dispatched by view id in onClickEvent.
        setOnClickListener(v, R.id.btn_send_code);
        setOnClickListener(v, R.id.btn_register);
    }

    @Override
    public String initContent() {
        return "注册新账号";
    }

    @Override
    protected void onClickEvent(int viewId) {
        switch (viewId) {
        case R.id.btn_send_code:
            sendSecurityCode();
            break;
        case R.id.btn_register:
            register();
            break;
        default:
            break;
        }
    }

    // 获取验证码
    private void sendSecurityCode() {
        // An empty mobile number stops here, before any network call.
        if (blank(et_mobile, "手机号")) {
            return;
        }
        RegSendSecurityCodeRequestDto requestDto = new RegSendSecurityCodeRequestDto()
                .setMobile_phone(et_mobile.getText().toString());
        sendRequest("https://www.shop.example/api_app/user/login/regSendSecurityCode", requestDto,
                new BaseResponseListener<String>(this, false) {
                    @Override
                    protected void processSuccess(String responseText) {
                        // The reply is parsed with a TypeToken so the generic BaseModel wrapper
                        // gets RegSendSecurityCodeResponseDto as its data type.
                        BaseModel<RegSendSecurityCodeResponseDto> baseModel = GsonUtils.fromJson(responseText,
                                new TypeToken<BaseModel<RegSendSecurityCodeResponseDto>>() {
                                }.getType());
                        // Each successful code request overwrites sid, so register sends back the
                        // session of the latest code requested.
                        sid = baseModel.getData().getSid();
                        showMessageTip("验证码已发送，请注意查收");
                    }
                });
    }

    // 注册
    private void register() {
        // The checks short-circuit left to right, and the first blank field ends the method; alias
        // and email are not checked and may be sent empty.
        if (blank(et_user_name, "用户名") || blank(et_password, "密码") || blank(et_confirm_password, "确认密码")
                || blank(et_mobile, "手机号") || blank(et_security_code, "验证码")) {
            return;
        }
        // Held in finals because the anonymous listener's success callback reads them after this
        // method has returned.
        final String userName = et_user_name.getText().toString();
        final String mobile = et_mobile.getText().toString();
        RegisterRequestDto requestDto = new RegisterRequestDto().setSid(sid).setUser_name(userName)
                .setPassword(et_password.getText().toString())
                .setConfirm_password(et_confirm_password.getText().toString())
                .setAlias(et_alias.getText().toString()).setEmail(et_email.getText().toString())
                .setMobile_phone(mobile).setSecurityCode(et_security_code.getText().toString());

        // Disabled before sending so repeated taps cannot submit the form twice while the request
        // is in flight.
        btn_register.setEnabled(false);
        sendRequest("https://www.shop.example/api_app/user/login/register", requestDto,
                new BaseResponseListener<String>(this, false) {
                    @Override
                    protected void processSuccess(String responseText) {
                        BaseModel<RegisterResponseDto> baseModel = GsonUtils.fromJson(responseText,
                                new TypeToken<BaseModel<RegisterResponseDto>>() {
                                }.getType());
                        RegisterResponseDto responseDto = baseModel.getData();
                        // 与登录相同：保存用户信息（注册响应只有这几项）和聊天账号，进入主页
                        userInfo.clear();
                        // userInfo was cleared first, so no value from an earlier session survives
                        // next to the fields set here.
                        userInfo.setToken(responseDto.getToken()).setJid(responseDto.getJid())
                                .setOpPassword(responseDto.getOf_password()).setAlias(responseDto.getAlias())
                                .setUserName(userName).setMobilePhone(mobile);
                        // apply writes the preferences asynchronously; the jid and of_password
                        // saved under USER_PARAM and PASS_PARAM are the same pair just set on
                        // userInfo.
                        getActivity().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).edit()
                                .putString(USER_PARAM, responseDto.getJid())
                                .putString(PASS_PARAM, responseDto.getOf_password()).apply();
                        BaseApplication.getInstance().setConfilt(false);

                        // MainActivity is started before finishAllActivities closes every activity
                        // ApplicationUtils has tracked, including the one hosting this fragment.
                        gotoActivity(MainActivity.class, null);
                        ApplicationUtils.finishAllActivities();
                    }

                    @Override
                    protected void onAfterResponse() {
                        // Undoes the disable done before sending, so the form can be submitted
                        // again.
                        btn_register.setEnabled(true);
                    }
                });
    }
}
