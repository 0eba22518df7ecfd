package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class GetAdvertisementRequestDto implements RequestDto {

	private String token;

	private String position_id;

	private String last_time;

	public String getToken() {
		return token;
	}

	public GetAdvertisementRequestDto setToken(String token) {
		this.token = token;
		return this;
	}

	public String getPosition_id() {
		return position_id;
	}

	public GetAdvertisementRequestDto setPosition_id(String position_id) {
		this.position_id = position_id;
		return this;
	}

	public String getLast_time() {
		return last_time;
	}

	public GetAdvertisementRequestDto setLast_time(String last_time) {
		this.last_time = last_time;
		return this;
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		if (getToken() != null) {
			map.put("token", getToken());
		}
		if (getPosition_id() != null) {
			map.put("position_id", getPosition_id());
		}
		if (getLast_time() != null) {
			map.put("last_time", getLast_time());
		}
		return map;
	}
}
