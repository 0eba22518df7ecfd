// 本项目的替身商城服务器（stand-in shop server for this project）：登录、注册、验证码、用户中心、地址、钱包、意见反馈。
package shopserver;

import com.google.gson.JsonObject;
import shopserver.ShopServer.Fail;
import shopserver.ShopState.Account;
import shopserver.ShopState.Address;
import shopserver.ShopState.Code;
import shopserver.ShopState.Suggestion;
import shopserver.ShopState.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static shopserver.ShopServer.o;

final class UserApi {
    private static final String[] ADDRESS_KEYS = {"address_id", "consignee", "province", "city", "district",
            "address", "mobile", "zipcode", "last_time"};

    private UserApi() {
    }

    static void register(ShopServer s) {
        s.api("user/login/userlogin", false, r -> {
            String loginId = r.str("loginId").trim();
            User u = loginId.isEmpty() ? null : r.st.byLogin(loginId);
            if (u == null || !u.checkPassword(r.str("password"))) throw new Fail("HD_E001", "用户名或密码错误");
            u.device_type = r.str("deviceType");
            u.device_token = r.str("deviceToken");
            JsonObject d = r.pick(u, "user_name", "alias", "mobile_phone", "head_pic", "bg_pic", "jid", "of_password",
                    "address", "province", "city", "district", "address_id", "user_rank", "sex", "last_time");
            d.addProperty("token", r.st.login(u));
            return d;
        });
        s.api("user/login/logout", true, r -> {
            r.st.tokens.remove(r.token);
            return null;
        });
        s.api("user/login/regSendSecurityCode", false, r -> {
            String phone = phone(r.str("mobile_phone"));
            if (r.st.byLogin(phone) != null) throw new Fail("HD_E004", "该手机号已注册");
            return sendCode(r, phone);
        });
        // 找回密码与更换手机号共用；号码是否已注册在 resetPwd / updUser 时检查
        s.api("user/login/mobileSendSecurityCode", false, r -> sendCode(r, phone(r.str("phone"))));
        s.api("user/login/register", false, r -> {
            String name = r.need("user_name", "请输入用户名"), password = password(r, "请输入密码");
            String phone = phone(r.str("mobile_phone"));
            if (r.st.byLogin(name) != null || r.st.byLogin(phone) != null) {
                throw new Fail("HD_E004", "用户名或手机号已被注册");
            }
            useCode(r, phone, r.str("securityCode"), r.str("sid"));
            User u = new User();
            u.user_id = r.st.newId();
            u.user_name = name;
            u.setPassword(password);
            u.mobile_phone = phone;
            u.email = r.str("email");
            u.alias = r.blank("alias") ? name : r.str("alias");
            u.sex = "";
            u.user_rank = "普通会员";
            u.user_money = "0.00";
            u.province = r.str("province");
            u.city = r.str("city");
            u.district = r.str("district");
            u.address = u.head_pic = u.bg_pic = u.address_id = "";
            u.jid = "u" + u.user_id;
            u.of_password = ShopState.hex(8);
            u.last_time = ShopState.epoch();
            r.st.users.add(u);
            XmppAccounts.create(u.jid, u.of_password);
            return o("token", r.st.login(u), "jid", u.jid, "alias", u.alias, "of_password", u.of_password,
                    "last_time", u.last_time);
        });
        s.api("user/login/resetPwd", false, r -> {
            String phone = phone(r.str("mobile_phone"));
            User u = r.st.byLogin(phone);
            if (u == null || !phone.equals(u.mobile_phone)) throw new Fail("HD_E006", "该手机号尚未注册");
            String password = password(r, "请输入新密码");
            useCode(r, phone, r.str("securityCode"), r.str("sid"));
            u.setPassword(password);
            return null;
        });

        s.api("user/usercenter/getuserinfo", true, r -> {
            JsonObject d = r.pick(r.user, "user_name", "sex", "user_money", "alias", "mobile_phone", "user_rank",
                    "address_id", "province", "city", "district", "address", "head_pic", "bg_pic", "last_time");
            d.addProperty("token", r.token);
            return d;
        });
        s.api("user/usercenter/updUser", true, UserApi::updUser);
        s.api("user/usercenter/changePwd", true, r -> {
            if (!r.user.checkPassword(r.str("currentPwd"))) throw new Fail("HD_E001", "当前密码不正确");
            r.need("newPwd", "请输入新密码");
            // 原样保存（不去空格），与 userlogin 的比对一致
            if (!r.str("newPwd").equals(r.str("confirmPwd"))) throw new Fail("HD_E003", "两次输入的密码不一致");
            r.user.setPassword(r.str("newPwd"));
            return null;
        });

        s.api("user/usercenter/getAddress", true, r -> {
            List<Address> rows = new ArrayList<>();
            for (Address a : r.st.addresses) {
                if (a.user_id.equals(r.user.user_id) && (r.blank("address_id") || a.address_id.equals(r.str("address_id")))) {
                    if (a.address_id.equals(r.user.address_id)) rows.add(0, a); else rows.add(a);
                }
            }
            if (rows.isEmpty() && !r.blank("address_id")) throw new Fail("HD_E006", "地址不存在");
            List<JsonObject> list = new ArrayList<>();
            for (Address a : rows) {
                JsonObject j = r.pick(a, ADDRESS_KEYS);
                j.addProperty("def_address", a.address_id.equals(r.user.address_id) ? "1" : "0");
                list.add(j);
            }
            return o("address_list", list);
        });
        s.api("user/usercenter/insertAddress", true, r -> {
            Address a = new Address();
            a.address_id = r.st.newId();
            a.user_id = r.user.user_id;
            fillAddress(r, a);
            r.st.addresses.add(a);
            if (r.user.address_id == null || r.user.address_id.isEmpty()) r.user.address_id = a.address_id;
            return null;
        });
        s.api("user/usercenter/updAddress", true, r -> {
            Address a = address(r);
            fillAddress(r, a);
            if ("1".equals(r.str("def_address"))) {
                r.user.address_id = a.address_id;
            } else if ("0".equals(r.str("def_address")) && a.address_id.equals(r.user.address_id)) {
                r.user.address_id = "";
            }
            return null;
        });
        s.api("user/usercenter/delAddress", true, r -> {
            Address a = address(r);
            r.st.addresses.remove(a);
            if (a.address_id.equals(r.user.address_id)) r.user.address_id = "";
            return null;
        });

        s.api("user/usercenter/getAccount", true, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Account a : r.st.accounts) {
                if (a.user_id.equals(r.user.user_id)) {
                    list.add(r.pick(a, "id", "amount", "add_time", "paid_time", "is_paid", "payment", "last_time"));
                }
            }
            Collections.reverse(list);
            return o("account_list", list);
        });
        s.api("user/goodslist/delUserAccount", true, r -> {
            for (Account a : r.st.accounts) {
                if (a.id.equals(r.str("id")) && a.user_id.equals(r.user.user_id)) {
                    if (!"0".equals(a.is_paid)) throw new Fail("HD_E007", "已支付的充值记录不能删除");
                    r.st.accounts.remove(a);
                    return null;
                }
            }
            throw new Fail("HD_E006", "充值记录不存在");
        });
        s.api("user/usercenter/setMsgInfo", true, r -> {
            Suggestion x = new Suggestion();
            x.user_id = r.user.user_id;
            x.msg_title = r.need("msg_title", "请输入标题");
            x.msg_content = r.need("msg_content", "请输入内容");
            x.add_time = ShopState.now();
            r.st.suggestions.add(x);
            return null;
        });
    }

    /** 部分更新：只改出现的键；先全部检查再写入。图片为 multipart 文件部分 head_pic / bg_pic。 */
    private static Object updUser(Req r) {
        User u = r.user;
        if (r.has("sex") && !r.str("sex").matches("[01]")) throw new Fail("HD_E002", "性别不正确");
        if (r.has("alias") && r.blank("alias")) throw new Fail("HD_E002", "昵称不能为空");
        boolean region = r.has("province") || r.has("city") || r.has("district") || r.has("address");
        if (region) {
            // 没有区县的市（港澳）只有省、市
            for (String k : new String[]{"province", "city"}) r.need(k, "请选择所在地区");
            r.need("address", "请输入详细地址");
        }
        String phone = null;
        if (r.has("mobile_phone")) {
            phone = phone(r.str("mobile_phone"));
            User other = r.st.byLogin(phone);
            if (other != null && other != u) throw new Fail("HD_E004", "该手机号已被使用");
            useCode(r, phone, r.str("securityCode"), r.str("sid"));
        }
        if (r.has("sex")) u.sex = r.str("sex");
        if (r.has("alias")) u.alias = r.str("alias");
        if (region) {
            u.province = r.str("province").trim();
            u.city = r.str("city").trim();
            u.district = r.str("district").trim();
            u.address = r.str("address").trim();
        }
        if (phone != null) u.mobile_phone = phone;
        for (String kind : new String[]{"head_pic", "bg_pic"}) {
            ShopServer.Part f = r.files.get(kind);
            if (f == null || f.data.length == 0) continue;
            // 每个用户固定一个地址，重新上传时覆盖
            String key = "uploads/" + kind + "/" + u.user_id + ".jpg";
            r.st.uploads.put(key, f.data);
            if (kind.equals("head_pic")) u.head_pic = "/static/" + key; else u.bg_pic = "/static/" + key;
        }
        u.last_time = ShopState.epoch();
        return o("last_time", u.last_time);
    }

    private static Address address(Req r) {
        for (Address a : r.st.addresses) {
            if (a.address_id.equals(r.str("address_id")) && a.user_id.equals(r.user.user_id)) return a;
        }
        throw new Fail("HD_E006", "地址不存在");
    }

    private static void fillAddress(Req r, Address a) {
        String consignee = r.need("consignee", "请输入收货人"), mobile = phone(r.str("mobile"));
        String province = r.need("province", "请选择所在地区"), city = r.need("city", "请选择所在地区");
        String district = r.str("district").trim(), street = r.need("address", "请输入详细地址"); // 港澳的市没有区县
        String zip = r.str("zipcode").trim();
        if (!zip.isEmpty() && !zip.matches("\\d{6}")) throw new Fail("HD_E002", "邮编格式不正确");
        a.consignee = consignee;
        a.mobile = mobile;
        a.province = province;
        a.city = city;
        a.district = district;
        a.address = street;
        a.zipcode = zip;
        a.last_time = ShopState.epoch();
    }

    /** 密码原样保存（不去空格），与 userlogin 的比对一致。 */
    private static String password(Req r, String blankMsg) {
        r.need("password", blankMsg);
        if (!r.str("password").equals(r.str("confirm_password"))) throw new Fail("HD_E003", "两次输入的密码不一致");
        return r.str("password");
    }

    private static String phone(String s) {
        s = s.trim();
        if (!s.matches("1\\d{10}")) throw new Fail("HD_E002", "手机号码格式不正确");
        return s;
    }

    /** 没有短信网关：验证码保存在号码下，并直接放在应答里返回。 */
    private static JsonObject sendCode(Req r, String phone) {
        Code c = new Code();
        c.sid = ShopState.hex(8);
        c.code = String.format("%06d", ShopState.RANDOM.nextInt(1000000));
        c.expires = System.currentTimeMillis() + 10 * 60 * 1000;
        r.st.codes.put(phone, c);
        System.out.println("shopserver: security code for " + phone + " = " + c.code);
        return o("securityCode", c.code, "sid", c.sid);
    }

    private static void useCode(Req r, String phone, String code, String sid) {
        Code c = r.st.codes.get(phone);
        if (c == null || c.expires < System.currentTimeMillis() || !c.code.equals(code.trim())
                || (!sid.isEmpty() && !sid.equals(c.sid))) {
            throw new Fail("HD_E005", "验证码错误或已过期");
        }
        r.st.codes.remove(phone);
    }
}
