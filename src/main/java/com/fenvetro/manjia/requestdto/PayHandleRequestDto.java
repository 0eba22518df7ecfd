/*
 * Holds token, price and paymentMethod for one request and flattens them into a string map in
 * toMap, with setters that return this for chaining.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class PayHandleRequestDto implements RequestDto {
    private String token;
    /**
     * price is a string passed through unchanged, so its format is whatever the caller supplies.
     * No parsing or rounding happens here.
     */
    private String price;
    private String paymentMethod;

    public String getToken() {
        return this.token;
    }

    public PayHandleRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getPrice() {
        return this.price;
    }

    public PayHandleRequestDto setPrice(String price) {
        this.price = price;
        return this;
    }

    public String getPaymentMethod() {
        return this.paymentMethod;
    }

    public PayHandleRequestDto setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // An unset field is left out of the map, so setting all three fields gives three entries
        // and setting none gives an empty map.
        Map<String, String> map = new HashMap<>();
        if (getToken() != null)
            map.put("token", getToken());
        if (getPrice() != null)
            map.put("price", getPrice());
        if (getPaymentMethod() != null)
            map.put("paymentMethod", getPaymentMethod());
        return map;
    }
}
