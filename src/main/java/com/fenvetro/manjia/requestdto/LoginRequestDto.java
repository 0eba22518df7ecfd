/*
 * Collects the fields of a login request and converts them to a string map in toMap: the loginId
 * and password pair, the quick_logintype and quick_loginid pair, the device values, and alias,
 * headPic and sex. Callers chain the setters, each of which returns this, and then call toMap.
 * Nothing here checks which combination of fields has been filled, so that choice rests with the
 * caller.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class LoginRequestDto implements RequestDto {

    /**
     * Every field stores the string exactly as given. No trimming, validation or encoding happens
     * anywhere in this class, including on password.
     */
    private String loginId;
    private String password;
    private String quick_logintype;
    private String quick_loginid;
    private String deviceToken;
    private String deviceType;
    private String alias;
    private String headPic;
    private String sex;

    /**
     * sex, headPic and alias follow the same chaining setter pattern as the other fields and are
     * checked last in toMap. That check order does not carry over into the map, because HashMap
     * keeps no insertion order.
     */
    public String getSex() {
        return sex;
    }

    public LoginRequestDto setSex(String sex) {
        this.sex = sex;
        return this;
    }

    public String getHeadPic() {
        return headPic;
    }

    public LoginRequestDto setHeadPic(String headPic) {
        this.headPic = headPic;
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public LoginRequestDto setAlias(String alias) {
        this.alias = alias;
        return this;
    }


    public String getLoginId() {
        return this.loginId;
    }

    public LoginRequestDto setLoginId(String loginId) {
        this.loginId = loginId;
        return this;
    }

    public String getPassword() {
        return this.password;
    }

    public LoginRequestDto setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getQuick_logintype() {
        return this.quick_logintype;
    }

    public LoginRequestDto setQuick_logintype(String quick_logintype) {
        this.quick_logintype = quick_logintype;
        return this;
    }

    public String getQuick_loginid() {
        return this.quick_loginid;
    }

    public LoginRequestDto setQuick_loginid(String quick_loginid) {
        this.quick_loginid = quick_loginid;
        return this;
    }

    public String getDeviceToken() {
        return this.deviceToken;
    }

    public LoginRequestDto setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
        return this;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public LoginRequestDto setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    @Override
    public Map<String, String> toMap() {
        // Each of the nine fields becomes an entry under its own name only when it is non-null.
        // For example, setting only loginId and password yields a two-entry map with no
        // quick_logintype or quick_loginid keys. Setting a field to null after it was set removes
        // it from the next map this method builds.
        Map<String, String> map = new HashMap<>();
        if (getLoginId() != null)
            map.put("loginId", getLoginId());
        if (getPassword() != null)
            map.put("password", getPassword());
        if (getQuick_logintype() != null)
            map.put("quick_logintype", getQuick_logintype());
        if (getQuick_loginid() != null)
            map.put("quick_loginid", getQuick_loginid());
        if (getDeviceToken() != null)
            map.put("deviceToken", getDeviceToken());
        if (getDeviceType() != null)
            map.put("deviceType", getDeviceType());
        if (getAlias() != null)
            map.put("alias", getAlias());
        if (getHeadPic() != null)
            map.put("headPic", getHeadPic());
        if (getSex() != null)
            map.put("sex", getSex());
        return map;
    }
}
