/*
 * Carries three strings: an order serial, an order amount and a last-update time. Every setter
 * returns this, so calls can be chained. The amount is kept as text exactly as set, so any
 * parsing, rounding or formatting is left to the caller.
 */
package com.fenvetro.manjia.responsedto;

public class AddOrderResponseDto{

    private String order_sn;
    private String order_amount;
    private String last_time;

    public String getOrder_sn() {
        return order_sn;
    }

    public AddOrderResponseDto setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
        return this;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public AddOrderResponseDto setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
        return this;
    }

    public String getLast_time() {
        return last_time;
    }

    public AddOrderResponseDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }
}
