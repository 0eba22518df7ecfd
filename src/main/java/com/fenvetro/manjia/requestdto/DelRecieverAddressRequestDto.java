package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class DelRecieverAddressRequestDto implements RequestDto {

	private String token;

	private String address_id;

	public String getToken() {
		return token;
	}

	public DelRecieverAddressRequestDto setToken(String token) {
		this.token = token;
		return this;
	}

	public String getAddress_id() {
		return address_id;
	}

	public DelRecieverAddressRequestDto setAddress_id(String address_id) {
		this.address_id = address_id;
		return this;
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		if (getToken() != null) {
			map.put("token", getToken());
		}
		if (getAddress_id() != null) {
			map.put("address_id", getAddress_id());
		}
		return map;
	}
}
