// 本项目的替身商城服务器（stand-in shop server for this project）：版本配置、广告、案例、知识文章、网页、聊天文件上传、客服分配。
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Raw;
import shopserver.ShopState.Ad;
import shopserver.ShopState.Agent;
import shopserver.ShopState.Article;
import shopserver.ShopState.Case;
import shopserver.ShopState.Goods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static shopserver.ShopServer.o;

final class ContentApi {
    private static final int MAX_FILE = 10 * 1024 * 1024;

    private ContentApi() {
    }

    static void register(ShopServer s) {
        s.api("common/apicommonutils/getNewSoftVersion", false, r -> {
            JsonObject d = r.pick(r.st.config, "version", "path", "force_update_flg", "update_info", "service_tel",
                    "service_name", "service_head_pic", "about_page", "legal_notice_page", "welcome_pic");
            d.add("welcome_pic_list", new JsonArray());
            return d;
        });
        s.api("common/apicommonutils/checkToken", true, r -> null);
        s.api("common/apicommonutils/distributeService", true, r -> {
            // serviceType "1" 普通客服，"2" 全科医生；没有对应类型时用第一位
            Agent agent = r.st.agents.isEmpty() ? null : r.st.agents.get(0);
            for (Agent a : r.st.agents) {
                if (a.service_type.equals(r.str("serviceType"))) {
                    agent = a;
                    break;
                }
            }
            if (agent == null) throw new Fail("HD_E006", "暂无客服");
            return o("jid", agent.jid, "name", agent.name, "session_id", ShopState.hex(8));
        });
        for (String family : new String[]{"home", "fumanjia"}) {
            s.api("user/" + family + "/getAdvertisement", false, ContentApi::ads);
            s.api("user/" + family + "/getCaseList", false, ContentApi::cases);
            s.api("user/" + family + "/getKnowledgeList", false, ContentApi::articles);
        }
        s.api("common/bizcommon/sendFile", true, r -> {
            String field = r.blank("fieldName") ? "chat_file_upload" : r.str("fieldName");
            ShopServer.Part f = r.files.get(field);
            if (f == null || f.data.length == 0) throw new Fail("HD_E002", "没有收到文件");
            if (f.data.length > MAX_FILE) throw new Fail("HD_E002", "文件过大");
            String ext = f.filename.matches(".*\\.[A-Za-z0-9]{1,5}") ? f.filename.substring(f.filename.lastIndexOf('.') + 1)
                    : "14".equals(r.str("fileType")) ? "jpg" : "20".equals(r.str("fileType")) ? "amr" : "bin";
            String key = "uploads/chat/" + r.user.user_id + "_" + r.st.newId() + "." + ext.toLowerCase();
            r.st.uploads.put(key, f.data);
            // data 是字符串：文件的绝对地址
            return new JsonPrimitive(r.url("/static/" + key));
        });
    }

    private static Object ads(Req r) {
        String position = r.blank("position_id") ? "1" : r.str("position_id");
        List<JsonObject> list = new ArrayList<>();
        for (Ad a : r.st.ads) if (a.position_id.equals(position)) list.add(r.pick(a, "ad_code", "ad_link", "last_time"));
        return o("advertisement_list", list);
    }

    /** case_division "1" = 首页推荐，其余 = 全部；新的在前。 */
    private static Object cases(Req r) {
        List<Case> rows = new ArrayList<>();
        for (Case c : r.st.cases) {
            if (("1".equals(r.str("case_division")) && !"1".equals(c.on_home))
                    || (!r.blank("case_id") && !c.case_id.equals(r.str("case_id")))
                    || (!r.blank("sub_type") && !c.sub_type.equals(r.str("sub_type")))) continue;
            rows.add(c);
        }
        rows.sort(Comparator.comparing((Case c) -> c.add_time).reversed());
        List<JsonObject> list = new ArrayList<>();
        for (Case c : r.page(rows)) {
            list.add(r.pick(c, "case_id", "case_type", "case_title", "case_price", "case_pic", "case_pic_160x130",
                    "case_pic_86x62", "case_pic_178x53", "sub_type", "add_time", "last_time"));
        }
        return o("case_list", list);
    }

    /** cat_id 为逗号分隔的文章分类；knowledge_division "1" = 首页（最新 10 篇），其余 = 分页列表；新的在前。 */
    private static Object articles(Req r) {
        List<String> cats = Arrays.asList(r.str("cat_id").replace(" ", "").split(","));
        List<Article> rows = new ArrayList<>();
        for (Article a : r.st.articles) {
            if ((!r.blank("cat_id") && !cats.contains(a.cat_id))
                    || (!r.blank("article_id") && !a.article_id.equals(r.str("article_id")))
                    || (!r.blank("sub_type") && !a.sub_type.equals(r.str("sub_type")))) continue;
            rows.add(a);
        }
        rows.sort(Comparator.comparing((Article a) -> a.add_time).reversed());
        if ("1".equals(r.str("knowledge_division")) && rows.size() > 10) rows = rows.subList(0, 10);
        List<JsonObject> list = new ArrayList<>();
        for (Article a : r.page(rows)) {
            list.add(r.pick(a, "article_id", "cat_id", "title", "summary", "sub_type", "file_url", "add_time", "last_time"));
        }
        return o("knowledge_list", list);
    }

    // ---------------------------------------------------------------- 网页（/api_app/webview/{product|sample|article}/{id}）

    static Object webview(Req r) {
        String[] seg = r.path.substring(ShopServer.API.length()).split("/");
        String kind = seg.length == 3 ? seg[1] : "", id = seg.length == 3 ? seg[2] : "";
        StringBuilder b = new StringBuilder();
        String title = null;
        if (kind.equals("product")) {
            List<Goods> all = r.st.goods;
            for (int i = 0; i < all.size(); i++) {
                Goods g = all.get(i);
                if (!g.goods_id.equals(id)) continue;
                title = g.goods_name;
                b.append(img(r, g.goods_thumb)).append("<p class=\"price\">¥").append(esc(g.shop_price))
                        .append(" <del>¥").append(esc(g.market_price)).append("</del></p><p>")
                        .append(esc(g.house_type)).append("（").append(esc(g.area)).append("）· ")
                        .append(esc(r.st.catName(g.cat_id))).append(" · ").append(esc(r.st.catName(g.cat_id2)))
                        .append("</p><div>").append(esc(g.goods_desc)).append("</div><h3>相关推荐</h3><ul>");
                for (int k = 1; k <= 2; k++) {
                    Goods other = all.get((i + k) % all.size());
                    b.append("<li>").append(link(r, "product", other.goods_id, other.goods_name)).append("</li>");
                }
                if (!r.st.cases.isEmpty()) {
                    Case c = r.st.cases.get(0);
                    b.append("<li>").append(link(r, "sample", c.case_id, "装修案例：" + c.case_title)).append("</li>");
                }
                b.append("</ul>");
            }
        } else if (kind.equals("sample")) {
            for (Case c : r.st.cases) {
                if (!c.case_id.equals(id)) continue;
                title = c.case_title;
                b.append(img(r, c.case_pic)).append("<p>").append(esc(c.case_type)).append(" · ¥")
                        .append(esc(c.case_price)).append(" · ").append(esc(c.add_time)).append("</p><div>")
                        .append(esc(c.content)).append("</div>");
            }
        } else if (kind.equals("article")) {
            for (Article a : r.st.articles) {
                if (!a.article_id.equals(id)) continue;
                title = a.title;
                b.append("<p class=\"date\">").append(esc(a.add_time)).append("</p>")
                        .append(a.file_url == null || a.file_url.isEmpty() ? "" : img(r, a.file_url))
                        .append("<p><b>").append(esc(a.summary)).append("</b></p><div>").append(esc(a.content)).append("</div>");
            }
        }
        if (title == null) return new Raw(404, "text/html; charset=utf-8", page("未找到", "<p>内容不存在或已删除。</p>"));
        return new Raw(200, "text/html; charset=utf-8", page(title, b.toString()));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,"
                + "initial-scale=1\"><title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;"
                + "color:#333}img{max-width:100%}.price{color:#e4393c;font-size:18px}.date{color:#999}</style></head>"
                + "<body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String img(Req r, String src) {
        return "<p><img src=\"" + esc(r.url(src)) + "\" alt=\"\"></p>";
    }

    private static String link(Req r, String kind, String id, String text) {
        return "<a href=\"" + esc(r.url(ShopServer.API + "webview/" + kind + "/" + id + "?last_time=" + ShopState.epoch()))
                + "\">" + esc(text) + "</a>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
