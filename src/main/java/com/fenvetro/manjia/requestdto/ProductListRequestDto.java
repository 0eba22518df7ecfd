/*
 * Gathers token, goods_sn, start_index, recond_count, last_time and cat_id for one request and
 * turns the set ones into a string map through toMap. Setters return this for chaining. Every
 * field is a plain string, so the caller formats any number before setting it; this differs from
 * NewsRequestDto, which converts Integer values inside toMap.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class ProductListRequestDto implements RequestDto {
    private String token;
    private String goods_sn;
    /**
     * start_index and recond_count are strings, so a value such as 0 must arrive as "0". No
     * conversion happens here.
     */
    private String start_index;
    private String recond_count;
    private String last_time;
    private String cat_id;

    public String getToken() {
        return this.token;
    }

    public ProductListRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getGoods_sn() {
        return this.goods_sn;
    }

    public ProductListRequestDto setGoods_sn(String goods_sn) {
        this.goods_sn = goods_sn;
        return this;
    }

    public String getStart_index() {
        return this.start_index;
    }

    public ProductListRequestDto setStart_index(String start_index) {
        this.start_index = start_index;
        return this;
    }

    public String getRecond_count() {
        return this.recond_count;
    }

    public ProductListRequestDto setRecond_count(String recond_count) {
        this.recond_count = recond_count;
        return this;
    }

    public String getLast_time() {
        return this.last_time;
    }

    public ProductListRequestDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }

    public String getCat_id() {
        return this.cat_id;
    }

    public ProductListRequestDto setCat_id(String cat_id) {
        this.cat_id = cat_id;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // Each field is checked for null on its own, so any subset can be sent. For example,
        // setting only cat_id and start_index yields a two-key map with no goods_sn entry. The
        // cat_id check runs last, but the HashMap does not keep that order when iterated.
        Map<String, String> map = new HashMap<>();
        if (getToken() != null)
            map.put("token", getToken());
        if (getGoods_sn() != null)
            map.put("goods_sn", getGoods_sn());
        if (getStart_index() != null)
            map.put("start_index", getStart_index());
        if (getRecond_count() != null)
            map.put("recond_count", getRecond_count());
        if (getLast_time() != null)
            map.put("last_time", getLast_time());
        if (getCat_id() != null)
            map.put("cat_id", getCat_id());
        return map;
    }
}
