// 本项目的替身商城服务器（stand-in shop server for this project）：一次请求的参数、登录用户与输出工具。
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Req {
    /** 这些键的值是地址；以 "/" 开头时补上服务器自己的根地址。 */
    private static final Set<String> URL_KEYS = Set.of("goods_thumb", "case_pic", "case_pic_160x130", "case_pic_86x62",
            "case_pic_178x53", "file_url", "ad_code", "ad_link", "payment_img", "head_pic", "bg_pic",
            "service_head_pic", "path", "welcome_pic");

    final ShopState st;
    final String base;
    final Map<String, String> p = new HashMap<>();
    final Map<String, ShopServer.Part> files = new HashMap<>();
    String path;
    String token;
    ShopState.User user;

    Req(ShopState st, String base) {
        this.st = st;
        this.base = base;
    }

    String str(String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    boolean has(String k) { return p.containsKey(k); }

    boolean blank(String k) { return str(k).trim().isEmpty(); }

    /** 必填项：空则失败。 */
    String need(String k, String msg) {
        if (blank(k)) throw new ShopServer.Fail("HD_E002", msg);
        return str(k).trim();
    }

    int num(String k, int def) {
        try {
            return Integer.parseInt(str(k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    String url(String v) { return v != null && v.startsWith("/") ? base + v : v; }

    /** 取实体的若干字段作为应答对象；null 记作 ""，地址补全为绝对地址。 */
    JsonObject pick(Object entity, String... keys) {
        JsonObject src = ShopServer.GSON.toJsonTree(entity).getAsJsonObject(), out = new JsonObject();
        for (String k : keys) {
            JsonElement v = src.get(k);
            String s = v == null || v.isJsonNull() ? "" : v.getAsString();
            out.addProperty(k, URL_KEYS.contains(k) ? url(s) : s);
        }
        return out;
    }

    /** 分页：start_index 为 0 起的偏移，recond_count 为页大小（缺省 = 全部）；翻页越界回 HD_I004。 */
    <T> List<T> page(List<T> rows) {
        int start = Math.max(0, num("start_index", 0)), count = num("recond_count", 0);
        if (start >= rows.size()) {
            if (start > 0) throw new ShopServer.Fail("HD_I004", "没有更多数据了");
            return List.of();
        }
        return rows.subList(start, count > 0 ? Math.min(rows.size(), start + count) : rows.size());
    }
}
