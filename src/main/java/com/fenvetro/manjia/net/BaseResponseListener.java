/*
 * Base for Volley callbacks that receive a JSON string and use its getMsgno and getRet values to
 * choose which subclass hook runs. onResponse parses the body into BaseModel and then does one of
 * three things: it redirects to login for "HD_E042", calls processSuccess when ret is "1", or
 * calls processFailure when ret is "0". onErrorResponse handles transport failures through
 * processError. Both paths end with onAfterResponse and then hide the progress dialog, which
 * happens only when the context is a BaseActivity.
 */
package com.fenvetro.manjia.net;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvetro.manjia.BaseActivity;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.BuildConfig;
import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.ui.LoginActivity;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.MessageUtils;
import com.fenvetro.manjia.xmpp.XMPPConnectionManager;

/**
 * 网络请求响应监听。
 *
 */
public abstract class BaseResponseListener<T> implements Response.Listener<String>,
        Response.ErrorListener {
    private static final String TAG = "BaseResponseListener";

    /**
     * When false, an "HD_E042" reply is not treated as an expired token and falls through to the
     * ret checks.
     */
    private boolean needValidToken = true; // 是否需要验证接口token， 默认需要。
    private String requestUrl = "";

    protected Context context;

    protected BaseActivity baseActivity;

    public BaseResponseListener(Context context, boolean needValidToken) {
        this.needValidToken = needValidToken;
        this.context = context;

        try{
            // Kept only when the context is a BaseActivity; otherwise null, which turns off the
            // login redirect and dialog hiding.
            baseActivity = (context instanceof BaseActivity) ? (BaseActivity)context : null;
        }catch (Exception e){
            baseActivity = null;
        }

    }

    public BaseResponseListener(Context context) {
        this(context, true);
    }

    public BaseResponseListener(BaseFragment baseFragment) {
        this(baseFragment.getActivity());
    }

    public BaseResponseListener(BaseFragment baseFragment, boolean needValidToken) {
        this(baseFragment.getActivity(), needValidToken);
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    protected abstract void processSuccess(String response);

    protected void processFailure(BaseModel dto) {
        // 如果token过期，则退出，再重新登录。
        if(LibraryConst.REPEAT_LOGIN_MSG_NO.equals(dto.getMsgno())) {
            Toast.makeText(context, R.string.I008, Toast.LENGTH_SHORT).show();
            // 清除用户信息。
            LibraryConst.userInfo.clear();

            // 关闭已登录的聊天对象
            XMPPConnectionManager.getInstance().logout();

            //关闭所有Activity，跳转到登录界面
            ApplicationUtils.finishAllActivities();
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, dto.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onAfterResponse runs before the dialog is hidden, and both run even when handling throws.
     */
    public void onResponse(String response) {
        try {
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "BaseActivity = " + baseActivity);
                Log.d(TAG, "请求路径：“" + requestUrl + "”");
                Log.d(TAG, "返回数据：“" + response + "”");
            }

            // Any exception from parsing or from the hooks below, processSuccess included, is
            // logged and passed to processException.
            BaseModel dto = GsonUtils.fromJson(response,
                    BaseModel.class);


            if ("HD_E042".equals(dto.getMsgno()) && needValidToken) {
                MessageUtils.showMessageTip(dto.getMsg());
                //  跳到登录。
                if (null != baseActivity) {
                    baseActivity.gotoLogin();
                }
            } else if ("1".equals(dto.getRet())) {
                processSuccess(response);

            } else if ("0".equals(dto.getRet())) {
                processFailure(dto);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            processException(e);

        } finally {
            // 响应后处理
            onAfterResponse();
            // 隐藏进度条
            hideProgressDialog();
        }
    }

    public void onErrorResponse(VolleyError error) {
        try {
            Log.e(TAG, "请求失败：" + requestUrl, error);

            // The default shows the generic E000 tip; an exception thrown by an override is logged
            // and not rethrown.
            processError(error);

        } catch (Exception e) {
            Log.e(TAG, "处理请求失败时发生异常：" + requestUrl, e);

        } finally {
            // 响应后处理
            onAfterResponse();
            // 隐藏进度条
            hideProgressDialog();
        }
    }

    protected void processError(Exception error) {
        MessageUtils.showMessageTip(R.string.E000);
    }

    protected void processException(Exception error) {
    }

    protected void onAfterResponse() {
    }

    /**
     * 隐藏进度条。
     */
    private void hideProgressDialog() {
        // Failures here are only logged, so nothing escapes the finally blocks that call this
        // method.
        try {
            if (null != baseActivity) {
                baseActivity.hideProgressDialog();
            }
        } catch (Exception e) {
            Log.d(TAG, "隐藏进度条异常。", e);
        }
    }
}
