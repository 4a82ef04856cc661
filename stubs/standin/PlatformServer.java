/*
 * Stand-in for the game platform's API server (ApiHost): a plain in-memory HTTP server on 127.0.0.1, started by the
 * tests and the example. Protocol: GET /?<common params>&params=<JSON array of items>&sign=..., cmd 901 as a form
 * POST; the reply is a JSON array of {cmd, code, message, data} (code 1 = ok). Fields the SDK encrypts with RSAUtil
 * are decrypted with this stand-in's own private key. Nothing here is ever paid by itself.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

public class PlatformServer {

    /** Handles one item; returns its data (any Gson-serialisable value) or throws {@link Fail}. */
    public interface Command {
        Object handle(Call call) throws Fail;
    }

    /** An item answered with a code other than 1. */
    public static class Fail extends Exception {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Data with keys of its own on the reply item (e.g. 208's coinstate, or a success message). */
    public static class Item {
        final Object data;
        public final JsonObject keys = new JsonObject();

        public Item(Object data) {
            this.data = data;
        }
    }

    /** One item of a request, with the request's common query parameters. */
    public class Call {
        public final Map<String, String> query;
        public final JsonObject item;

        Call(Map<String, String> query, JsonObject item) {
            this.query = query;
            this.item = item;
        }

        /** The item's value, else the common query's. */
        public String get(String key) {
            JsonElement e = item.get(key);
            return e != null && !e.isJsonNull() ? e.getAsString() : query.get(key);
        }

        public int getInt(String key) {
            String v = get(key);
            return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
        }

        /** A field the SDK sends through RSAUtil. */
        public String decrypt(String key) throws Fail {
            String v = get(key);
            if (v == null || v.isEmpty()) {
                return "";
            }
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                return new String(cipher.doFinal(Base64.getMimeDecoder().decode(v)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new Fail(0, "参数错误");
            }
        }
    }

    private static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAMAm1oy2xJhPCXznt8+wA7I9N+UFq7ZUBolp8aW5mvp0HepD3jIB"
            + "TAtj/73wDwyFJRYkLb9+XAcpCNBqc0cK4coEvFJjcxdiIedgDnBOuVDC9Lb5POk+nvGE/I7XHpGK43sgHb1MHbMtrjcWnydyW7hY"
            + "PEsP/QmWlE5lkwFjF77fAgMBAAECgYEAhvVAT8i2v/sTQOVHFtobXn7c2UBoYEEX7j+495srHKmdsUJFt31tubpcjz0idLq3V5vF"
            + "fe/0FxtdE3UQzl74Qb/SUveLPqUDHXkO8mVYOl1nx+ADC5ChsoLPqRBUOXZfZJeCyIcd93OwZkGy99Fulu1GgD4x2tS05x5iBA78"
            + "9zECQQD6CH2SnTvndzOrdYYkgbk9WL5rHRihyNlj/4B2k7I8VTEACY15iNPXCsSqknMFUkTbta8G8ikzOHcmZETC648jAkEAxLy8"
            + "kWYRfe1fIowxXN5f3RHs1R5QzEfgxu8s1RsyXD5i6fIgniTkZsG8VcYymAxJGMPjyX7GPAGk1yytNA+LFQJATZuRDo8LZv8S5Kdn"
            + "6bDyRF5lTG4NlTn4cBeAUk3pxtxSh0ZvyUd1KYxIGwG1/fLZOLEeELPdoe5m3V3GEhJ3rQJBALhP8YFuVDjbp2MgYCaXFsxvvKc0"
            + "zZF0TXtSG3hTEG0m7VgrRK+j9G7oVd8t3bxg1iJjcwYUxPb2u03zRxkc7rkCQQCWro6nUKW1x9hXRkyjNcGrkmZeslnLnANO1awm"
            + "YjZap1RuMSHGHrYCaxNlJemJVHgoksIBDfAKZGNfYw8FUiRv";

    private final HttpServer http;
    private final PrivateKey privateKey;
    private final Map<Integer, Command> commands = new ConcurrentHashMap<>();
    private final Map<Long, String> appKeys = new ConcurrentHashMap<>();
    /** Every item received, in order, with the request's common query merged in (for the tests' own checks). */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    public final Gson gson = new Gson();
    /** Accounts by user name; an account's JSON has the keys the SDK's UserInfo reads. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The last SMS code issued to each phone (the tests' and the example's own calls read it). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    /** The commands of the SDK's start (802, 1001, 901, 10902) and their state. */
    public final StartCommands start;

    /** Login and registration, sub-accounts, SMS codes, pay-channel states (101-104, 108, 121, 122, 208, 401). */
    public final AccountCommands account;
    /** Game payment: orders, order queries, coin pay, balance and coupons at the cashier (105, 201-206, 301, 302). */
    public final PayCommands pay;
    /** Messages, FAQ and feedback (501, 502, 806, 807). */
    public final MessageCommands message;
    /** Gifts, coupons and rebates (303, 304, 601, 602, 701-705, 805, 808). */
    public final WelfareCommands welfare;
    /** Red points, account security, real name and anti-addiction (107, 109, 111-113, 801, 1101). */
    public final UserCenterCommands center;
    /** VIP centre and top-up history (803, 207). */
    public final VipCommands vip;
    /** The aggregating host's own server side: login verify and order for the platform plug-in. */
    public final HostCommands host;

    /** A platform account: its password and the user JSON the SDK is sent. */
    public static class Account {
        public String password;
        public final JsonObject info = new JsonObject();

        public String get(String key) {
            JsonElement e = info.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    public PlatformServer() throws Exception {
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        start = new StartCommands(this);
        account = new AccountCommands(this);
        pay = new PayCommands(this);
        message = new MessageCommands(this);
        welfare = new WelfareCommands(this);
        center = new UserCenterCommands(this);
        vip = new VipCommands(this);
        host = new HostCommands(this);
        on(117, call -> user(call).info);
        http.start();
    }

    /** Opens an account with one sub-account; its token is what a login hands out. */
    public Account addAccount(String username, String password, String phone) {
        Account account = new Account();
        account.password = password;
        String userid = String.valueOf(10000 + accounts.size());
        account.info.addProperty("userid", userid);
        account.info.addProperty("username", username);
        account.info.addProperty("nickname", username);
        account.info.addProperty("token", UUID.randomUUID().toString());
        account.info.addProperty("phone", phone);
        account.info.addProperty("coin", 0);
        account.info.addProperty("vip", 0);
        JsonObject alt = new JsonObject();
        alt.addProperty("altid", userid + "01");
        alt.addProperty("cpuid", "cp" + userid + "01");
        alt.addProperty("nickname", "小号1");
        alt.addProperty("status", 1);
        alt.addProperty("apptoken", UUID.randomUUID().toString());
        JsonArray alts = new JsonArray();
        alts.add(alt);
        account.info.add("altlist", alts);
        accounts.put(username, account);
        return account;
    }

    /** The account a request speaks for: the common query's user name with its RSA-encrypted token. */
    public Account user(Call call) throws Fail {
        Account account = accounts.get(String.valueOf(call.get("username")));
        if (account == null || account.get("token").isEmpty() || !account.get("token").equals(call.decrypt("token"))) {
            throw new Fail(200011, "登录已失效，请重新登录");
        }
        return account;
    }

    /** host:port, for ApiHost.host. */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a game: requests must be signed with its key. */
    public void addApp(long appId, String appKey) {
        appKeys.put(appId, appKey);
    }

    public void on(int cmd, Command command) {
        commands.put(cmd, command);
    }

    /** Serves an extra path of its own on this server (e.g. the aggregating host's server side). */
    public void context(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** Items received for a cmd. */
    public List<JsonObject> received(int cmd) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : received) {
            if (o.get("cmd").getAsInt() == cmd) {
                list.add(o);
            }
        }
        return list;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String raw = "POST".equals(exchange.getRequestMethod()) ? read(exchange.getRequestBody()) : exchange.getRequestURI().getRawQuery();
        byte[] body = answer(raw == null ? "" : raw.startsWith("?") ? raw.substring(1) : raw).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        String params = query.getOrDefault("params", "");
        JsonArray items = JsonParser.parseString(params).getAsJsonArray();
        // The SDK drops from the common query each key an item carries: the whole batch speaks for that app and user.
        for (String key : new String[]{"appid", "username", "token"}) {
            for (JsonElement e : items) {
                if (!query.containsKey(key) && e.getAsJsonObject().has(key)) {
                    query.put(key, e.getAsJsonObject().get(key).getAsString());
                }
            }
        }
        String appKey = appKeys.get(parseLong(query.get("appid")));
        if (appKey == null || !md5(appKey + query.get("appid") + query.get("channelid") + params).equals(query.get("sign"))) {
            return "{\"message\":\"签名错误\"}";
        }
        JsonArray reply = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject seen = new JsonObject();
            for (Map.Entry<String, String> q : query.entrySet()) {
                seen.addProperty(q.getKey(), q.getValue());
            }
            for (Map.Entry<String, JsonElement> f : item.entrySet()) {
                seen.add(f.getKey(), f.getValue());
            }
            received.add(seen);
            int cmd = item.get("cmd").getAsInt();
            JsonObject out = new JsonObject();
            out.addProperty("cmd", cmd);
            Command command = commands.get(cmd);
            try {
                if (command == null) {
                    throw new Fail(0, "未知命令");
                }
                Object data = command.handle(new Call(query, item));
                out.addProperty("code", 1);
                out.addProperty("message", "");
                if (data instanceof Item) {
                    for (Map.Entry<String, JsonElement> key : ((Item) data).keys.entrySet()) {
                        out.add(key.getKey(), key.getValue());
                    }
                    data = ((Item) data).data;
                }
                out.add("data", data == null ? new JsonObject() : gson.toJsonTree(data));
            } catch (Fail f) {
                out.addProperty("code", f.code);
                out.addProperty("message", f.getMessage());
            }
            reply.add(out);
        }
        return reply.toString();
    }

    /** One page of a list under PageResult's keys: page N (from 1) of pagesize items, hasnext while more follow. */
    public static JsonObject page(List<JsonObject> all, Call call) {
        int size = Math.max(1, call.getInt("pagesize"));
        int from = Math.min(all.size(), (Math.max(1, call.getInt("page")) - 1) * size);
        int to = Math.min(all.size(), from + size);
        JsonArray list = new JsonArray();
        for (JsonObject o : all.subList(from, to)) {
            list.add(o);
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", all.size());
        page.addProperty("hasnext", to < all.size() ? 1 : 0);
        page.addProperty("lastid", String.valueOf(to));
        page.add("list", list);
        return page;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return -1;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
