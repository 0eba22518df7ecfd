/*
 * Checks whether the package com.tencent.mm is installed, and starts an app payment. weiXinPay
 * fetches the payment fields with a blocking GET, copies them into a PayReq and hands it to the
 * IWXAPI. Any path that does not end in a successful sendReq, including any exception, sends
 * MSG_PAY_FAILED to the caller's handler.
 */
package com.fenvetro.manjia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.fenvetro.manjia.ConfigURL;
import com.fenvetro.manjia.model.BaseModel;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/**
 * 微信支付
 */
public class WeixinUtil {

	/**
	 * 微信支付请求失败时发给 handler 的消息
	 */
	public static final int MSG_PAY_FAILED = 2;

	/**
	 * 是否安装了微信客户端
	 */
	public static boolean isWeixinAvilible(Context context) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which is the
			// false case.
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 在工作线程中调用：GET url 取得预支付信息（data: appid, partnerid, prepayid, package, noncestr,
	 * timestamp, sign），调起微信支付。失败时向 handler 发送 MSG_PAY_FAILED。
	 */
	public static void weiXinPay(IWXAPI api, String url, Handler handler) {
		try {
			URL u = new URL(ConfigURL.toServerUrl(url));
			// 查询串中的中文按 UTF-8 编码
			u = new URL(new URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null).toASCIIString());
			InputStream in = u.openStream();
			// The \A delimiter makes next() return the whole body at once; an empty body throws,
			// which ends in MSG_PAY_FAILED.
			String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			BaseModel<Map<String, String>> model = GsonUtils.fromJson(text, new TypeToken<BaseModel<Map<String, String>>>() {
			}.getType());
			Map<String, String> data = model.getData();
			// Only ret "1" with a non-null data map goes on to the request; anything else falls
			// through to the failure message.
			if ("1".equals(model.getRet()) && data != null) {
				PayReq req = new PayReq();
				req.appId = data.get("appid");
				req.partnerId = data.get("partnerid");
				req.prepayId = data.get("prepayid");
				req.packageValue = data.get("package");
				req.nonceStr = data.get("noncestr");
				req.timeStamp = data.get("timestamp");
				req.sign = data.get("sign");
				if (api.sendReq(req)) {
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(MSG_PAY_FAILED);
	}
}
