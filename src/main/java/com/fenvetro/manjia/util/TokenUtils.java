/*
 * Builds a device identifier on each call from build properties and the Wi-Fi MAC address, passes
 * it through StringUtils.encodeCacheKey and caps the result at 100 characters.
 */
package com.fenvetro.manjia.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fenvetro.manjia.BaseApplication;

public class TokenUtils {

	public static String getDeviceToken() {
		return genDeviceToken();
	}

	private static String genDeviceToken() {
		String deviceToken = Build.BOARD + Build.BRAND + getMacAddress()
				+ Build.DEVICE + Build.DISPLAY + Build.FINGERPRINT
				+ Build.HARDWARE + Build.HOST + Build.MODEL + Build.PRODUCT;
		deviceToken = StringUtils.encodeCacheKey(deviceToken);
		if (deviceToken.length() > 100) {
			deviceToken = deviceToken.substring(0, 100);
		}
		return deviceToken;
	}

	private static String getMacAddress() {
		// Falls back to an empty string when the Wi-Fi lookup throws or the address is empty, so
		// the token can still be built without it.
		String macAddress = "";
		try {
			WifiManager wm = (WifiManager) BaseApplication.getInstance()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();

			macAddress = wi.getMacAddress();
			if (TextUtils.isEmpty(macAddress)) {
				macAddress = "";
			}
		} catch (Exception e) {
			Log.e(TokenUtils.class.getName(), e.getMessage());
		}
		return macAddress;
	}
}
