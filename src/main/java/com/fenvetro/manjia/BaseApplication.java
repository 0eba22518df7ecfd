/*
 * Holds process-wide state: onCreate publishes the instance for static access, then sets up
 * utilities, the database, region data, a file cache and chat messages in that order. Two flags
 * track chat-server login and whether the account logged in elsewhere; setting the latter to true
 * sends an ordered broadcast named through makeAction.
 */
package com.fenvetro.manjia;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.activeandroid.ActiveAndroid;
import com.fenvetro.manjia.cache.FileCacheManager;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.RegionDataLoader;
import com.fenvetro.manjia.xmpp.ChatMessageManager;
import com.fenvetro.manjia.xmpp.ChatService;

/**
 * 应用.
 */
public class BaseApplication extends Application {

	// 文件缓存大小
	private static final int FILE_CACHE_SIZE = 50 * 1024 * 1024;

	private static BaseApplication instance;

	// 帐号在别处登录
	private boolean confilt;

	// 聊天服务器已登录
	private boolean xmppLogin;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, getInstance returns null.
		instance = this;
		ApplicationUtils.init(this);
		ActiveAndroid.initialize(this);
		RegionDataLoader.loadIfEmpty(this);
		FileCacheManager.getInstance().init(this, "files", FILE_CACHE_SIZE);
		ChatMessageManager.getInstance().init();
	}

	/**
	 * 本应用的版本名.
	 */
	public String getApkVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string stands for an unknown version.
			return "";
		}
	}

	/**
	 * 帐号在别处登录时为true，并通知画面重新登录.
	 */
	public void setConfilt(boolean confilt) {
		this.confilt = confilt;
		// Clearing the flag sends nothing.
		if (confilt) {
			sendOrderedBroadcast(new Intent(makeAction(ChatService.CONFILT_MESSAGE)), null);
		}
	}

	public boolean isConfilt() {
		return confilt;
	}

	public void setXmppLogin(boolean xmppLogin) {
		this.xmppLogin = xmppLogin;
	}

	public boolean isXmppLogin() {
		return xmppLogin;
	}

	/**
	 * 本应用的广播Action.
	 */
	public String makeAction(String action) {
		// Prefixes the package name, so action "X" becomes "<package name>.X".
		return getPackageName() + "." + action;
	}
}
