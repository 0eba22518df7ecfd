/*
 * Volley callback for bitmap requests that passes the image or the error to subclass hooks and
 * runs onAfterResponse in both cases. An exception from processSuccess still propagates after
 * onAfterResponse, while one from processError is only logged.
 */
package com.fenvetro.manjia.net;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 图片获取回调。
 */
public abstract class ImageResponseListener implements Response.Listener<Bitmap>,
        Response.ErrorListener {

    protected abstract void processSuccess(Bitmap response);

    public void onResponse(Bitmap response) {
        try {
            processSuccess(response);

        } finally {

            onAfterResponse();
        }
    }

    public void onErrorResponse(VolleyError error) {
        try {
            Log.e("BaseResponseListener", "Error: " + error.getMessage());
            processError(error);

        } catch (Exception e) {
            Log.e("BaseResponseListener", "Error: " + e.getMessage());

        } finally {
            onAfterResponse();
        }
    }

    protected void processError(Exception error) {
    }

    protected void onAfterResponse() {
    }
}
