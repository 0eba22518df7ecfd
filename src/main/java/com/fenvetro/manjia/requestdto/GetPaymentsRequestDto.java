package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class GetPaymentsRequestDto implements RequestDto {

	private String token;

	private String pay_id;

	private String last_time;

	public String getToken() {
		return token;
	}

	public GetPaymentsRequestDto setToken(String token) {
		this.token = token;
		return this;
	}

	public String getPay_id() {
		return pay_id;
	}

	public GetPaymentsRequestDto setPay_id(String pay_id) {
		this.pay_id = pay_id;
		return this;
	}

	public String getLast_time() {
		return last_time;
	}

	public GetPaymentsRequestDto setLast_time(String last_time) {
		this.last_time = last_time;
		return this;
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		if (getToken() != null) {
			map.put("token", getToken());
		}
		if (getPay_id() != null) {
			map.put("pay_id", getPay_id());
		}
		if (getLast_time() != null) {
			map.put("last_time", getLast_time());
		}
		return map;
	}
}
