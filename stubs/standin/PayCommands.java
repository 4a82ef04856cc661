/*
 * Stand-in platform server (see PlatformServer): game payment: orders, order queries, coin pay, balance and coupons at
 * the cashier (105, 201-206, 301, 302), and, on paths of their own, the outside payment plug-in's trade and query
 * endpoints (/bramelio/isv, /bramelio/query) and the WeChat pay plug-in's download (/plugin/). An order is paid only
 * when the tests' own call marks it so (markPaid); an order whose coupon covers the whole amount needs no payment and
 * is settled by the coupon; a coin pay is settled from the balance.
 */
package standin;

import com.bramelio.plugin.conf.KeyConfig;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PayCommands {

    /** Orders by id: orderid, username, paytype (the one answered), target, money (to pay, fen), coupon, ext, time, state (1 paid). */
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    /** The paytype an order is answered with, by the channel the SDK asks for (2 Alipay, 3 WeChat); else the channel's own. */
    public final Map<Integer, Integer> routes = new ConcurrentHashMap<>();
    /** The WeChat pay plug-in app a paytype 16/20 order names, and its version. */
    public String wxPluginPackage = "com.brivivia.wxpayplugin";
    public int wxPluginVersion = 3;
    /** Whether such an order offers the plug-in's download (plugurl). */
    public boolean wxPluginDownload = true;
    /** The downloaded plug-in file's type (its name's suffix): "apk" or "xapk". */
    public String wxPluginFileType = "apk";
    /** Anti-addiction: pay needs a verified real name (isreg 1). */
    public boolean realNameRequired;
    /** The download-app tip a paid order's query brings (cmd 202's download_btgobox_tips), by app id; the tests' own call sets it. */
    public final Map<Long, JsonObject> downloadTips = new ConcurrentHashMap<>();

    private final PlatformServer server;
    private final AtomicInteger ids = new AtomicInteger(1);

    PayCommands(final PlatformServer server) {
        this.server = server;
        server.context("/bramelio/isv", exchange -> reply(exchange,
                isv(new String(Base64.getDecoder().decode(read(exchange)), StandardCharsets.UTF_8))));
        server.context("/bramelio/query", exchange -> reply(exchange, query(read(exchange))));
        server.context("/plugin/", exchange -> reply(exchange, "wxpay plug-in " + exchange.getRequestURI().getPath()));
        server.on(105, call -> {
            JsonObject out = new JsonObject();
            out.addProperty("coin", server.user(call).info.get("coin").getAsFloat());
            return out;
        });
        // first pay: the user has no paid order yet
        server.on(205, call -> {
            String user = server.user(call).get("username");
            int state = 1;
            for (JsonObject order : orders.values()) {
                if (order.get("username").getAsString().equals(user) && order.get("state").getAsInt() == 1) {
                    state = 0;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("state", state);
            return out;
        });
        server.on(206, call -> {
            server.user(call);
            JsonObject out = new JsonObject();
            out.addProperty("money", call.getInt("money"));
            return out;
        });
        server.on(301, call -> {
            JsonObject out = new JsonObject();
            out.addProperty("total", usableCoupons(server.user(call).get("username"), call.getInt("money")).size());
            return out;
        });
        server.on(302, call -> {
            return PlatformServer.page(usableCoupons(server.user(call).get("username"), call.getInt("money")), call);
        });
        server.on(201, call -> {
            // The order request carries no token: the user is its name with its user id.
            PlatformServer.Account account = server.accounts.get(call.get("username"));
            if (account == null || !account.get("userid").equals(call.get("userid"))) {
                throw new PlatformServer.Fail(200011, "登录已失效，请重新登录");
            }
            int money = call.getInt("money");
            checkAntiAddiction(account, money);
            String user = account.get("username");
            String couponId = call.get("coupon");
            int pay = money;
            if (couponId != null && !couponId.isEmpty()) {
                JsonObject coupon = find(usableCoupons(user, money), couponId);
                if (coupon == null) {
                    throw new PlatformServer.Fail(0, "代金券不可用");
                }
                pay = Math.max(0, money - coupon.get("quota").getAsInt());
            }
            int channel = call.getInt("paytype");
            JsonObject order = order(user, routes.getOrDefault(channel, channel), call.getInt("target"), pay, couponId, call.get("ext"));
            if (pay == 0) {
                settle(order);
            }
            JsonObject out = new JsonObject();
            out.add("orderid", order.get("orderid"));
            out.add("paytype", order.get("paytype"));
            out.addProperty("channelorderid", "");
            out.addProperty("paydata", payData(order, call.get("rolename")));
            out.addProperty("zero_payment", pay == 0 ? 1 : 0);
            return out;
        });
        server.on(202, call -> {
            JsonObject order = orders.get(call.get("orderid"));
            if (order == null) {
                throw new PlatformServer.Fail(0, "订单不存在");
            }
            JsonObject out = new JsonObject();
            out.add("state", order.get("state"));
            out.add("money", order.get("money"));
            out.addProperty("timestring", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(order.get("time").getAsLong() * 1000)));
            JsonObject tip = downloadTips.get(Long.parseLong(call.get("appid")));
            if (tip != null && order.get("state").getAsInt() == 1) {
                out.addProperty("download_btgobox", 1);
                out.add("download_btgobox_tips", tip);
            }
            PlatformServer.Item item = new PlatformServer.Item(out);
            item.keys.addProperty("message", order.get("state").getAsInt() == 1 ? "" : "订单未支付");
            return item;
        });
        server.on(203, call -> {
            PlatformServer.Account account = server.user(call);
            int coin = call.getInt("coin");
            checkAntiAddiction(account, coin * 100);
            synchronized (account) {
                float balance = account.info.get("coin").getAsFloat();
                if (balance < coin) {
                    throw new PlatformServer.Fail(0, "平台币余额不足，请先充值");
                }
                account.info.addProperty("coin", balance - coin);
            }
            JsonObject order = order(account.get("username"), 99999, call.getInt("target"), coin * 100, "", call.get("ext"));
            settle(order);
            JsonObject out = new JsonObject();
            out.addProperty("coin", (int) account.info.get("coin").getAsFloat());
            out.add("orderid", order.get("orderid"));
            return out;
        });
    }

    /** The tests' own call: the order has been paid. */
    public void markPaid(String orderId) {
        settle(orders.get(orderId));
    }

    /** The tests' own call: the user's coin balance. */
    public void setCoin(String username, float coin) {
        server.accounts.get(username).info.addProperty("coin", coin);
    }

    /** The last order made. */
    public JsonObject lastOrder() {
        JsonObject last = null;
        for (JsonObject order : orders.values()) {
            if (last == null || order.get("seq").getAsInt() > last.get("seq").getAsInt()) {
                last = order;
            }
        }
        return last;
    }

    /**
     * The anti-addiction rules held: a verified real name when required (200019); a real name that failed the check
     * is filled in again (200018); minors pay nothing under 8, at most 50 yuan a time under 16 and 100 under 18 (200017).
     */
    private void checkAntiAddiction(PlatformServer.Account account, int fen) throws PlatformServer.Fail {
        String isreg = account.get("isreg");
        if ("2".equals(isreg)) {
            throw new PlatformServer.Fail(200018, "你的实名信息未通过校验，请重新填写");
        }
        if (realNameRequired && !"1".equals(isreg)) {
            throw new PlatformServer.Fail(200019, "根据国家防沉迷规定，充值前请先完成实名认证");
        }
        String idcard = account.get("idcard");
        if ("1".equals(isreg) && idcard.length() == 18) {
            int age = UserCenterCommands.age(idcard);
            int limit = age < 8 ? 0 : age < 16 ? 5000 : age < 18 ? 10000 : -1;
            if (limit >= 0 && fen > limit) {
                throw new PlatformServer.Fail(200017, limit == 0 ? "未满8周岁的用户无法充值"
                        : "未满" + (age < 16 ? 16 : 18) + "周岁的用户单笔充值不得超过" + limit / 100 + "元");
            }
        }
    }

    private JsonObject order(String user, int paytype, int target, int money, String coupon, String ext) {
        int seq = ids.getAndIncrement();
        JsonObject order = new JsonObject();
        order.addProperty("orderid", "P" + (100000 + seq));
        order.addProperty("seq", seq);
        order.addProperty("username", user);
        order.addProperty("paytype", paytype);
        order.addProperty("target", target);
        order.addProperty("money", money);
        order.addProperty("coupon", coupon == null ? "" : coupon);
        order.addProperty("ext", ext == null ? "" : ext);
        order.addProperty("time", System.currentTimeMillis() / 1000);
        order.addProperty("state", 0);
        orders.put(order.get("orderid").getAsString(), order);
        return order;
    }

    /** A paid order: its coupon is used up, and what its target buys is done (VipCommands.paid). */
    private void settle(JsonObject order) {
        order.addProperty("state", 1);
        String user = order.get("username").getAsString();
        JsonObject coupon = find(server.welfare.coupons(user), order.get("coupon").getAsString());
        if (coupon != null) {
            coupon.addProperty("state", 1);
        }
        server.vip.paid(server.accounts.get(user), order.get("orderid").getAsString(), order.get("paytype").getAsInt(),
                order.get("target").getAsInt(), order.get("money").getAsInt(), order.get("ext").getAsString());
    }

    /**
     * What the paytype's channel is handed: an Alipay order string (2), a pay page (3, 7), the plug-in's pay string
     * (12 its Alipay channel, 13 its other one), the WeChat plug-in app's JSON (16, 20).
     */
    private String payData(JsonObject order, String subject) {
        String id = order.get("orderid").getAsString();
        int money = order.get("money").getAsInt();
        switch (order.get("paytype").getAsInt()) {
            case 2:
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", id);
                biz.addProperty("total_amount", String.format("%.2f", money / 100.0));
                biz.addProperty("subject", subject == null || subject.isEmpty() ? "游戏充值" : subject);
                // The app_id here is a fixed value, and the sign is only a hex SHA-256 of the
                // order id, with no sign_type or timestamp in the string. A real Alipay app-pay
                // order string is instead RSA-signed over its sorted parameters.
                return "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&version=1.0&biz_content="
                        + encode(biz.toString()) + "&sign=" + sha256(id);
            case 3:
            case 7:
                return "http://" + server.host() + "/pay/" + id;
            case 12:
            case 13:
                return "channel=" + (order.get("paytype").getAsInt() == 12 ? "alipayisv" : "wxpay") + "&orderid=" + id + "&money=" + money;
            case 16:
            case 20:
                JsonObject plug = new JsonObject();
                plug.addProperty("plugpackage", wxPluginPackage);
                plug.addProperty("plugurl", wxPluginDownload ? "http://" + server.host() + "/plugin/wxpay-plugin-" + wxPluginVersion + "." + wxPluginFileType
                        : "");
                plug.addProperty("plugcode", wxPluginVersion);
                return plug.toString();
            default:
                return "";
        }
    }

    /**
     * The plug-in's ISV endpoint (packets Base64-encoded, replies signed): WP001 opens a trade for an order (reqData is
     * the order's pay string), WP002 tells a trade's state (A001 paid, A003 waiting).
     */
    private String isv(String packet) {
        Map<String, String> request = form(packet);
        TreeMap<String, String> out = new TreeMap<>();
        String orderId = "WP001".equals(request.get("txnType")) ? form(request.getOrDefault("reqData", "")).get("orderid")
                : request.getOrDefault("tradeNo", "").replaceFirst("^T", "");
        JsonObject order = orderId == null ? null : orders.get(orderId);
        if (order == null) {
            out.put("responseCode", "A002");
            out.put("responseMsg", encode("E001#交易不存在"));
        } else {
            out.put("responseCode", "A001");
            out.put("tradeNo", "T" + orderId);
            if ("WP002".equals(request.get("txnType"))) {
                out.put("tradeStatus", order.get("state").getAsInt() == 1 ? "A001" : "A003");
            }
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : out.entrySet()) {
            signed.append(signed.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return signed + "&signature=" + sha256(signed + KeyConfig.getKey());
    }

    /** The plug-in's order query: an order's state by its pay string (transStatus A001 paid, A003 waiting). */
    private String query(String packet) {
        JsonObject order = orders.get(form(packet).getOrDefault("orderid", ""));
        if (order == null) {
            return "responseCode=A002&responseMsg=E001#交易不存在";
        }
        return "responseCode=A001&orderid=" + order.get("orderid").getAsString()
                + "&transStatus=" + (order.get("state").getAsInt() == 1 ? "A001" : "A003");
    }

    private List<JsonObject> usableCoupons(String user, int money) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject coupon : server.welfare.coupons(user)) {
            if (coupon.get("state").getAsInt() == 0 && coupon.get("quotalevel").getAsInt() <= money) {
                list.add(coupon);
            }
        }
        return list;
    }

    private static JsonObject find(List<JsonObject> coupons, String id) {
        for (JsonObject coupon : coupons) {
            if (coupon.get("coupon").getAsString().equals(id)) {
                return coupon;
            }
        }
        return null;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new TreeMap<>();
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                try {
                    map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                } catch (Exception e) {
                    map.put(pair.substring(0, i), pair.substring(i + 1));
                }
            }
        }
        return map;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
