/*
 * Carries a token and a last_time value for one request. Chained setters fill the fields, and
 * toMap turns the non-null ones into a string map.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class GoodCatRequestDto implements RequestDto {
    private String last_time;
    private String token;

    public String getToken() {
        return this.token;
    }

    public GoodCatRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getLast_time() {
        return this.last_time;
    }

    public GoodCatRequestDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // A new HashMap is built on each call. With both fields unset the result is an empty map,
        // and the iteration order of its keys is not fixed.
        Map<String, String> map = new HashMap<>();
        if (getToken() != null)
            map.put("token", getToken());
        if (getLast_time() != null)
            map.put("last_time", getLast_time());
        return map;
    }
}
