// Stand-in for the Umeng social SDK, written for this project: third-party sign-in is not
// available, so every attempt ends in onError (never signed in).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Posts onStart then onError (action 0, authorise) to the main looper. */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, 0, new UnsupportedOperationException("此版本不支持" + platform + "第三方登录"));
            }
        });
    }
}
