package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters for adding goods to the cart. Setters return this so calls can be chained.
 */
public class AddCartRequestDto implements RequestDto {

	private String token;

	private String goods_sn;

	private String goods_number;

	public String getToken() {
		return token;
	}

	public AddCartRequestDto setToken(String token) {
		this.token = token;
		return this;
	}

	public String getGoods_sn() {
		return goods_sn;
	}

	public AddCartRequestDto setGoods_sn(String goods_sn) {
		this.goods_sn = goods_sn;
		return this;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public AddCartRequestDto setGoods_number(String goods_number) {
		this.goods_number = goods_number;
		return this;
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		if (getToken() != null) {
			map.put("token", getToken());
		}
		if (getGoods_sn() != null) {
			map.put("goods_sn", getGoods_sn());
		}
		if (getGoods_number() != null) {
			map.put("goods_number", getGoods_number());
		}
		return map;
	}
}
