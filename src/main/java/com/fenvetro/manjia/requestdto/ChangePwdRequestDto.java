package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries the current, new and confirmation passwords as Strings. Nothing here checks that newPwd
 * equals confirmPwd.
 */
public class ChangePwdRequestDto implements RequestDto {

	private String token;

	private String currentPwd;

	private String newPwd;

	private String confirmPwd;

	public String getToken() {
		return token;
	}

	public ChangePwdRequestDto setToken(String token) {
		this.token = token;
		return this;
	}

	public String getCurrentPwd() {
		return currentPwd;
	}

	public ChangePwdRequestDto setCurrentPwd(String currentPwd) {
		this.currentPwd = currentPwd;
		return this;
	}

	public String getNewPwd() {
		return newPwd;
	}

	public ChangePwdRequestDto setNewPwd(String newPwd) {
		this.newPwd = newPwd;
		return this;
	}

	public String getConfirmPwd() {
		return confirmPwd;
	}

	public ChangePwdRequestDto setConfirmPwd(String confirmPwd) {
		this.confirmPwd = confirmPwd;
		return this;
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		if (getToken() != null) {
			map.put("token", getToken());
		}
		if (getCurrentPwd() != null) {
			map.put("currentPwd", getCurrentPwd());
		}
		if (getNewPwd() != null) {
			map.put("newPwd", getNewPwd());
		}
		if (getConfirmPwd() != null) {
			map.put("confirmPwd", getConfirmPwd());
		}
		return map;
	}
}
