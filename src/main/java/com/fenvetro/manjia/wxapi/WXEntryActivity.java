/*
 * Activity that inherits all of its behaviour from Umeng's WeChat callback activity.
 */
package com.fenvetro.manjia.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
