/*
 * Collects one user's profile as a flat set of strings: name, sex, balance, alias, phone, rank,
 * one address with its id, a token, two picture paths and an update time. Every setter returns
 * this, so a caller can fill the whole object in one chained expression. Nothing here checks or
 * converts values, and whatever string is set is returned unchanged.
 */
package com.fenvetro.manjia.responsedto;

public class SettingResponseDto {
    private String user_name;
    private String sex;
    /**
     * The balance is a string, so a value like "100.50" must be parsed before any arithmetic, with
     * BigDecimal for exact cents; nothing here validates it.
     */
    private String user_money;
    private String alias;
    private String mobile_phone;
    private String user_rank;
    /**
     * Only one address is held, as an id plus province, city, district and detail text in separate
     * fields, so these must be set together to stay consistent.
     */
    private String address_id;
    private String province;
    private String city;
    private String district;
    private String address;
    /**
     * The token sits beside profile data with no masking, so anything that prints the object's
     * getters prints it too.
     */
    private String token;
    private String head_pic;//用户头像照片文件路径
    private String bg_pic;//用户背景图片照片文件路径
    private String last_time;//最后更新时间

    public String getUser_name() {
        return user_name;
    }

    public SettingResponseDto setUser_name(String user_name) {
        this.user_name = user_name;
        return this;
    }

    public String getSex() {
        return sex;
    }

    public SettingResponseDto setSex(String sex) {
        this.sex = sex;
        return this;
    }

    public String getUser_money() {
        return user_money;
    }

    public SettingResponseDto setUser_money(String user_money) {
        this.user_money = user_money;
        return this;
    }

    public String getAddress_id() {
        return address_id;
    }

    public SettingResponseDto setAddress_id(String address_id) {
        this.address_id = address_id;
        return this;
    }

    public String getUser_rank() {
        return user_rank;
    }

    public SettingResponseDto setUser_rank(String user_rank) {
        this.user_rank = user_rank;
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public SettingResponseDto setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public SettingResponseDto setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public SettingResponseDto setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getCity() {
        return city;
    }

    public SettingResponseDto setCity(String city) {
        this.city = city;
        return this;
    }

    public String getDistrict() {
        return district;
    }

    public SettingResponseDto setDistrict(String district) {
        this.district = district;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public SettingResponseDto setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getToken() {
        return token;
    }

    public SettingResponseDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public SettingResponseDto setHead_pic(String head_pic) {
        this.head_pic = head_pic;
        return this;
    }

    public String getBg_pic() {
        return bg_pic;
    }

    public SettingResponseDto setBg_pic(String bg_pic) {
        this.bg_pic = bg_pic;
        return this;
    }

    public String getLast_time() {
        return last_time;
    }

    public SettingResponseDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }
}
