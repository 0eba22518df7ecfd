/*
 * Keeps the logged-in user's profile as strings in a separate "userinfo" preferences file, which
 * the constructor opens once per instance. Callers normally reach it through the shared instance
 * that getInstance creates on first use. They write fields through chainable setters, or all at
 * once from a login response through saveResponseDto, and wipe them with clear(). Each setter goes
 * through putString, so a null value is stored as "" and a getter returns "" for a field that was
 * never set.
 */
package com.fenvetro.manjia.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvetro.manjia.BaseApplication;
import com.fenvetro.manjia.responsedto.LoginResponseDto;

/**
 * 应用信息.
 */
public class UserInfo {
    /**
     * Public, and assigned only in getInstance; nothing here resets it, so clear() empties the
     * file but keeps this object.
     */
    public static UserInfo userInfo = null;
    protected SharedPreferences sp = null;

    public UserInfo() {
        sp = BaseApplication.getInstance().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    public static UserInfo getInstance() {
        if(null == userInfo) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    public void clear() {
        // Removes every key in the file, including quick_login_type, which saveResponseDto never
        // writes.
        sp.edit().clear().commit();
    }

    /**
     * 写入变量.
     *
     * @param key 键名
     * @param value 数值
     */
    public void putString(final String key, final String value) {
        String val = null == value ? "" : value;
        // Each call commits on its own, so saveResponseDto performs fifteen separate synchronous
        // writes.
        sp.edit().putString(key, val).commit();
    }

    /**
     * 读取字符串.
     *
     * @param key 键名
     * @return 字符串数据
     */
    public String getString(final String key) {
        return sp.getString(key, "");
    }

    /**
     * 获取访问令牌.
     *
     * @return 访问令牌
     */
    public String getToken() {
        return getString("token");
    }

    /**
     * Returns this so that setters can be chained, e.g. setToken(t).setUserName(n).
     */
    public UserInfo setToken(String token) {
        putString("token", token);
        return this;
    }

    public String getDefAddress() {
        return getString("def_address");
    }

    public UserInfo setDefAddress(String def_address) {
        putString("def_address", def_address);
        return this;
    }

    public String getUserName() {
        return getString("user_name");
    }

    public UserInfo setUserName(String userName) {
        putString("user_name", userName);
        return this;
    }

    public String getSex() {
        return getString("user_sex");
    }

    public UserInfo setSex(String sex) {
        putString("user_sex", sex);
        return this;
    }

    public String getUserRank() {
        return getString("user_rank");
    }

    public UserInfo setUserRank(String userRank) {
        putString("user_rank", userRank);
        return this;
    }

    public String getMobilePhone() {
        return getString("mobile_phone");
    }

    public UserInfo setMobilePhone(String mobilePhone) {
        putString("mobile_phone", mobilePhone);
        return this;
    }

    public String getProvince() {
        return getString("province");
    }

    public UserInfo setProvince(String province) {
        putString("province", province);
        return this;
    }

    public String getCity() {
        return getString("city");
    }

    public UserInfo setCity(String city) {
        putString("city", city);
        return this;
    }

    public String getDistrict() {
        return getString("district");
    }

    public UserInfo setDistrict(String district) {
        putString("district", district);
        return this;
    }

    public String getAddress() {
        return getString("address");
    }

    public UserInfo setAddress(String address) {
        putString("address", address);
        return this;
    }

    public String getHeadPic() {
        return getString("head_pic");
    }

    public UserInfo setHeadPic(String headPic) {
        putString("head_pic", headPic);
        return this;
    }

    public String getBgPic() {
        return getString("bg_pic");
    }

    public UserInfo setBgPic(String bgPic) {
        putString("bg_pic", bgPic);
        return this;
    }

    public String getAlias() {
        return getString("user_alias");
    }

    public UserInfo setAlias(String alias) {
        putString("user_alias", alias);
        return this;
    }

    public String getQuickLoginType() {
        return getString("quick_login_type");
    }

    public UserInfo setQuickLoginType(String quickLoginType) {
        putString("quick_login_type", quickLoginType);
        return this;
    }

    public String getJid() {
        return getString("jid");
    }

    public UserInfo setJid(String jid) {
        putString("jid", jid);
        return this;
    }

    public String getOpPassword() {
        return getString("op_password");
    }

    public UserInfo setOpPassword(String opPassword) {
        putString("op_password", opPassword);
        return this;
    }

    /**
     * 保存userDto信息.
     *
     * @param userDto 登录响应信息
     */
    public void saveResponseDto(LoginResponseDto userDto) {
        // A null dto changes nothing. Otherwise fifteen fields are copied, and some keys differ
        // from the dto's getter names: def_address takes getAddress_id() and op_password takes
        // getOf_password(). Stored keys not copied here, such as quick_login_type, keep their
        // values.
        if (null != userDto) {
            setToken(userDto.getToken());
            setDefAddress(userDto.getAddress_id());
            setUserName(userDto.getUser_name());
            setSex(userDto.getSex());
            setUserRank(userDto.getUser_rank());
            setMobilePhone(userDto.getMobile_phone());
            setProvince(userDto.getProvince());
            setCity(userDto.getCity());
            setDistrict(userDto.getDistrict());
            setAddress(userDto.getAddress());
            setHeadPic(userDto.getHead_pic());
            setBgPic(userDto.getBg_pic());
            setAlias(userDto.getAlias());
            setJid(userDto.getJid());
            setOpPassword(userDto.getOf_password());
        }
    }
}
