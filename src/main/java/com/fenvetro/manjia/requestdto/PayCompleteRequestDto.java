/*
 * Carries token, tradeNo, buyResult and buyId for one request and converts the non-null ones into
 * a string map. The setters return this so they can be chained.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class PayCompleteRequestDto implements RequestDto {

    /**
     * The fields are declared in a different order from the getters below. toMap reads them
     * through the getters by name, so declaration order has no effect on the output.
     */
    private String token;
    private String tradeNo;
    private String buyResult;
    private String buyId;

    public String getToken() {
        return this.token;
    }

    public PayCompleteRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getBuyResult() {
        return this.buyResult;
    }

    public PayCompleteRequestDto setBuyResult(String buyResult) {
        this.buyResult = buyResult;
        return this;
    }

    public String getTradeNo() {
        return this.tradeNo;
    }

    public PayCompleteRequestDto setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
        return this;
    }

    public String getBuyId() {
        return this.buyId;
    }

    public PayCompleteRequestDto setBuyId(String buyId) {
        this.buyId = buyId;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // A key is added only for a non-null value, checked in the order token, tradeNo,
        // buyResult, buyId. The returned HashMap does not keep that order when iterated.
        Map<String, String> map = new HashMap<>();
        if (getToken() != null)
            map.put("token", getToken());
        if (getTradeNo() != null)
            map.put("tradeNo", getTradeNo());
        if (getBuyResult() != null)
            map.put("buyResult", getBuyResult());
        if (getBuyId() != null)
            map.put("buyId", getBuyId());
        return map;
    }
}
