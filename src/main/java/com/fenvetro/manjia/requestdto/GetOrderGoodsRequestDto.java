package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class GetOrderGoodsRequestDto implements RequestDto {

	private String token;

	private String order_sn;

	private String last_time;

	public String getToken() {
		return token;
	}

	public GetOrderGoodsRequestDto setToken(String token) {
		this.token = token;
		return this;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public GetOrderGoodsRequestDto setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
		return this;
	}

	public String getLast_time() {
		return last_time;
	}

	public GetOrderGoodsRequestDto setLast_time(String last_time) {
		this.last_time = last_time;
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
		if (getLast_time() != null) {
			map.put("last_time", getLast_time());
		}
		return map;
	}
}
