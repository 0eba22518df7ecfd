/*
 * Carries a password-reset request and flattens its four fields into a new String-to-String map,
 * leaving out any that are null. Unlike the field names, the pwd and confirmPwd values appear
 * under the keys password and confirm_password.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class ResetpwdRequestDto implements RequestDto {
    private String mobile_phone;
    private String pwd;
    private String confirmPwd;
    private String securityCode;

    public String getMobile_phone() {
        return mobile_phone;
    }

    public ResetpwdRequestDto setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
        return this;
    }

    public String getPwd() {
        return pwd;
    }

    public ResetpwdRequestDto setPwd(String pwd) {
        this.pwd = pwd;
        return this;
    }

    public String getConfirmPwd() {
        return confirmPwd;
    }

    public ResetpwdRequestDto setConfirmPwd(String confirmPwd) {
        this.confirmPwd = confirmPwd;
        return this;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public ResetpwdRequestDto setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if(getMobile_phone() != null) {
            map.put("mobile_phone", getMobile_phone());
        }

        // With pwd "a" and confirmPwd "b" the map holds password=a and confirm_password=b; code
        // reading the result must use these keys, not pwd or confirmPwd.
        if(getPwd() != null) {
            map.put("password", getPwd());
        }

        if(getConfirmPwd() != null) {
            map.put("confirm_password", getConfirmPwd());
        }

        if(getSecurityCode() != null) {
            map.put("securityCode", getSecurityCode());
        }
        return map;
    }
}
