// Stand-in for the Umeng social SDK, written for this project: the WeChat callback page closes at
// once, so no sign-in or share result ever arrives.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
