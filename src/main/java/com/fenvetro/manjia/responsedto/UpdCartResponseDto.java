/*
 * Carries red_id and last_time strings. setLast_time returns the object for chaining, but
 * setRed_id returns void, so red_id is set in its own statement.
 */
package com.fenvetro.manjia.responsedto;

public class UpdCartResponseDto {
    private String red_id;
    private String last_time;

    public String getLast_time() {
        return last_time;
    }

    public UpdCartResponseDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }

    public String getRed_id() {
        return red_id;
    }

    public void setRed_id(String red_id) {
        this.red_id = red_id;
    }
}
