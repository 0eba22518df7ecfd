/*
 * Holds the token, address_id and last_time values for one request and flattens them into a string
 * map through toMap. Each setter returns the same instance, so the fields can be set in one chain
 * before toMap is called.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class GetRecieverAddressRequestDto implements RequestDto {
    private String token;
    private String address_id;
    private String last_time;

    public String getToken() {
        return this.token;
    }

    public GetRecieverAddressRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getAddress_id() {
        return this.address_id;
    }

    public GetRecieverAddressRequestDto setAddress_id(String address_id) {
        this.address_id = address_id;
        return this;
    }

    public String getLast_time() {
        return this.last_time;
    }

    public GetRecieverAddressRequestDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // Builds a fresh map on each call and adds a key only when its field is non-null, so an
        // unset field is left out instead of being sent as null. An empty string still counts as
        // set and is included.
        Map<String, String> map = new HashMap<>();
        if (getToken() != null)
            map.put("token", getToken());
        if (getAddress_id() != null)
            map.put("address_id", getAddress_id());
        if (getLast_time() != null)
            map.put("last_time", getLast_time());
        return map;
    }
}
