// A stand-in for the shop's backend (and its SMS gateway), used by the tests and the
// start command. It is not the real server: all state lives in memory and is lost on stop.
package shop;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Requests reach one HTTP context and are routed by path, with leading slashes dropped, to a
 * handler that reads JSON fields from a POST body. Every answer is HTTP 200 with a JSON object
 * whose errno is 0 on success or an error code; a runtime exception while reading or dispatching,
 * such as malformed JSON, becomes errno 400. A code from regCaptcha is printed rather than sent,
 * and a successful register or reset removes it so it works once. Register and login issue a new
 * UUID token that logout removes. Dispatch runs under the object's lock, as do lastCode and
 * knowsToken, which the tests use to read codes and tokens.
 */
public class ShopServer {
    private static final long TOKEN_LIFE_MS = 7L * 24 * 60 * 60 * 1000;

    private final HttpServer http;
    private final Path homeFile;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();      // mobile -> last SMS code
    private final Map<String, String> passwords = new HashMap<>();  // mobile -> password
    private final Set<String> tokens = new HashSet<>();

    private ShopServer(HttpServer http, Path homeFile) {
        this.http = http;
        this.homeFile = homeFile;
    }

    /** Starts the server on 127.0.0.1 at a free port; homeFile may be null for no home data. */
    public static ShopServer start(Path homeFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final ShopServer server = new ShopServer(http, homeFile);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized boolean knowsToken(String token) {
        return tokens.contains(token);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            JsonObject body = "POST".equalsIgnoreCase(ex.getRequestMethod())
                    ? parse(ex.getRequestBody()) : new JsonObject();
            reply = dispatch(path, body, ex.getRequestHeaders().getFirst("Authorization"));
        } catch (RuntimeException e) {
            reply = fail(400, "请求格式错误");
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject dispatch(String path, JsonObject body, String auth) {
        switch (path) {
            case "wx/home/newIndex": return home();
            case "wx/auth/regCaptcha": return regCaptcha(field(body, "mobile"));
            case "wx/auth/register": return register(body);
            case "wx/auth/login": return login(field(body, "mobile"), field(body, "password"));
            case "wx/auth/reset": return reset(field(body, "mobile"), field(body, "password"), field(body, "code"));
            case "wx/auth/logout": return logout(auth);
            default: return fail(404, "接口不存在");
        }
    }

    private JsonObject home() {
        if (homeFile == null) {
            return fail(502, "首页数据不存在");
        }
        try {
            String text = new String(Files.readAllBytes(homeFile), StandardCharsets.UTF_8);
            return ok(JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            return fail(502, "首页数据不存在");
        }
    }

    private JsonObject regCaptcha(String mobile) {
        if (mobile == null) {
            return fail(401, "手机号不能为空");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(mobile, code);
        System.out.println("[shop] 验证码 " + mobile + ": " + code);
        return ok(null);
    }

    private JsonObject register(JsonObject body) {
        String mobile = field(body, "mobile");
        String password = field(body, "password");
        if (mobile == null || password == null) {
            return fail(401, "参数不对");
        }
        String code = field(body, "code");
        if (code == null || !code.equals(codes.get(mobile))) {
            return fail(703, "验证码错误");
        }
        if (passwords.containsKey(mobile)) {
            return fail(705, "手机号已注册");
        }
        passwords.put(mobile, password);
        codes.remove(mobile);
        return ok(newToken());
    }

    private JsonObject login(String mobile, String password) {
        if (mobile == null || password == null) {
            return fail(401, "参数不对");
        }
        if (!passwords.containsKey(mobile)) {
            return fail(700, "账号不存在");
        }
        if (!password.equals(passwords.get(mobile))) {
            return fail(701, "密码错误");
        }
        return ok(newToken());
    }

    private JsonObject reset(String mobile, String password, String code) {
        if (mobile == null || password == null || code == null) {
            return fail(401, "参数不对");
        }
        if (!code.equals(codes.get(mobile))) {
            return fail(703, "验证码错误");
        }
        if (!passwords.containsKey(mobile)) {
            return fail(700, "账号不存在");
        }
        passwords.put(mobile, password);
        codes.remove(mobile);
        return ok(null);
    }

    private JsonObject logout(String token) {
        if (token == null || !tokens.remove(token)) {
            return fail(501, "请登录");
        }
        return ok(null);
    }

    private JsonObject newToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("tokentime", System.currentTimeMillis() + TOKEN_LIFE_MS);
        return data;
    }

    private static JsonObject parse(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    /** A body field as a string; missing, null or empty counts as absent (null). */
    private static String field(JsonObject body, String name) {
        JsonElement e = body.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        String s = e.getAsString();
        return s.isEmpty() ? null : s;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errno", 0);
        reply.addProperty("errmsg", "成功");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static JsonObject fail(int errno, String errmsg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errno", errno);
        reply.addProperty("errmsg", errmsg);
        return reply;
    }
}
