/*
 * Response listener that only logs: it has no context, skips the token check, and overrides every
 * feedback hook, so no toast, tip or redirect is shown.
 */
package com.fenvetro.manjia.net;

import android.util.Log;

import com.fenvetro.manjia.BaseActivity;
import com.fenvetro.manjia.model.BaseModel;

/**
 * 网络请求响应静默处理。
 *
 */
public class SilentResponseListener extends BaseResponseListener<String> {
    private static final String TAG = "SilentResponseListener";


    public SilentResponseListener() {
        // The cast selects the Context constructor; the null context also leaves baseActivity
        // null, so hiding the dialog does nothing.
        super((BaseActivity)null, false);
    }

    @Override
    protected void processSuccess(String response) {
        Log.d(TAG, response);
    }

    @Override
    protected void processFailure(BaseModel dto) {
    }

    @Override
    protected void processError(Exception error) {
        Log.e(TAG, "", error);
    }

    @Override
    protected void processException(Exception error) {
        Log.e(TAG, "", error);
    }

    @Override
    protected void onAfterResponse() {
    }
}
