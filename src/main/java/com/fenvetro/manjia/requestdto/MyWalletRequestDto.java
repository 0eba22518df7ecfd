/*
 * Carries a token and a last_time value for one request. Chained setters fill them, and toMap
 * copies the non-null ones into a string map.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class MyWalletRequestDto implements RequestDto {
    private String token;
    private String last_time;

    public String getToken() {
        return this.token;
    }

    public MyWalletRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getLast_time() {
        return this.last_time;
    }

    public MyWalletRequestDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // A new map is built on each call. An unset field is omitted, so the map can hold zero,
        // one or two entries.
        Map<String, String> map = new HashMap<>();
        if (getToken() != null)
            map.put("token", getToken());
        if (getLast_time() != null)
            map.put("last_time", getLast_time());
        return map;
    }
}
