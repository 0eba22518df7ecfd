/*
 * Holds token, price, order_sn and body for one request and converts the non-null ones into a
 * string map in toMap. The setters return this, so the request can be filled in one chain before
 * the map is taken.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class PayWeixinRequestDto implements RequestDto {

    private String token;
    private String price;
    private String order_sn;
    /**
     * body is stored and sent as given. Nothing limits its length or content here.
     */
    private String body;

    public String getToken() {
        return this.token;
    }

    public PayWeixinRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getPrice() {
        return this.price;
    }

    public PayWeixinRequestDto setPrice(String price) {
        this.price = price;
        return this;
    }

    public String getOrder_sn() {
        return this.order_sn;
    }

    public PayWeixinRequestDto setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
        return this;
    }

    public String getBody() {
        return this.body;
    }

    public PayWeixinRequestDto setBody(String body) {
        this.body = body;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // Each of the four fields becomes an entry only when it is non-null. With all four set the
        // map has four keys named after the fields, and with none set it is empty.
        Map<String, String> map = new HashMap<>();
        if (getToken() != null)
            map.put("token", getToken());
        if (getPrice() != null)
            map.put("price", getPrice());
        if (getOrder_sn() != null)
            map.put("order_sn", getOrder_sn());
        if (getBody() != null)
            map.put("body", getBody());
        return map;
    }
}
