/*
 * Stand-in platform server (see PlatformServer): the aggregating host's own server side for the platform plug-in, on
 * paths of its own. The host's config names "http://<host>/host/" as server_url; the plug-in form-POSTs to
 * <server_url><app_id>/login (userId and token: the platform sub-account's cpuid and apptoken, checked against the
 * platform's accounts) and <server_url><app_id>/pay/<platform id> (the game's order: uid, roleid, rolename, level, psid, psname,
 * amount, extinfo, paytype). The reply is {code, message, data}, code 0 = ok; 30000 = the platform login is not valid.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

public class HostCommands {

    public static final String PATH = "/host/";

    /** The game's certification type on the host, sent with each login verify (1: the plug-in confirms adults). */
    public volatile int certificationType;
    /** The host's pay notice (e.g. top-up closed); when set, an order is answered with it. */
    public volatile String payNotice = "";
    /** Host user ids by platform user id (cpuid), given at the first verify. */
    public final Map<String, String> users = new HashMap<>();
    /** Orders by order id: the app id, the platform id and the form the plug-in sent. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();

    private final PlatformServer server;

    HostCommands(PlatformServer server) {
        this.server = server;
        server.context(PATH, this::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
        Map<String, String> form = new HashMap<>();
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        for (String pair : (scanner.hasNext() ? scanner.next() : "").split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        JsonObject reply = new JsonObject();
        try {
            Object data = path.length == 2 && "login".equals(path[1]) ? login(form)
                    : path.length == 3 && "pay".equals(path[1]) ? pay(path[0], path[2], form) : fail(404, "未知路径");
            reply.addProperty("code", 0);
            reply.addProperty("message", "");
            reply.add("data", server.gson.toJsonTree(data));
        } catch (PlatformServer.Fail f) {
            reply.addProperty("code", f.code);
            reply.addProperty("message", f.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object login(Map<String, String> form) throws PlatformServer.Fail {
        String cpuid = form.get("userId");
        String token = form.get("token");
        if (cpuid == null || token == null) {
            return fail(10001, "参数错误");
        }
        for (PlatformServer.Account account : server.accounts.values()) {
            for (JsonElement e : account.info.getAsJsonArray("altlist")) {
                JsonObject alt = e.getAsJsonObject();
                if (cpuid.equals(alt.get("cpuid").getAsString()) && token.equals(alt.get("apptoken").getAsString())) {
                    Map<String, Object> data = new HashMap<>();
                    synchronized (users) {
                        if (!users.containsKey(cpuid)) {
                            users.put(cpuid, String.valueOf(500001 + users.size()));
                        }
                        data.put("userId", users.get(cpuid));
                    }
                    data.put("platformUserId", cpuid);
                    data.put("certificationType", certificationType);
                    return data;
                }
            }
        }
        return fail(30000, "登录已失效，请重新登录");
    }

    private Object pay(String appId, String platform, Map<String, String> form) throws PlatformServer.Fail {
        synchronized (users) {
            if (!users.containsValue(form.get("uid"))) {
                return fail(30001, "用户未登录");
            }
        }
        double amount;
        try {
            amount = Double.parseDouble(form.get("amount"));
        } catch (Exception e) {
            amount = 0;
        }
        if (amount <= 0) {
            return fail(30002, "金额错误");
        }
        String orderId = "H" + appId + "-" + (orders.size() + 1);
        Map<String, String> order = new HashMap<>(form);
        order.put("appid", appId);
        order.put("platform", platform);
        orders.put(orderId, order);
        Map<String, String> data = new HashMap<>();
        data.put("orderId", orderId);
        data.put("notice", payNotice);
        return data;
    }

    private static Object fail(int code, String message) throws PlatformServer.Fail {
        throw new PlatformServer.Fail(code, message);
    }
}
