/*
 * Carries token, pay_id and last_time for one request and flattens the set ones into a string map.
 * The setters return this for chaining.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class PayWayRequestDto implements RequestDto {

    private String token;
    private String pay_id;
    private String last_time;

    public String getToken() {
        return this.token;
    }

    public PayWayRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getPay_id() {
        return this.pay_id;
    }

    public PayWayRequestDto setPay_id(String pay_id) {
        this.pay_id = pay_id;
        return this;
    }

    public String getLast_time() {
        return this.last_time;
    }

    public PayWayRequestDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // A fresh map is built on each call, and null fields are skipped. Setting only token, for
        // example, gives a single-entry map, while an empty string for pay_id would still be sent.
        Map<String, String> map = new HashMap<>();
        if (getToken() != null)
            map.put("token", getToken());
        if (getPay_id() != null)
            map.put("pay_id", getPay_id());
        if (getLast_time() != null)
            map.put("last_time", getLast_time());
        return map;
    }
}
