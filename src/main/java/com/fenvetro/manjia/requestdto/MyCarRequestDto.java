/*
 * Carries token, rec_id, start_index, recond_count and last_time for one request and flattens the
 * non-null ones into a string map. All five fields are strings, unlike the Integer fields in
 * NewsRequestDto, so a caller must format any number before setting it. The setters return this
 * for chaining.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class MyCarRequestDto implements RequestDto {

    private String token;
    private String rec_id;
    private String start_index;
    private String recond_count;
    private String last_time;

    public String getToken() {
        return this.token;
    }

    public MyCarRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getRec_id() {
        return this.rec_id;
    }

    public MyCarRequestDto setRec_id(String rec_id) {
        this.rec_id = rec_id;
        return this;
    }

    public String getStart_index() {
        return this.start_index;
    }

    public MyCarRequestDto setStart_index(String start_index) {
        this.start_index = start_index;
        return this;
    }

    public String getRecond_count() {
        return this.recond_count;
    }

    public MyCarRequestDto setRecond_count(String recond_count) {
        this.recond_count = recond_count;
        return this;
    }

    public String getLast_time() {
        return this.last_time;
    }

    public MyCarRequestDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // Each field is checked on its own, so any subset can be sent. For instance, setting only
        // token and rec_id gives a two-key map. Keys repeat the field names exactly, including
        // rec_id and recond_count.
        Map<String, String> map = new HashMap<>();
        if (getToken() != null)
            map.put("token", getToken());
        if (getRec_id() != null)
            map.put("rec_id", getRec_id());
        if (getStart_index() != null)
            map.put("start_index", getStart_index());
        if (getRecond_count() != null)
            map.put("recond_count", getRecond_count());
        if (getLast_time() != null)
            map.put("last_time", getLast_time());
        return map;
    }
}
