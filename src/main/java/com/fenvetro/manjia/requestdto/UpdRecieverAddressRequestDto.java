/*
 * Holds the ten fields of a receiver-address update, from token and address_id to the flag
 * def_address, set through chained setters that return this. toMap copies each non-null field into
 * a new String-to-String map under a key equal to the field name, so the map carries only the
 * fields a caller set. No value is validated or reformatted here.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class UpdRecieverAddressRequestDto implements RequestDto {
    // 会话信息
    private String token;
    /**
     * address_id and consignee are plain strings that appear under keys of the same names, and
     * only when non-null.
     */
    private String address_id;
    private String consignee;
    // 所在地区
    private String province;
    private String city;
    private String district;
    // 地址内容
    private String address;
    // 邮政编码
    private String zipcode;
    // 手机号码
    private String mobile;
    // 是默认还是非默认的
    private String def_address;

    public String getToken() {
        return token;
    }

    public UpdRecieverAddressRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getAddress_id() {
        return address_id;
    }

    public UpdRecieverAddressRequestDto setAddress_id(String address_id) {
        this.address_id = address_id;
        return this;
    }

    public String getConsignee() {
        return consignee;
    }

    public UpdRecieverAddressRequestDto setConsignee(String consignee) {
        this.consignee = consignee;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public UpdRecieverAddressRequestDto setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getCity() {
        return city;
    }

    public UpdRecieverAddressRequestDto setCity(String city) {
        this.city = city;
        return this;
    }

    public String getDistrict() {
        return district;
    }

    public UpdRecieverAddressRequestDto setDistrict(String district) {
        this.district = district;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public UpdRecieverAddressRequestDto setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getZipcode() {
        return zipcode;
    }

    public UpdRecieverAddressRequestDto setZipcode(String zipcode) {
        this.zipcode = zipcode;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public UpdRecieverAddressRequestDto setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public String getDef_address() {
        return def_address;
    }

    public UpdRecieverAddressRequestDto setDef_address(String def_address) {
        this.def_address = def_address;
        return this;
    }

    /**
     * Each call allocates a new HashMap, so the caller can change the result without affecting
     * this object. The phone number's key is mobile, unlike mobile_phone in the register and
     * user-update requests. With token, address_id and zipcode "" set, the map holds three
     * entries, the empty zipcode included, because only null is filtered. def_address is a string,
     * not a boolean, so whatever text the caller sets, for example "1" or "0", goes into the map
     * unchanged; nothing here limits it to two values.
     */
    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if(getToken() != null) {
            map.put("token", getToken());
        }

        if(getAddress_id() != null) {
            map.put("address_id", getAddress_id());
        }

        if(getConsignee() != null) {
            map.put("consignee", getConsignee());
        }

        if(getProvince() != null) {
            map.put("province", getProvince());
        }

        if(getCity() != null) {
            map.put("city", getCity());
        }

        if(getDistrict() != null) {
            map.put("district", getDistrict());
        }

        if(getAddress() != null) {
            map.put("address", getAddress());
        }

        if(getZipcode() != null) {
            map.put("zipcode", getZipcode());
        }

        if(getMobile() != null) {
            map.put("mobile", getMobile());
        }

        if(getDef_address() != null) {
            map.put("def_address", getDef_address());
        }
        return map;
    }
}
