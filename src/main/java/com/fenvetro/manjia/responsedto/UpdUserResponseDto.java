/*
 * Carries only a last_time string; its setter returns the object for chaining.
 */
package com.fenvetro.manjia.responsedto;

public class UpdUserResponseDto {
    private String last_time;

    public String getLast_time() {
        return last_time;
    }

    public UpdUserResponseDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }
}
