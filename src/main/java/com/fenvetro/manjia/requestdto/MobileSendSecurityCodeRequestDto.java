/*
 * Holds one phone value and turns it into a map for the request. setPhone returns this, so the
 * call can be chained straight into toMap.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class MobileSendSecurityCodeRequestDto implements RequestDto {
    private String phone;

    public String getPhone() {
        return this.phone;
    }

    public MobileSendSecurityCodeRequestDto setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // An unset phone yields an empty map. Any non-null value, even an empty one, is passed
        // through unchanged.
        Map<String, String> map = new HashMap<>();
        if (getPhone() != null)
            map.put("phone", getPhone());
        return map;
    }
}
