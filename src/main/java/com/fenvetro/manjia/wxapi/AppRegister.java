/*
 * On every broadcast this receiver is registered for, it creates a WeChat API handle for the
 * receiving context and registers the app ID with it, so WeChat calls can be made later.
 */
package com.fenvetro.manjia.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

		msgApi.registerApp("YOUR_WX_APP_ID");
	}
}
