package com.fenvetro.manjia.responsedto;

public class MobileSendSecurityCodeResponseDto {

    /**
     * This field is camelCase, unlike the snake_case fields in the other responses. Anything that
     * reads fields by name expects securityCode.
     */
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
