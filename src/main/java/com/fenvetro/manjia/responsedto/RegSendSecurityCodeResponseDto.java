/*
 * Pairs a security code string with a sid string; both setters return void, so each value is set
 * in its own statement rather than in a chain.
 */
package com.fenvetro.manjia.responsedto;

public class RegSendSecurityCodeResponseDto {
    private String securityCode;
    private String sid;

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
