/*
 * Gathers token, order_sn, pay_status, start_index, recond_count and last_time for one request and
 * turns the set ones into a string map in toMap. Setters return this, so a caller can build the
 * request in one chained expression and pass the resulting map on. The class keeps no state beyond
 * these six fields and never validates them.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class MyOrderRequestDto implements RequestDto {

    /**
     * All six fields are strings passed through as given, including start_index and recond_count.
     * A value such as 10 must already be the text "10" when it is set.
     */
    private String token;
    private String order_sn;
    private String pay_status;
    private String start_index;
    private String recond_count;
    private String last_time;

    public String getToken() {
        return this.token;
    }

    public MyOrderRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getOrder_sn() {
        return this.order_sn;
    }

    public MyOrderRequestDto setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
        return this;
    }

    public String getPay_status() {
        return this.pay_status;
    }

    public MyOrderRequestDto setPay_status(String pay_status) {
        this.pay_status = pay_status;
        return this;
    }

    public String getStart_index() {
        return this.start_index;
    }

    public MyOrderRequestDto setStart_index(String start_index) {
        this.start_index = start_index;
        return this;
    }

    public String getRecond_count() {
        return this.recond_count;
    }

    public MyOrderRequestDto setRecond_count(String recond_count) {
        this.recond_count = recond_count;
        return this;
    }

    public String getLast_time() {
        return this.last_time;
    }

    public MyOrderRequestDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // Only non-null fields become entries. With order_sn and pay_status unset, for example,
        // the map holds at most token, start_index, recond_count and last_time.
        Map<String, String> map = new HashMap<>();
        if (getToken() != null)
            map.put("token", getToken());
        if (getOrder_sn() != null)
            map.put("order_sn", getOrder_sn());
        if (getPay_status() != null)
            map.put("pay_status", getPay_status());
        if (getStart_index() != null)
            map.put("start_index", getStart_index());
        if (getRecond_count() != null)
            map.put("recond_count", getRecond_count());
        if (getLast_time() != null)
            map.put("last_time", getLast_time());
        return map;
    }
}
