package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class DelOrderRequestDto implements RequestDto {

	private String token;

	private String order_sn;

	public String getToken() {
		return token;
	}

	public DelOrderRequestDto setToken(String token) {
		this.token = token;
		return this;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public DelOrderRequestDto setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
		return this;
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		if (getToken() != null) {
			map.put("token", getToken());
		}
		if (getOrder_sn() != null) {
			map.put("order_sn", getOrder_sn());
		}
		return map;
	}
}
