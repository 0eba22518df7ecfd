/*
 * Holds a token, a rec_id and a goods_number and flattens the non-null ones into a new
 * String-to-String map under the same names. goods_number is kept as a string, so no numeric
 * parsing or range check happens here; "0" or "-3" pass through unchanged.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class UpdCartRequestDto implements RequestDto {
    private String token;
    private String rec_id;
    private String goods_number;

    public String getToken() {
        return token;
    }

    public UpdCartRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getRec_id() {
        return rec_id;
    }

    public UpdCartRequestDto setRec_id(String rec_id) {
        this.rec_id = rec_id;
        return this;
    }

    public String getGoods_number() {
        return goods_number;
    }

    public UpdCartRequestDto setGoods_number(String goods_number) {
        this.goods_number = goods_number;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if(getToken() != null) {
            map.put("token", getToken());
        }

        if(getRec_id() != null) {
            map.put("rec_id", getRec_id());
        }

        if(getGoods_number() != null) {
            map.put("goods_number", getGoods_number());
        }
        return map;
    }
}
