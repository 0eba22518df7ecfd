/*
 * Holds the string fields returned for a logged-in user: a token, profile names and pictures,
 * contact and address parts, a rank, a sex value, and the jid and of_password values. Each of the
 * sixteen fields has a getter and a setter whose name keeps the underscore, and every setter
 * returns this, so a whole object can be filled in one chain. No field is checked, parsed or
 * defaulted, so any field never set stays null.
 */
package com.fenvetro.manjia.responsedto;

public class LoginResponseDto {

    /**
     * The token is stored and returned exactly as set.
     */
    private String token;
    private String user_name;
    private String alias;
    private String mobile_phone;
    private String head_pic;
    private String bg_pic;
    private String jid;
    private String address;
    private String last_time;
    /**
     * user_rank is text, so a rank such as "1" must be compared or parsed by the caller.
     */
    private String user_rank;
    /**
     * address_id is a plain string, and no shown code links it to the address, province, city or
     * district fields.
     */
    private String address_id;
    /**
     * sex is an uncoded string, kept as given.
     */
    private String sex;
    private String of_password;
    private String province;
    private String city;
    /**
     * province, city and district are separate strings. Setting one does not update address.
     */
    private String district;

    /**
     * The accessors are declared in a different order from the fields, and the order has no
     * effect.
     */
    public String getUser_name() {
        return user_name;
    }

    public LoginResponseDto setUser_name(String user_name) {
        this.user_name = user_name;
        return this;
    }

    public String getSex() {
        return sex;
    }

    public LoginResponseDto setSex(String sex) {
        this.sex = sex;
        return this;
    }

    public String getAddress_id() {
        return address_id;
    }

    public LoginResponseDto setAddress_id(String address_id) {
        this.address_id = address_id;
        return this;
    }

    public String getUser_rank() {
        return user_rank;
    }

    public LoginResponseDto setUser_rank(String user_rank) {
        this.user_rank = user_rank;
        return this;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public LoginResponseDto setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public LoginResponseDto setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getCity() {
        return city;
    }

    public LoginResponseDto setCity(String city) {
        this.city = city;
        return this;
    }

    public String getDistrict() {
        return district;
    }

    public LoginResponseDto setDistrict(String district) {
        this.district = district;
        return this;
    }

    public String getToken() {
        return token;
    }

    /**
     * Replaces the token with no check, so passing null clears it.
     */
    public LoginResponseDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public LoginResponseDto setHead_pic(String head_pic) {
        this.head_pic = head_pic;
        return this;
    }

    public String getBg_pic() {
        return bg_pic;
    }

    public LoginResponseDto setBg_pic(String bg_pic) {
        this.bg_pic = bg_pic;
        return this;
    }

    public String getLast_time() {
        return last_time;
    }

    public LoginResponseDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public LoginResponseDto setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public LoginResponseDto setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getJid() {
        return jid;
    }

    public LoginResponseDto setJid(String jid) {
        this.jid = jid;
        return this;
    }

    public String getOf_password() {
        return of_password;
    }

    /**
     * Stored as given, like the other fields.
     */
    public LoginResponseDto setOf_password(String of_password) {
        this.of_password = of_password;
        return this;
    }
}
