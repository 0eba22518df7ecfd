/*
 * Wraps a token and a last_time and turns them into a map holding only whichever of the two is
 * non-null, under the keys token and last_time.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求数据的类
 */
public class SettingRequestDto implements RequestDto {
    // 会话ID
    private String token;
    private String last_time;

    public String getToken() {
        return token;
    }

    public SettingRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getLast_time() {
        return last_time;
    }

    public SettingRequestDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }

    /**
     * With neither field set, the result is an empty map rather than null; a new map is built on
     * every call.
     */
    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if(getToken() != null) {
            map.put("token", getToken());
        }

        if(getLast_time() != null) {
            map.put("last_time", getLast_time());
        }
        return map;
    }
}
