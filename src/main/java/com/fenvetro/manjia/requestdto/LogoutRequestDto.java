/*
 * Wraps a single token and exposes it as a string map through toMap, with a setter that returns
 * this for chaining.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class LogoutRequestDto implements RequestDto {
    private String token;

    public String getToken() {
        return this.token;
    }

    public LogoutRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // Returns an empty map when no token was set, rather than a token key with a null value.
        Map<String, String> map = new HashMap<>();
        if (getToken() != null)
            map.put("token", getToken());
        return map;
    }
}
