/*
 * Holds two request parameters, deviceType and resourceType, set with setters that return this for
 * chaining, and converts them into a name-to-value map.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class GetNewSoftVersionRequestDto implements RequestDto {

	private String deviceType;

	private String resourceType;

	public String getDeviceType() {
		return deviceType;
	}

	public GetNewSoftVersionRequestDto setDeviceType(String deviceType) {
		this.deviceType = deviceType;
		return this;
	}

	public String getResourceType() {
		return resourceType;
	}

	public GetNewSoftVersionRequestDto setResourceType(String resourceType) {
		this.resourceType = resourceType;
		return this;
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		// Null fields are left out of the map rather than sent as empty values, so a DTO with
		// nothing set gives an empty map.
		if (getDeviceType() != null) {
			map.put("deviceType", getDeviceType());
		}
		if (getResourceType() != null) {
			map.put("resourceType", getResourceType());
		}
		return map;
	}
}
