package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class DelMywalletRequestDto implements RequestDto {

	private String token;

	private String id;

	public String getToken() {
		return token;
	}

	public DelMywalletRequestDto setToken(String token) {
		this.token = token;
		return this;
	}

	public String getId() {
		return id;
	}

	public DelMywalletRequestDto setId(String id) {
		this.id = id;
		return this;
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		if (getToken() != null) {
			map.put("token", getToken());
		}
		if (getId() != null) {
			map.put("id", getId());
		}
		return map;
	}
}
