// 本项目的替身商城服务器（stand-in shop server for this project）：商品、分类、购物车、订单、配送、支付。
package shopserver;

import com.google.gson.JsonObject;
import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Raw;
import shopserver.ShopState.Account;
import shopserver.ShopState.Address;
import shopserver.ShopState.Cart;
import shopserver.ShopState.Cat;
import shopserver.ShopState.Goods;
import shopserver.ShopState.Order;
import shopserver.ShopState.OrderGoods;
import shopserver.ShopState.Payment;
import shopserver.ShopState.Shipping;
import shopserver.ShopState.Trade;
import shopserver.ShopState.User;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static shopserver.ShopServer.o;
import static shopserver.ShopState.dec;
import static shopserver.ShopState.money;

final class ShopApi {
    /** 支付服务都是替身，不会自己变成已付：微信预支付参数只是占位值。 */
    private ShopApi() {
    }

    static void register(ShopServer s) {
        s.api("user/goodslist/getGoodCat", false, r -> {
            List<JsonObject> groups = new ArrayList<>();
            for (List<Cat> group : r.st.cat_groups) {
                List<JsonObject> cats = new ArrayList<>();
                for (Cat c : group) cats.add(r.pick(c, "cat_id", "cat_name", "parent_id"));
                groups.add(o("small_cat_list", cats));
            }
            return o("cat_list", groups, "last_time", "1434000000");
        });
        s.api("user/goodslist/getGoodList", false, r -> {
            // cat_id "a,b"：位置 0 = 第 1 组分类，位置 1 = 第 2 组分类，空 = 不限
            String[] cat = r.str("cat_id").split(",", -1);
            String c0 = cat[0].trim(), c1 = cat.length > 1 ? cat[1].trim() : "";
            List<Goods> rows = new ArrayList<>();
            for (Goods g : r.st.goods) {
                if ("0".equals(g.is_on_sale) || (!c0.isEmpty() && !c0.equals(g.cat_id))
                        || (!c1.isEmpty() && !c1.equals(g.cat_id2))
                        || (!r.blank("goods_sn") && !g.goods_sn.equals(r.str("goods_sn")))) continue;
                rows.add(g);
            }
            List<JsonObject> list = new ArrayList<>();
            for (Goods g : r.page(rows)) {
                JsonObject j = r.pick(g, "goods_id", "goods_sn", "cat_id", "goods_name", "goods_thumb", "brand_id",
                        "goods_number", "market_price", "shop_price", "area", "house_type", "last_time");
                j.addProperty("cat_name", r.st.catName(g.cat_id));
                list.add(j);
            }
            return o("goods_list", list);
        });

        s.api("user/goodslist/getCarts", true, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Cart c : cart(r)) {
                if (!r.blank("rec_id") && !c.rec_id.equals(r.str("rec_id"))) continue;
                JsonObject j = r.pick(c, "rec_id", "user_id", "goods_sn", "goods_price", "goods_number", "last_time");
                JsonObject g = r.pick(r.st.goods(c.goods_sn), "goods_id", "goods_name", "market_price", "goods_thumb");
                for (String k : g.keySet()) j.add(k, g.get(k));
                j.addProperty("rec_type", "0");
                j.addProperty("is_gift", "0");
                j.addProperty("is_shipping", "0");
                list.add(j);
            }
            // 购物车为空时回 ret "0"，购物车页据此显示空页面
            if (list.isEmpty()) throw new Fail("HD_I002", "购物车中没有商品");
            return o("carts_list", r.page(list));
        });
        s.api("user/goodslist/addCart", true, r -> {
            Goods g = r.st.goods(r.str("goods_sn"));
            if (g == null || "0".equals(g.is_on_sale)) throw new Fail("HD_E006", "商品不存在或已下架");
            int n = count(r.str("goods_number"));
            for (Cart c : cart(r)) {
                if (c.goods_sn.equals(g.goods_sn)) {
                    // 同一商品合并为一行，数量上限与客户端一致（10）
                    c.goods_number = String.valueOf(Math.min(10, Integer.parseInt(c.goods_number) + n));
                    c.last_time = ShopState.epoch();
                    return o("rec_id", c.rec_id, "last_time", c.last_time);
                }
            }
            Cart c = new Cart();
            c.rec_id = r.st.newId();
            c.user_id = r.user.user_id;
            c.goods_sn = g.goods_sn;
            c.goods_price = g.shop_price;
            c.goods_number = String.valueOf(Math.min(10, n));
            c.last_time = ShopState.epoch();
            r.st.carts.add(c);
            return o("rec_id", c.rec_id, "last_time", c.last_time);
        });
        s.api("user/goodslist/updCart", true, r -> {
            String[] ids = r.str("rec_id").split(","), nums = r.str("goods_number").split(",");
            if (ids.length != nums.length) throw new Fail("HD_E002", "参数不正确");
            List<Cart> rows = new ArrayList<>();
            int[] counts = new int[ids.length];
            for (int i = 0; i < ids.length; i++) {
                rows.add(cartRow(r, ids[i].trim()));
                counts[i] = count(nums[i]);
            }
            String now = ShopState.epoch();
            for (int i = 0; i < ids.length; i++) {
                rows.get(i).goods_number = String.valueOf(counts[i]);
                rows.get(i).last_time = now;
            }
            return o("red_id", r.str("rec_id"), "last_time", now);
        });
        s.api("user/goodslist/delCart", true, r -> {
            r.st.carts.remove(cartRow(r, r.str("rec_id").trim()));
            return null;
        });

        s.api("user/goodslist/getPayments", true, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Payment p : r.st.payments) {
                if (!r.blank("pay_id") && !p.pay_id.equals(r.str("pay_id"))) continue;
                list.add(r.pick(p, "pay_id", "pay_code", "pay_name", "pay_desc", "pay_config", "payment_img", "last_time"));
            }
            return o("payment_list", list);
        });
        s.api("user/goodslist/getShippings", true, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Shipping sh : r.st.shippings) {
                JsonObject j = r.pick(sh, "shipping_id", "shipping_code", "shipping_name", "last_time");
                j.addProperty("shipping_fee", fee(sh, r.str("province"), r.str("city"), r.str("district")));
                list.add(j);
            }
            return o("shipping_list", list);
        });

        s.api("user/goodslist/addOrder", true, ShopApi::addOrder);
        s.api("user/goodslist/getOrderList", true, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Order od : r.st.orders) {
                if (!od.user_id.equals(r.user.user_id) || (!r.blank("order_sn") && !od.order_sn.equals(r.str("order_sn")))
                        || (!r.blank("pay_status") && !od.pay_status.equals(r.str("pay_status")))) continue;
                JsonObject j = r.pick(od, "order_sn", "pay_status", "pay_code", "goods_amount", "order_amount", "last_time");
                j.add("goods_list", ShopServer.toJson(orderGoods(r, od)));
                list.add(j);
            }
            Collections.reverse(list);
            return o("order_list", r.page(list));
        });
        s.api("user/goodslist/getOrderGoods", true, r -> o("goods_list", orderGoods(r, order(r, r.str("order_sn")))));
        s.api("user/goodslist/delOrder", true, r -> {
            Order od = order(r, r.str("order_sn"));
            if (!"0".equals(od.pay_status)) throw new Fail("HD_E007", "已支付的订单不能删除");
            r.st.orders.remove(od);
            return null;
        });

        // 银联：返回交易号（TN）
        s.api("user/goodslist/payOrder", true, r -> {
            Order od = unpaid(r, r.str("order_sn"));
            if (!sameAmount(r.str("price"), od.order_amount, false)) throw new Fail("HD_E002", "支付金额不正确");
            return o("trade_no", trade(r, "order", od.order_sn, "upop", od.order_amount));
        });
        // 微信预支付（GET，price 单位为分）；order_sn 为订单号，或充值记录 id
        s.api("user/goodslist/getWxTradeNo", true, r -> weixin(r, true));
        s.api("user/goodslist/payWeixin", true, r -> weixin(r, false));
        // 钱包充值：新建未支付的充值记录与交易
        s.api("user/goodslist/payHandle", true, r -> {
            BigDecimal price = dec(r.str("price"));
            if (price == null || price.signum() <= 0) throw new Fail("HD_E002", "请输入正确的充值金额");
            Payment p = r.st.payment(r.str("paymentMethod"));
            if (p == null || p.pay_code.equals("balance") || p.pay_code.equals("cod")) {
                throw new Fail("HD_E002", "请选择支付方式");
            }
            Account a = new Account();
            a.id = r.st.newId();
            a.user_id = r.user.user_id;
            a.amount = money(price);
            a.pay_code = p.pay_code;
            a.payment = p.pay_name;
            a.is_paid = "0";
            a.add_time = ShopState.now();
            a.paid_time = "";
            a.last_time = ShopState.epoch();
            r.st.accounts.add(a);
            return o("trade_no", trade(r, "recharge", a.id, p.pay_code, a.amount), "id", a.id);
        });
        // 客户端报告支付结果；是否已付以服务器记录为准（支付服务是替身，不会自行付款）
        s.api("user/goodslist/payComplete", true, r -> {
            Trade t = r.st.trades.get(r.str("tradeNo"));
            // 支付宝付订单时交易号就是订单号（客户端签名，服务器上没有交易）
            boolean paid = t != null ? t.user_id.equals(r.user.user_id) && "1".equals(t.status)
                    : "2".equals(order(r, r.str("tradeNo")).pay_status);
            if (!paid) throw new Fail("HD_E008", "支付未完成");
            return o("user_rank", r.user.user_rank);
        });
        // 支付宝服务器的异步通知（不是 app 调用），回纯文本
        s.api("user/goodslist/alipayComplete", false, r -> {
            String sn = ref(r, r.str("out_trade_no")), status = r.str("trade_status");
            String amount = null, kind = "order";
            for (Order od : r.st.orders) if (od.order_sn.equals(sn) && "0".equals(od.pay_status)) amount = od.order_amount;
            for (Account a : r.st.accounts) {
                if (amount == null && a.id.equals(sn) && "0".equals(a.is_paid)) {
                    amount = a.amount;
                    kind = "recharge";
                }
            }
            // Alipay signs its asynchronous notifications, and the receiver is expected to verify
            // that signature. This stub has no signature check and settles the order on
            // out_trade_no, trade_status and total_fee alone.
            boolean ok = amount != null && (status.equals("TRADE_SUCCESS") || status.equals("TRADE_FINISHED"))
                    && sameAmount(r.str("total_fee"), amount, false);
            if (ok) r.st.settle(kind, sn);
            return new Raw(200, "text/plain; charset=utf-8", ok ? "success" : "fail");
        });
    }

    private static List<Cart> cart(Req r) {
        List<Cart> rows = new ArrayList<>();
        for (Cart c : r.st.carts) if (c.user_id.equals(r.user.user_id)) rows.add(c);
        return rows;
    }

    private static Cart cartRow(Req r, String recId) {
        for (Cart c : cart(r)) if (c.rec_id.equals(recId)) return c;
        throw new Fail("HD_E006", "购物车中没有该商品");
    }

    private static int count(String s) {
        try {
            int n = Integer.parseInt(s.trim());
            if (n > 0) return n;
        } catch (NumberFormatException ignored) {
        }
        throw new Fail("HD_E002", "商品数量不正确");
    }

    /** 地区运费：区、市、省依次查找，否则基本运费。 */
    private static String fee(Shipping sh, String... regions) {
        for (int i = regions.length - 1; i >= 0; i--) {
            String f = sh.region_fees.get(regions[i]);
            if (f != null) return f;
        }
        return sh.shipping_fee;
    }

    private static List<JsonObject> orderGoods(Req r, Order od) {
        List<JsonObject> list = new ArrayList<>();
        for (OrderGoods g : od.goods_list) list.add(r.pick(g, "goods_sn", "goods_name", "goods_number", "goods_price"));
        return list;
    }

    private static Order order(Req r, String sn) {
        for (Order od : r.st.orders) if (od.order_sn.equals(sn) && od.user_id.equals(r.user.user_id)) return od;
        throw new Fail("HD_E006", "订单不存在");
    }

    private static Order unpaid(Req r, String sn) {
        Order od = order(r, sn);
        if (!"0".equals(od.pay_status)) throw new Fail("HD_E007", "订单已支付");
        return od;
    }

    /** price 与金额相同（fen = price 以分为单位）。 */
    private static boolean sameAmount(String price, String amount, boolean fen) {
        BigDecimal p = dec(price), a = dec(amount);
        if (p == null || a == null) return false;
        return (fen ? a.movePointRight(2) : a).compareTo(p) == 0;
    }

    private static String trade(Req r, String kind, String ref, String payCode, String amount) {
        Trade t = new Trade();
        t.trade_no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + r.st.newId();
        t.kind = kind;
        t.ref = ref;
        t.pay_code = payCode;
        t.amount = amount;
        t.user_id = r.user.user_id;
        t.status = "0";
        r.st.trades.put(t.trade_no, t);
        return t.trade_no;
    }

    /** 充值以 payHandle 回的交易号付款：换成该交易的订单号 / 充值记录 id；其他原样。 */
    private static String ref(Req r, String no) {
        Trade t = r.st.trades.get(no);
        return t == null ? no : t.ref;
    }

    /** 微信预支付：订单或未支付的充值记录。getWxTradeNo 的 price 以分计；payWeixin 以元或分均可。 */
    private static Object weixin(Req r, boolean fen) {
        String sn = ref(r, r.str("order_sn")), amount = null, kind = "order";
        for (Order od : r.st.orders) if (od.order_sn.equals(sn) && od.user_id.equals(r.user.user_id)) amount = unpaid(r, sn).order_amount;
        for (Account a : r.st.accounts) {
            if (amount == null && a.id.equals(sn) && a.user_id.equals(r.user.user_id)) {
                if (!"0".equals(a.is_paid)) throw new Fail("HD_E007", "已支付");
                amount = a.amount;
                kind = "recharge";
            }
        }
        if (amount == null) throw new Fail("HD_E006", "订单不存在");
        String price = r.str("price");
        if (!sameAmount(price, amount, fen) && (fen || !sameAmount(price, amount, true))) {
            throw new Fail("HD_E002", "支付金额不正确");
        }
        String tradeNo = trade(r, kind, sn, "weixin", amount);
        // Here appid, partnerid and sign are empty, and prepayid is this server's own trade
        // number. In WeChat's app payment, the prepay id is issued by WeChat, and appid, partnerid
        // and sign must all be filled in.
        return o("trade_no", tradeNo, "appid", "", "partnerid", "", "prepayid", tradeNo, "package", "Sign=WXPay",
                "noncestr", ShopState.hex(16), "timestamp", ShopState.epoch(), "sign", "");
    }

    /** 下单：明细取自购物车行（rec_id）或 goods_sn + goods_number；金额以服务器为准；余额支付当场结算。 */
    private static Object addOrder(Req r) {
        User u = r.user;
        Address addr = null;
        for (Address a : r.st.addresses) {
            if (a.address_id.equals(r.str("address_id")) && a.user_id.equals(u.user_id)) addr = a;
        }
        if (addr == null) throw new Fail("HD_E002", "请选择收货地址");
        Shipping ship = null;
        for (Shipping sh : r.st.shippings) if (sh.shipping_id.equals(r.str("shipping_id"))) ship = sh;
        if (ship == null) throw new Fail("HD_E002", "请选择配送方式");
        Payment pay = r.st.payment(r.str("pay_id"));
        if (pay == null || !pay.pay_id.equals(r.str("pay_id"))) throw new Fail("HD_E002", "请选择支付方式");

        Order od = new Order();
        List<Cart> used = new ArrayList<>();
        BigDecimal goodsAmount = BigDecimal.ZERO;
        // rec_id 为 ""/"null"（立即购买）时改用 goods_sn + goods_number
        List<String> ids = new ArrayList<>();
        for (String id : r.str("rec_id").split(",")) if (!id.trim().isEmpty() && !id.trim().equals("null")) ids.add(id.trim());
        boolean fromCart = !ids.isEmpty();
        if (!fromCart) for (String sn : r.str("goods_sn").split(",")) if (!sn.trim().isEmpty()) ids.add(sn.trim());
        String[] nums = r.str("goods_number").split(",");
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            OrderGoods line = new OrderGoods();
            Goods g;
            if (fromCart) {
                Cart c = cartRow(r, id);
                used.add(c);
                g = r.st.goods(c.goods_sn);
                line.goods_price = c.goods_price;
                line.goods_number = c.goods_number;
            } else {
                g = r.st.goods(id);
                if (g == null || "0".equals(g.is_on_sale)) throw new Fail("HD_E006", "商品不存在或已下架");
                line.goods_price = g.shop_price;
                line.goods_number = String.valueOf(count(i < nums.length ? nums[i] : ""));
            }
            line.goods_sn = g.goods_sn;
            line.goods_name = g.goods_name;
            od.goods_list.add(line);
            goodsAmount = goodsAmount.add(dec(line.goods_price).multiply(new BigDecimal(line.goods_number)));
        }
        if (od.goods_list.isEmpty()) throw new Fail("HD_E002", "请选择商品");

        String shippingFee = fee(ship, addr.province, addr.city, addr.district);
        BigDecimal total = goodsAmount.add(dec(shippingFee));
        od.order_sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + r.st.newId();
        od.user_id = u.user_id;
        od.consignee = addr.consignee;
        od.province = addr.province;
        od.city = addr.city;
        od.district = addr.district;
        od.address = addr.address;
        od.zipcode = addr.zipcode;
        od.mobile = addr.mobile;
        od.shipping_id = ship.shipping_id;
        od.shipping_name = ship.shipping_name;
        od.shipping_fee = money(dec(shippingFee));
        od.pay_id = pay.pay_id;
        od.pay_code = pay.pay_code;
        od.pay_name = pay.pay_name;
        od.goods_amount = money(goodsAmount);
        od.order_amount = money(total);
        od.postscript = r.str("postscript");
        od.pay_status = "0";
        od.add_time = ShopState.now();
        od.pay_time = "";
        od.last_time = ShopState.epoch();
        if (pay.pay_code.equals("balance")) {
            BigDecimal left = dec(u.user_money).subtract(total);
            if (left.signum() < 0) throw new Fail("HD_E009", "余额不足");
            u.user_money = money(left);
            od.pay_status = "2";
            od.pay_time = od.add_time;
        }
        r.st.orders.add(od);
        r.st.carts.removeAll(used);
        return o("order_sn", od.order_sn, "order_amount", od.order_amount, "last_time", od.last_time);
    }
}
