// 本项目的替身商城服务器（stand-in shop server for this project）：HTTP、路由、参数解析与应答信封。
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@link #start(int)}; the state is loaded fresh from seed.json each start and then lives in memory.
 * Files are looked up under the folder named by the system property "shopserver.home" (default
 * "stubs/server", relative to the working directory).
 */
public class ShopServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String API = "/api_app/";

    interface Handler { Object run(Req r) throws Exception; }

    /** 业务失败：ret "0" 加上 msgno/msg。 */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String msgno;
        Fail(String msgno, String msg) { super(msg); this.msgno = msgno; }
    }

    /** 非 JSON 应答（HTML 页面、纯文本）。 */
    static class Raw {
        final int status; final String type; final byte[] body;
        Raw(int status, String type, String text) { this.status = status; this.type = type; this.body = text.getBytes(StandardCharsets.UTF_8); }
    }

    /** 上传的文件部分。 */
    static class Part {
        String filename; String type; byte[] data;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final ShopState state;
    private final Path home;
    private final String baseUrl;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> needLogin = new HashMap<>();

    private ShopServer(int port) throws IOException {
        home = Paths.get(System.getProperty("shopserver.home", "stubs/server")).toAbsolutePath().normalize();
        state = ShopState.load(home.resolve("seed.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "shopserver"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        UserApi.register(this);
        ShopApi.register(this);
        ContentApi.register(this);
    }

    public static ShopServer start(int port) throws IOException {
        ShopServer s = new ShopServer(port);
        s.http.start();
        return s;
    }

    public String getBaseUrl() { return baseUrl; }

    public ShopState getState() { return state; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("shop server at " + s.getBaseUrl());
        Thread.currentThread().join();
    }

    /** 注册一个 /api_app/ 下的接口；login = 需要有效 token。 */
    void api(String path, boolean login, Handler h) {
        routes.put(API + path, h);
        needLogin.put(API + path, login);
    }

    Path staticDir() { return home.resolve("static"); }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        Req r = new Req(state, host == null || host.isEmpty() ? baseUrl : "http://" + host);
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/static/")) {
                serveStatic(ex, URLDecoder.decode(path.substring(8), StandardCharsets.UTF_8));
                return;
            }
            readParams(ex, r);
            Handler h = routes.get(path);
            if (h == null && path.startsWith(API + "webview/")) h = ContentApi::webview;
            Object data;
            if (h == null) {
                data = new Raw(404, "text/plain; charset=utf-8", "not found");
            } else {
                r.path = path;
                synchronized (state) {
                    if (Boolean.TRUE.equals(needLogin.get(path))) {
                        String token = r.str("token");
                        if (token.trim().isEmpty()) throw new Fail("HD_E042", "请先登录");
                        r.token = token;
                        r.user = state.userByToken(token);
                        if (r.user == null) throw new Fail("1001", "登录已失效，请重新登录");
                    }
                    data = h.run(r);
                }
            }
            if (data instanceof Raw) {
                Raw raw = (Raw) data;
                status = raw.status;
                type = raw.type;
                out = raw.body;
            } else {
                out = envelope("1", "", "", data == null ? new JsonObject() : toJson(data));
            }
        } catch (Fail f) {
            out = envelope("0", f.getMessage(), f.msgno, null);
        } catch (Exception e) {
            e.printStackTrace();
            out = envelope("0", "服务器内部错误", "HD_E999", null);
        }
        send(ex, status, type, out);
    }

    private static byte[] envelope(String ret, String msg, String msgno, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        o.addProperty("msgno", msgno);
        o.add("data", data);
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    /** 静态文件：stubs/server/static 下的文件，以及内存中的上传文件（uploads/...）。 */
    private void serveStatic(HttpExchange ex, String rel) throws IOException {
        byte[] data;
        synchronized (state) { data = state.uploads.get(rel); }
        Path dir = staticDir();
        if (data == null && rel.startsWith("uploads/")) {
            // 尚未上传的头像/背景：回退到同名占位图（uploads/head_pic/1.jpg → head_pic.png）
            String[] seg = rel.split("/");
            Path f = dir.resolve(seg[1] + ".png");
            if (seg.length == 3 && Files.isRegularFile(f)) data = Files.readAllBytes(f);
        }
        if (data == null) {
            Path f = dir.resolve(rel).normalize();
            if (f.startsWith(dir) && Files.isRegularFile(f)) data = Files.readAllBytes(f);
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(rel, data), data);
    }

    private static String contentType(String name, byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') return "image/png";
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (name.endsWith(".amr")) return "audio/amr";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- 参数解析

    /** 合并查询串、表单体与 multipart 体为一个参数表（UTF-8）。 */
    private static void readParams(HttpExchange ex, Req r) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            // 未编码的非 ASCII 字节按 UTF-8 重新解读
            if (q.chars().allMatch(c -> c < 256) && q.chars().anyMatch(c -> c > 127)) {
                q = new String(q.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            parseForm(q, r.p);
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
        if (body.length == 0) return;
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(ct == null ? "" : ct);
        if (ct != null && ct.toLowerCase().startsWith("multipart/") && m.find()) {
            parseMultipart(body, m.group(1), r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r.p);
        }
    }

    private static void parseForm(String s, Map<String, String> p) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(.+)$");
    private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([\\w-]+)");

    private static void parseMultipart(byte[] b, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(b, delim, start);
            int hdrEnd = indexOf(b, blank, start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(b, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers), type = PART_TYPE.matcher(headers);
            String ctype = type.find() ? type.group(1).trim() : null;
            if (name.find()) {
                String filename = file.find() ? file.group(1) : null;
                if (filename != null || (ctype != null && !ctype.toLowerCase().startsWith("text/plain"))) {
                    Part part = new Part();
                    part.filename = filename == null ? "" : filename;
                    part.type = ctype;
                    part.data = content;
                    r.files.put(name.group(1), part);
                } else {
                    Matcher cs = CHARSET.matcher(ctype == null ? "" : ctype);
                    Charset charset = StandardCharsets.UTF_8;
                    if (cs.find() && Charset.isSupported(cs.group(1))) charset = Charset.forName(cs.group(1));
                    r.p.put(name.group(1), new String(content, charset));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON 小工具

    /** 键值对 → JSON 对象；字符串 null 记作 ""，集合记作数组。 */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], toJson(kv[i + 1]));
        return o;
    }

    static JsonElement toJson(Object v) {
        if (v == null) return new JsonPrimitive("");
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(toJson(x));
            return a;
        }
        if (v instanceof String) return new JsonPrimitive((String) v);
        return GSON.toJsonTree(v);
    }
}
