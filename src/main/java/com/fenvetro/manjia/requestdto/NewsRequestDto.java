/*
 * Holds token, type, notice_id, two Integer values and last_time for one request, and converts the
 * set ones into a string map in toMap. Setters return this, so the whole request can be built in
 * one chain.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

/**
 * start_index and recond_count are Integer here and become strings only in toMap.
 */
public class NewsRequestDto implements RequestDto {
    private String token;
    private String type;
    private String notice_id;
    /**
     * Integer rather than int, so that null can mark the value as unset and keep it out of the
     * map. A primitive would default to 0 and would always be sent.
     */
    private Integer start_index;
    private Integer recond_count;
    private String last_time;

    public String getToken() {
        return this.token;
    }

    public NewsRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getType() {
        return this.type;
    }

    public NewsRequestDto setType(String type) {
        this.type = type;
        return this;
    }

    public String getNotice_id() {
        return this.notice_id;
    }

    public NewsRequestDto setNotice_id(String notice_id) {
        this.notice_id = notice_id;
        return this;
    }

    public Integer getStart_index() {
        return this.start_index;
    }

    public NewsRequestDto setStart_index(Integer start_index) {
        this.start_index = start_index;
        return this;
    }

    public Integer getRecond_count() {
        return this.recond_count;
    }

    public NewsRequestDto setRecond_count(Integer recond_count) {
        this.recond_count = recond_count;
        return this;
    }

    public String getLast_time() {
        return this.last_time;
    }

    public NewsRequestDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // Each field is checked for null before it is added. An empty request therefore produces
        // an empty map, and a partly filled one produces only the keys that were set.
        Map<String, String> map = new HashMap<>();
        if (getToken() != null)
            map.put("token", getToken());
        if (getType() != null)
            map.put("type", getType());
        if (getNotice_id() != null)
            map.put("notice_id", getNotice_id());
        // String.valueOf turns 0 into "0" and 20 into "20". Because the getter returns an Integer,
        // String.valueOf(Object) is the overload used, and it would turn null into the text
        // "null"; the check before it prevents that.
        if (getStart_index() != null)
            map.put("start_index", String.valueOf(getStart_index()));
        if (getRecond_count() != null)
            map.put("recond_count", String.valueOf(getRecond_count()));
        if (getLast_time() != null)
            map.put("last_time", getLast_time());
        return map;
    }
}
