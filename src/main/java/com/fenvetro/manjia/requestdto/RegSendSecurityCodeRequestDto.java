/*
 * Holds a single mobile_phone value and exposes it as a string map through toMap, with a setter
 * that returns this for chaining.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class RegSendSecurityCodeRequestDto implements RequestDto {
    private String mobile_phone;

    public String getMobile_phone() {
        return this.mobile_phone;
    }

    public RegSendSecurityCodeRequestDto setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // Returns an empty map when mobile_phone is unset. Otherwise the map has one mobile_phone
        // entry holding the value as given.
        Map<String, String> map = new HashMap<>();
        if (getMobile_phone() != null)
            map.put("mobile_phone", getMobile_phone());
        return map;
    }
}
