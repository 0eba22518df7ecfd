package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class DistributeServiceRequestDto implements RequestDto {

	private String token;

	private Integer serviceType;

	public String getToken() {
		return token;
	}

	public DistributeServiceRequestDto setToken(String token) {
		this.token = token;
		return this;
	}

	public Integer getServiceType() {
		return serviceType;
	}

	public DistributeServiceRequestDto setServiceType(Integer serviceType) {
		this.serviceType = serviceType;
		return this;
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		if (getToken() != null) {
			map.put("token", getToken());
		}
		if (getServiceType() != null) {
			map.put("serviceType", String.valueOf(getServiceType()));
		}
		return map;
	}
}
