// 本项目的替身商城服务器（stand-in shop server for this project）：内存中的数据，启动时由 seed.json 载入。
package shopserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** All fields are public so a test may read and change them in-process (lock on this object while doing so). */
public class ShopState {
    public Config config;
    public List<User> users = new ArrayList<>();
    public List<Address> addresses = new ArrayList<>();
    public List<Cart> carts = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    /** 两组分类：[0] 风格，[1] 户型。 */
    public List<List<Cat>> cat_groups = new ArrayList<>();
    public List<Goods> goods = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public List<Shipping> shippings = new ArrayList<>();
    public List<Ad> ads = new ArrayList<>();
    public List<Case> cases = new ArrayList<>();
    public List<Article> articles = new ArrayList<>();
    public List<Agent> agents = new ArrayList<>();
    public long next_id = 5000;
    // 运行时状态（不在种子里）
    public Map<String, String> tokens = new HashMap<>();          // token → user_id
    public Map<String, Code> codes = new HashMap<>();              // 手机号 → 验证码
    public Map<String, Trade> trades = new LinkedHashMap<>();      // trade_no → 交易
    public List<Suggestion> suggestions = new ArrayList<>();
    public Map<String, byte[]> uploads = new HashMap<>();          // "uploads/..." → 文件内容

    public static class Config {
        public String version, path, force_update_flg, update_info, service_tel, service_name, service_head_pic,
                about_page, legal_notice_page, welcome_pic;
    }

    public static class User {
        public String user_id, user_name, password_hash, mobile_phone, email, alias, sex, user_rank, user_money,
                province, city, district, address, head_pic, bg_pic, address_id, jid, of_password,
                device_type, device_token, last_time;

        public void setPassword(String password) { password_hash = sha256(password); }

        boolean checkPassword(String password) { return sha256(password).equals(password_hash); }
    }

    public static class Address {
        public String address_id, user_id, consignee, province, city, district, address, zipcode, mobile, last_time;
    }

    public static class Cart {
        public String rec_id, user_id, goods_sn, goods_price, goods_number, last_time;
    }

    public static class Order {
        public String order_sn, user_id, consignee, province, city, district, address, zipcode, mobile,
                shipping_id, shipping_name, shipping_fee, pay_id, pay_code, pay_name, goods_amount, order_amount,
                postscript, pay_status, add_time, pay_time, last_time;
        public List<OrderGoods> goods_list = new ArrayList<>();
    }

    public static class OrderGoods {
        public String goods_sn, goods_name, goods_number, goods_price;
    }

    /** 钱包充值记录。 */
    public static class Account {
        public String id, user_id, amount, pay_code, payment, is_paid, add_time, paid_time, last_time;
    }

    public static class Cat {
        public String cat_id, cat_name, parent_id;
    }

    /** cat_id = 第 1 组分类，cat_id2 = 第 2 组分类。 */
    public static class Goods {
        public String goods_id, goods_sn, goods_name, cat_id, cat_id2, brand_id, goods_thumb, goods_number,
                market_price, shop_price, area, house_type, goods_desc, is_on_sale, last_time;
    }

    public static class Payment {
        public String pay_id, pay_code, pay_name, pay_desc, pay_config, payment_img, last_time;
    }

    /** region_fees：地区 id（省/市/区）→ 运费，最具体者优先，否则 shipping_fee。 */
    public static class Shipping {
        public String shipping_id, shipping_code, shipping_name, shipping_fee, last_time;
        public Map<String, String> region_fees = new HashMap<>();
    }

    public static class Ad {
        public String ad_id, position_id, ad_code, ad_link, last_time;
    }

    public static class Case {
        public String case_id, case_type, case_title, case_price, case_pic, case_pic_160x130, case_pic_86x62,
                case_pic_178x53, sub_type, on_home, content, add_time, last_time;
    }

    public static class Article {
        public String article_id, cat_id, title, summary, sub_type, file_url, content, add_time, last_time;
    }

    /** 客服。 */
    public static class Agent {
        public String jid, name, service_type;
    }

    public static class Code {
        public String sid, code;
        public long expires;
    }

    /** 支付交易：kind "order"（ref = order_sn）或 "recharge"（ref = 充值记录 id）；status "0" 未付，"1" 已付。 */
    public static class Trade {
        public String trade_no, kind, ref, pay_code, amount, user_id, status;
    }

    public static class Suggestion {
        public String user_id, msg_title, msg_content, add_time;
    }

    static ShopState load(Path seed) throws IOException {
        return ShopServer.GSON.fromJson(Files.readString(seed, StandardCharsets.UTF_8), ShopState.class);
    }

    /** 按 user_id 或 user_name 找用户（供测试使用）。 */
    public User user(String idOrName) {
        for (User u : users) if (idOrName.equals(u.user_id) || idOrName.equals(u.user_name)) return u;
        return null;
    }

    User byLogin(String loginId) {
        for (User u : users) if (loginId.equals(u.user_name) || loginId.equals(u.mobile_phone)) return u;
        return null;
    }

    User userByToken(String token) {
        String id = tokens.get(token);
        for (User u : users) if (u.user_id.equals(id)) return u;
        return null;
    }

    /** 发新 token；同一用户之前的 token 全部作废。 */
    String login(User u) {
        tokens.values().removeIf(u.user_id::equals);
        String token = hex(16);
        tokens.put(token, u.user_id);
        return token;
    }

    Goods goods(String sn) {
        for (Goods g : goods) if (g.goods_sn.equals(sn)) return g;
        return null;
    }

    String catName(String catId) {
        for (List<Cat> group : cat_groups) for (Cat c : group) if (c.cat_id.equals(catId)) return c.cat_name;
        return "";
    }

    Payment payment(String payIdOrCode) {
        for (Payment p : payments) if (p.pay_id.equals(payIdOrCode) || p.pay_code.equals(payIdOrCode)) return p;
        return null;
    }

    String newId() { return String.valueOf(++next_id); }

    /** 结算：订单 → 已付；充值记录 → 已付并记入余额。 */
    void settle(String kind, String ref) {
        if ("order".equals(kind)) {
            for (Order o : orders) if (o.order_sn.equals(ref)) {
                o.pay_status = "2";
                o.pay_time = now();
                o.last_time = epoch();
            }
        } else {
            for (Account a : accounts) if (a.id.equals(ref) && !"1".equals(a.is_paid)) {
                a.is_paid = "1";
                a.paid_time = now();
                a.last_time = epoch();
                User u = user(a.user_id);
                u.user_money = money(dec(u.user_money).add(dec(a.amount)));
            }
        }
        for (Trade t : trades.values()) if (t.kind.equals(kind) && t.ref.equals(ref)) t.status = "1";
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String epoch() { return String.valueOf(System.currentTimeMillis() / 1000); }

    static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s == null || s.trim().isEmpty() ? "0" : s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String money(BigDecimal d) { return d.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static final SecureRandom RANDOM = new SecureRandom();

    static String sha256(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", x));
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
