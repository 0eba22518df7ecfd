/*
 * Signs the user in with a QQ, WeChat or Weibo account. Each button starts the UMeng OAuth flow
 * for that platform, and on completion the returned profile map becomes a userlogin request
 * carrying the login type, third-party id, nickname, avatar and sex. A successful reply is saved
 * to userInfo and to shared preferences, the application's conflict flag is cleared, and the app
 * restarts at MainActivity with the other activities closed. Authorization errors and cancels only
 * show a tip and leave the user on this screen.
 */
package com.fenvetro.manjia.ui;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.BaseActivity;
import com.fenvetro.manjia.BaseApplication;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.LoginRequestDto;
import com.fenvetro.manjia.responsedto.LoginResponseDto;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.StringUtils;
import com.fenvetro.manjia.util.TokenUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 快捷登录：QQ / 微信 / 微博授权后用第三方账号登录（userlogin 的 quick_login* 参数）。
 */
public class QuickLoginActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_login;
    }

    @Override
    protected void onCreateDone() {
        setTileText("快捷登录");
        setBackVisible(true);
        findViewById(R.id.tv_qq).setOnClickListener(this);
        findViewById(R.id.tv_weixin).setOnClickListener(this);
        findViewById(R.id.tv_weibo).setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int viewId) {
        switch (viewId) {
        case R.id.tv_qq:
            // Each button pairs a UMeng platform with the login type constant that is sent to the
            // server.
            auth(SHARE_MEDIA.QQ, QUICK_LOGIN_TYPE_QQ);
            break;
        case R.id.tv_weixin:
            auth(SHARE_MEDIA.WEIXIN, QUICK_LOGIN_TYPE_WX);
            break;
        case R.id.tv_weibo:
            auth(SHARE_MEDIA.SINA, QUICK_LOGIN_TYPE_WB);
            break;
        default:
            break;
        }
    }

    // 第三方授权
    private void auth(SHARE_MEDIA platform, final String type) {
        // Only onComplete leads to a login request; onStart does nothing.
        UMShareAPI.get(this).doOauthVerify(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                quickLogin(type, data);
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable t) {
                showMessageTip("第三方授权失败，请使用账号密码登录");
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                showMessageTip("已取消授权");
            }
        });
    }

    // 用第三方账号登录
    private void quickLogin(final String type, Map<String, String> data) {
        // Platforms name their profile fields differently, so first tries each alternative key in
        // turn, for example "iconurl" before "profile_image_url".
        final String headPic = first(data, "iconurl", "profile_image_url");
        String gender = first(data, "gender");
        LoginRequestDto requestDto = new LoginRequestDto();
        requestDto.setQuick_logintype(type);
        requestDto.setQuick_loginid(first(data, "uid", "openid"));
        requestDto.setAlias(first(data, "name", "screen_name"));
        requestDto.setHeadPic(headPic);
        // Gender text "男" maps to "0" and "女" to "1"; anything else, including a missing value,
        // becomes "".
        requestDto.setSex("男".equals(gender) ? "0" : "女".equals(gender) ? "1" : "");
        requestDto.setDeviceType(DEVICE_TYPE_ANDROID);
        requestDto.setDeviceToken(TokenUtils.getDeviceToken());

        sendRequest("https://www.shop.example/api_app/user/login/userlogin", requestDto,
                new BaseResponseListener<String>(this, false) {
                    @Override
                    protected void processSuccess(String responseText) {
                        BaseModel<LoginResponseDto> baseModel = GsonUtils.fromJson(responseText,
                                new TypeToken<BaseModel<LoginResponseDto>>() {
                                }.getType());
                        LoginResponseDto responseDto = baseModel.getData();
                        userInfo.saveResponseDto(responseDto);
                        // headPic comes from the platform profile, not from the server reply, so
                        // the saved avatar is the third-party one.
                        userInfo.setQuickLoginType(type).setHeadPic(headPic);

                        // Stores the reply's jid and of_password under USER_PARAM and PASS_PARAM;
                        // apply writes them to disk asynchronously.
                        getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).edit()
                                .putString(USER_PARAM, responseDto.getJid())
                                .putString(PASS_PARAM, responseDto.getOf_password()).apply();
                        BaseApplication.getInstance().setConfilt(false);

                        gotoActivity(MainActivity.class, null);
                        ApplicationUtils.finishAllActivities();
                    }
                });
    }

    /**
     * Returns the first non-blank value among the keys in order, or "" when data is null or no key
     * has a value; with no "uid" but an "openid" present, the openid is returned.
     */
    private static String first(Map<String, String> data, String... keys) {
        for (String key : keys) {
            if (data != null && !StringUtils.isBlank(data.get(key))) {
                return data.get(key);
            }
        }
        return "";
    }
}
