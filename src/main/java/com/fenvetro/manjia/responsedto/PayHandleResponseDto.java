package com.fenvetro.manjia.responsedto;

public class PayHandleResponseDto {
    private String trade_no;

    /**
     * The accessor is named TradeNo while the field is trade_no, so the two names differ.
     */
    public String getTradeNo() {
        return trade_no;
    }

    public PayHandleResponseDto setTradeNo(String trade_no) {
        this.trade_no = trade_no;
        return this;
    }
}
