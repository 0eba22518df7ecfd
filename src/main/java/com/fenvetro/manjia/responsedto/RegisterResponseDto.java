/*
 * Carries five strings (token, jid, alias, of_password and last_time) with setters that return the
 * object, so all of them can be set in one chained expression.
 */
package com.fenvetro.manjia.responsedto;

public class RegisterResponseDto {
    private String token;
    private String jid;
    private String alias;
    /**
     * Held as a plain String with no masking, so anything that prints this object's getters prints
     * the value as it is.
     */
    private String of_password;
    private String last_time;

    public String getAlias() {
        return alias;
    }

    public RegisterResponseDto setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public String getJid() {
        return jid;
    }

    public RegisterResponseDto setJid(String jid) {
        this.jid = jid;
        return this;
    }

    public String getOf_password() {
        return of_password;
    }

    public RegisterResponseDto setOf_password(String of_password) {
        this.of_password = of_password;
        return this;
    }

    public String getToken() {
        return token;
    }

    public RegisterResponseDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getLast_time() {
        return last_time;
    }

    public RegisterResponseDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }
}
