package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters for a new receiver address. All fields are Strings and setters return this for
 * chaining.
 */
public class AddRecieverAddressRequestDto implements RequestDto {

	private String token;

	private String consignee;

	private String province;

	private String city;

	private String district;

	private String address;

	private String zipcode;

	private String mobile;

	public String getToken() {
		return token;
	}

	public AddRecieverAddressRequestDto setToken(String token) {
		this.token = token;
		return this;
	}

	public String getConsignee() {
		return consignee;
	}

	public AddRecieverAddressRequestDto setConsignee(String consignee) {
		this.consignee = consignee;
		return this;
	}

	public String getProvince() {
		return province;
	}

	public AddRecieverAddressRequestDto setProvince(String province) {
		this.province = province;
		return this;
	}

	public String getCity() {
		return city;
	}

	public AddRecieverAddressRequestDto setCity(String city) {
		this.city = city;
		return this;
	}

	public String getDistrict() {
		return district;
	}

	public AddRecieverAddressRequestDto setDistrict(String district) {
		this.district = district;
		return this;
	}

	public String getAddress() {
		return address;
	}

	public AddRecieverAddressRequestDto setAddress(String address) {
		this.address = address;
		return this;
	}

	public String getZipcode() {
		return zipcode;
	}

	public AddRecieverAddressRequestDto setZipcode(String zipcode) {
		this.zipcode = zipcode;
		return this;
	}

	public String getMobile() {
		return mobile;
	}

	public AddRecieverAddressRequestDto setMobile(String mobile) {
		this.mobile = mobile;
		return this;
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		if (getToken() != null) {
			map.put("token", getToken());
		}
		if (getConsignee() != null) {
			map.put("consignee", getConsignee());
		}
		if (getProvince() != null) {
			map.put("province", getProvince());
		}
		if (getCity() != null) {
			map.put("city", getCity());
		}
		if (getDistrict() != null) {
			map.put("district", getDistrict());
		}
		if (getAddress() != null) {
			map.put("address", getAddress());
		}
		if (getZipcode() != null) {
			map.put("zipcode", getZipcode());
		}
		if (getMobile() != null) {
			map.put("mobile", getMobile());
		}
		return map;
	}
}
