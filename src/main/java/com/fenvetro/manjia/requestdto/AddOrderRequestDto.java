package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

/**
 * Order-creation parameters. Every value, amounts and fees included, is held and sent as a String,
 * so no number formatting happens here.
 */
public class AddOrderRequestDto implements RequestDto {

	private String token;

	private String user_id;

	private String address_id;

	private String postscript;

	private String shipping_id;

	private String goods_amount;

	private String shipping_fee;

	private String goods_sn;

	private String goods_number;

	private String rec_id;

	private String pay_id;

	public String getToken() {
		return token;
	}

	public AddOrderRequestDto setToken(String token) {
		this.token = token;
		return this;
	}

	public String getUser_id() {
		return user_id;
	}

	public AddOrderRequestDto setUser_id(String user_id) {
		this.user_id = user_id;
		return this;
	}

	public String getAddress_id() {
		return address_id;
	}

	public AddOrderRequestDto setAddress_id(String address_id) {
		this.address_id = address_id;
		return this;
	}

	public String getPostscript() {
		return postscript;
	}

	public AddOrderRequestDto setPostscript(String postscript) {
		this.postscript = postscript;
		return this;
	}

	public String getShipping_id() {
		return shipping_id;
	}

	public AddOrderRequestDto setShipping_id(String shipping_id) {
		this.shipping_id = shipping_id;
		return this;
	}

	public String getGoods_amount() {
		return goods_amount;
	}

	public AddOrderRequestDto setGoods_amount(String goods_amount) {
		this.goods_amount = goods_amount;
		return this;
	}

	public String getShipping_fee() {
		return shipping_fee;
	}

	public AddOrderRequestDto setShipping_fee(String shipping_fee) {
		this.shipping_fee = shipping_fee;
		return this;
	}

	public String getGoods_sn() {
		return goods_sn;
	}

	public AddOrderRequestDto setGoods_sn(String goods_sn) {
		this.goods_sn = goods_sn;
		return this;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public AddOrderRequestDto setGoods_number(String goods_number) {
		this.goods_number = goods_number;
		return this;
	}

	public String getRec_id() {
		return rec_id;
	}

	public AddOrderRequestDto setRec_id(String rec_id) {
		this.rec_id = rec_id;
		return this;
	}

	public String getPay_id() {
		return pay_id;
	}

	public AddOrderRequestDto setPay_id(String pay_id) {
		this.pay_id = pay_id;
		return this;
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		if (getToken() != null) {
			map.put("token", getToken());
		}
		if (getUser_id() != null) {
			map.put("user_id", getUser_id());
		}
		if (getAddress_id() != null) {
			map.put("address_id", getAddress_id());
		}
		if (getPostscript() != null) {
			map.put("postscript", getPostscript());
		}
		if (getShipping_id() != null) {
			map.put("shipping_id", getShipping_id());
		}
		if (getGoods_amount() != null) {
			map.put("goods_amount", getGoods_amount());
		}
		if (getShipping_fee() != null) {
			map.put("shipping_fee", getShipping_fee());
		}
		if (getGoods_sn() != null) {
			map.put("goods_sn", getGoods_sn());
		}
		if (getGoods_number() != null) {
			map.put("goods_number", getGoods_number());
		}
		if (getRec_id() != null) {
			map.put("rec_id", getRec_id());
		}
		if (getPay_id() != null) {
			map.put("pay_id", getPay_id());
		}
		return map;
	}
}
