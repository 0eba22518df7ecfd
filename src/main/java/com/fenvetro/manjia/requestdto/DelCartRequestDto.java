package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class DelCartRequestDto implements RequestDto {

	private String token;

	private String rec_id;

	public String getToken() {
		return token;
	}

	public DelCartRequestDto setToken(String token) {
		this.token = token;
		return this;
	}

	public String getRec_id() {
		return rec_id;
	}

	public DelCartRequestDto setRec_id(String rec_id) {
		this.rec_id = rec_id;
		return this;
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		if (getToken() != null) {
			map.put("token", getToken());
		}
		if (getRec_id() != null) {
			map.put("rec_id", getRec_id());
		}
		return map;
	}
}
