/*
 * Holds two string values, a record id and a last-update time, from adding to a cart. Each setter
 * stores its argument and returns the same object, so calls can be chained.
 */
package com.fenvetro.manjia.responsedto;

public class AddCartResponseDto {
    private String rec_id;
    private String last_time;


    public String getRec_id() {
        return rec_id;
    }

    public AddCartResponseDto setRec_id(String rec_id) {
        this.rec_id = rec_id;
        return this;
    }

    public String getLast_time() {
        return last_time;
    }

    public AddCartResponseDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }
}
