/*
 * Carries a user-profile update: token, sex, alias, mobile_phone with securityCode, a three-level
 * region plus address, and two picture values, head_pic and bg_pic. Chained setters store each
 * value, and toMap turns the non-null ones into a new String-to-String map keyed by field name, so
 * only the fields a caller set appear in the result. Nothing is validated or reformatted here.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdUserRequestDto implements RequestDto {
    private List<String> controlName = new ArrayList<>();
    /**
     * Like every other field here, token is left out of the map while it is null.
     */
    private String token;
    // 性别
    private String sex;
    // 名字
    private String alias;
    // 手机号码
    private String mobile_phone;
    // 验证码
    private String securityCode;
    // 所在地（省）
    private String province;
    // 所在地（市）
    private String city;
    // 所在地（区）
    private String district;
    // 详细地址
    private String address;
    // 用户头像
    private String head_pic;
    // 背景图片
    private String bg_pic;

    public String getToken() {
        return token;
    }

    public UpdUserRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getSex() {
        return sex;
    }

    public UpdUserRequestDto setSex(String sex) {
        this.sex = sex;
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public UpdUserRequestDto setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public UpdUserRequestDto setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
        return this;
    }

    /**
     * securityCode keeps its camel-case name as its map key, the only key in this class that is
     * neither a single word nor underscore-separated.
     */
    public String getSecurityCode() {
        return securityCode;
    }

    public UpdUserRequestDto setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public UpdUserRequestDto setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getCity() {
        return city;
    }

    public UpdUserRequestDto setCity(String city) {
        this.city = city;
        return this;
    }

    public String getDistrict() {
        return district;
    }

    public UpdUserRequestDto setDistrict(String district) {
        this.district = district;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public UpdUserRequestDto setAddress(String address) {
        this.address = address;
        return this;
    }

    /**
     * head_pic and bg_pic are stored and written as strings; this class holds no File objects,
     * unlike UploadFileRequestDto.
     */
    public String getHead_pic() {
        return head_pic;
    }

    public UpdUserRequestDto setHead_pic(String head_pic) {
        this.head_pic = head_pic;
        return this;
    }

    public String getBg_pic() {
        return bg_pic;
    }

    public UpdUserRequestDto setBg_pic(String bg_pic) {
        this.bg_pic = bg_pic;
        return this;
    }

    /**
     * Returns a new HashMap on each call. Setting only token and sex gives a two-entry map, while
     * an alias set to "" still appears because only null is filtered.
     */
    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if(getToken() != null) {
            map.put("token", getToken());
        }

        if(getSex() != null) {
            map.put("sex", getSex());
        }

        if(getAlias() != null) {
            map.put("alias", getAlias());
        }

        if(getMobile_phone() != null) {
            map.put("mobile_phone", getMobile_phone());
        }

        if(getSecurityCode() != null) {
            map.put("securityCode", getSecurityCode());
        }

        if( getProvince()!= null) {
            map.put("province", getProvince());
        }

        if(getCity() != null) {
            map.put("city", getCity());
        }

        if(getDistrict() != null) {
            map.put("district", getDistrict());
        }

        if(getAddress() != null) {
            map.put("address", getAddress());
        }

        if(getHead_pic() != null) {
            map.put("head_pic", getHead_pic());
        }

        if(getBg_pic() != null) {
            map.put("bg_pic", getBg_pic());
        }
        return map;
    }
}
