/*
 * Holds token, price and order_sn for one request and turns the non-null ones into a string map
 * through toMap. The setters return this, so the fields can be set in one chain.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class PayOrderRequestDto implements RequestDto {

    private String token;
    /**
     * Stored as text exactly as given, with no numeric parsing or checking.
     */
    private String price;
    private String order_sn;

    public String getToken() {
        return this.token;
    }

    public PayOrderRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getPrice() {
        return this.price;
    }

    public PayOrderRequestDto setPrice(String price) {
        this.price = price;
        return this;
    }

    public String getOrder_sn() {
        return this.order_sn;
    }

    public PayOrderRequestDto setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // Each non-null field becomes an entry under its own name. Leaving order_sn unset, for
        // example, produces a map with only token and price.
        Map<String, String> map = new HashMap<>();
        if (getToken() != null)
            map.put("token", getToken());
        if (getPrice() != null)
            map.put("price", getPrice());
        if (getOrder_sn() != null)
            map.put("order_sn", getOrder_sn());
        return map;
    }
}
