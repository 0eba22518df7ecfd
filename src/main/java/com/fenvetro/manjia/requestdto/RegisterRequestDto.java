/*
 * Holds the fields of a registration request in mutable properties set through chained setters,
 * and flattens them with toMap into a new String-to-String map keyed by each field's own name.
 * Only non-null fields become entries, so a caller leaves a field out of the map by never setting
 * it. No field is checked or compared here; for example, password and confirm_password go into the
 * map exactly as given even when they differ.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

/**
 * Each setter stores its argument and returns this, so a request can be built in one expression
 * such as new RegisterRequestDto().setUser_name(u).setPassword(p).
 */
public class RegisterRequestDto implements RequestDto {
    // 会话信息
    private String sid;
    // 用户名
    private String user_name;
    // 密码
    private String password;
    // 确认密码
    private String confirm_password;
    // 姓名
    private String alias;
    // 邮箱地址
    private String email;
    // 手机号码
    private String mobile_phone;
    // 验证码
    private String securityCode;
    // 所在地区
    private String province;
    /**
     * city and district fall under the same region comment as province and become separate keys of
     * the same names.
     */
    private String city;
    private String district;

    public String getSid() {
        return sid;
    }

    public RegisterRequestDto setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getUser_name() {
        return user_name;
    }

    public RegisterRequestDto setUser_name(String user_name) {
        this.user_name = user_name;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public RegisterRequestDto setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getConfirm_password() {
        return confirm_password;
    }

    public RegisterRequestDto setConfirm_password(String confirm_password) {
        this.confirm_password = confirm_password;
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public RegisterRequestDto setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public RegisterRequestDto setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public RegisterRequestDto setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
        return this;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public RegisterRequestDto setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public RegisterRequestDto setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getCity() {
        return city;
    }

    public RegisterRequestDto setCity(String city) {
        this.city = city;
        return this;
    }

    public String getDistrict() {
        return district;
    }

    public RegisterRequestDto setDistrict(String district) {
        this.district = district;
        return this;
    }

    /**
     * Builds a fresh HashMap on every call, so changing the returned map never alters this object,
     * and repeated calls see any later setter changes. Each key is the exact field name, including
     * securityCode in camel case while the others use underscores or a single word. A field set to
     * an empty string passes the null test and appears with an empty value; with only user_name
     * and password set, the map holds exactly those two entries.
     */
    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if(getSid() != null) {
            map.put("sid", getSid());
        }

        if(getUser_name() != null) {
            map.put("user_name", getUser_name());
        }

        if(getPassword() != null) {
            map.put("password", getPassword());
        }

        if(getConfirm_password() != null) {
            map.put("confirm_password", getConfirm_password());
        }

        if(getAlias() != null) {
            map.put("alias", getAlias());
        }

        if(getEmail() != null) {
            map.put("email", getEmail());
        }

        if(getMobile_phone() != null) {
            map.put("mobile_phone", getMobile_phone());
        }

        if(getSecurityCode() != null) {
            map.put("securityCode", getSecurityCode());
        }

        if(getProvince() != null) {
            map.put("province", getProvince());
        }

        if(getCity() != null) {
            map.put("city", getCity());
        }

        if(getDistrict() != null) {
            map.put("district", getDistrict());
        }
        return map;
    }
}
