/*
 * Wraps one trade_no string whose accessors are named TradeNo rather than after the field.
 */
package com.fenvetro.manjia.responsedto;

public class PayHandleResponseDto {
    private String trade_no;

    public String getTradeNo() {
        return trade_no;
    }

    public PayHandleResponseDto setTradeNo(String trade_no) {
        this.trade_no = trade_no;
        return this;
    }
}
