/*
 * Holds two strings, a securityCode and an sid, with chaining setters. The field securityCode is
 * camelCase rather than underscore-separated.
 */
package com.fenvetro.manjia.responsedto;

public class MobileSendSecurityCodeResponseDto {

    private String securityCode;
    private String sid;

    public String getSecurityCode() {
        return securityCode;
    }

    public MobileSendSecurityCodeResponseDto setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public MobileSendSecurityCodeResponseDto setSid(String sid) {
        this.sid = sid;
        return this;
    }

}
