/*
 * Plugs the signed-in user's details from userInfo into the ChatActivity base for a customer
 * service chat, and adds a helper that opens SecondActivity on a given page.
 */
package com.fenvetro.manjia.ui;

import android.os.Bundle;

import com.fenvetro.manjia.chat.MessageInputBox;
import com.fenvetro.manjia.chat.ui.ChatActivity;

/**
 * Title: ServiceChatActivity<br>
 * Description: 联系客服界面
 */
public class ServiceChatActivity extends ChatActivity {

	@Override
	protected void onCreateDone() {
		super.onCreateDone();
	}

	/**
	 * Left empty, so the message input box gets no extra setup here.
	 */
	@Override
	public void initChatMessageBox(MessageInputBox mb) {
	}

	@Override
	protected String getCurUserJid() {
		return userInfo.getJid();
	}

	@Override
	protected String getCurUserName() {
		return userInfo.getUserName();
	}

	@Override
	protected String getCurUserImage() {
		return userInfo.getHeadPic();
	}

	@Override
	protected String getCurUserType() {
		// Returns the fixed type string "3", independent of userInfo.
		return String.valueOf(3);
	}

	@Override
	protected String getCurUserTypeImage() {
		return userInfo.getUserRank();
	}

	@Override
	protected String getCurUserId() {
		// The user id, the real user id and the JID all return the same value.
		return userInfo.getJid();
	}

	@Override
	protected String getToken() {
		return userInfo.getToken();
	}

	@Override
	protected String getCurRealUserId() {
		return userInfo.getJid();
	}

	@Override
	protected String getCurRealUserImage() {
		return userInfo.getHeadPic();
	}
	
	public void gotoSecondActivity(int pageId, String title, Bundle args) {
		// 跳转到SecondActivity
		Bundle extras = null;
		if (args == null) {
			extras = new Bundle();
		} else {
			extras = args;
		}
		
		extras.putInt(PAGE_ID_PARAM, pageId);
		extras.putString(PAGE_TITLE_PARAM, title);
		
		gotoActivity(SecondActivity.class, extras);
	}
}
