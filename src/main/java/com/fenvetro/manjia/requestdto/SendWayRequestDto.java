/*
 * Collects a session token, a three-level region, a shipping_id and a last_time through chained
 * setters and turns them into a String-to-String map whose keys equal the field names. Null fields
 * are skipped, so the map can hold anywhere from zero to six entries.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

/**
 * All six values are stored as strings, so shipping_id and last_time pass through without parsing
 * or format checks.
 */
public class SendWayRequestDto implements RequestDto {
    private String token;
    private String province;
    private String city;
    private String district;
    private String shipping_id;
    private String last_time;

    public String getToken() {
        return token;
    }

    public SendWayRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public SendWayRequestDto setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getCity() {
        return city;
    }

    public SendWayRequestDto setCity(String city) {
        this.city = city;
        return this;
    }

    public String getDistrict() {
        return district;
    }

    public SendWayRequestDto setDistrict(String district) {
        this.district = district;
        return this;
    }

    public String getShipping_id() {
        return shipping_id;
    }

    public SendWayRequestDto setShipping_id(String shipping_id) {
        this.shipping_id = shipping_id;
        return this;
    }

    public String getLast_time() {
        return last_time;
    }

    public SendWayRequestDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }

    /**
     * Returns a new HashMap on each call; its iteration order need not follow the order of the if
     * blocks below, since HashMap does not keep insertion order. Setting only token and province
     * yields a two-entry map.
     */
    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if(getToken() != null) {
            map.put("token", getToken());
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

        if(getShipping_id() != null) {
            map.put("shipping_id", getShipping_id());
        }

        if(getLast_time() != null) {
            map.put("last_time", getLast_time());
        }
        return map;
    }
}
