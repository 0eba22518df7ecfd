/*
 * Carries a single user_rank string; its setter returns the object so calls can be chained.
 */
package com.fenvetro.manjia.responsedto;

public class PayCompleteResponseDto {
    private String user_rank;

    public String getUser_rank() {
        return user_rank;
    }

    public PayCompleteResponseDto setUser_rank(String user_rank) {
        this.user_rank = user_rank;
        return this;
    }
}
