/*
 * Stand-in platform server (see PlatformServer): gifts, coupons and rebates (303, 304, 601, 602, 701-705, 805, 808).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class WelfareCommands {

    /** The game's gift packs (GiftInfo keys); each claim takes one from leftnumber. */
    public final List<JsonObject> gifts = new CopyOnWriteArrayList<>();
    /** Gift codes handed out, by user name, then gift id. */
    public final Map<String, Map<String, String>> giftCodes = new ConcurrentHashMap<>();
    /** Coupons by user name (CouponInfo keys), each with its "state": 0 unused, 1 used, 2 expired. */
    public final Map<String, List<JsonObject>> coupons = new ConcurrentHashMap<>();
    /** Rebates a user can still apply for (RebateInfo keys), by user name. */
    public final Map<String, List<JsonObject>> rebates = new ConcurrentHashMap<>();
    /** Rebate applications made (RebateRecordInfo keys), by user name, newest first. */
    public final Map<String, List<JsonObject>> records = new ConcurrentHashMap<>();
    /** The rolling rebate tips (701) and the rebate intro texts {apply, history} (805). */
    public final List<String> tips = new CopyOnWriteArrayList<>();
    public final JsonObject intro = new JsonObject();

    private final AtomicInteger ids = new AtomicInteger(1);

    WelfareCommands(PlatformServer server) {
        server.on(601, call -> {
            String user = server.user(call).get("username");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject gift : gifts) {
                list.add(giftFor(user, gift));
            }
            return PlatformServer.page(list, call);
        });
        server.on(602, call -> {
            String user = server.user(call).get("username");
            JsonObject gift = find(gifts, "id", call.get("giftid"));
            if (gift == null) {
                throw new PlatformServer.Fail(0, "礼包不存在");
            }
            synchronized (gift) {
                Map<String, String> codes = giftCodes.computeIfAbsent(user, k -> new ConcurrentHashMap<>());
                if (!codes.containsKey(gift.get("id").getAsString())) {
                    if (gift.get("leftnumber").getAsInt() <= 0) {
                        throw new PlatformServer.Fail(0, "礼包已领完");
                    }
                    gift.addProperty("leftnumber", gift.get("leftnumber").getAsInt() - 1);
                    codes.put(gift.get("id").getAsString(), UUID.randomUUID().toString().substring(0, 8).toUpperCase());
                }
            }
            return giftFor(user, gift);
        });
        server.on(303, call -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject coupon : coupons(server.user(call).get("username"))) {
                if (coupon.get("state").getAsInt() == call.getInt("optype")) {
                    list.add(coupon);
                }
            }
            return PlatformServer.page(list, call);
        });
        server.on(304, call -> {
            String user = server.user(call).get("username");
            JsonObject coupon = find(coupons(user), "coupon", call.get("coupon"));
            if (coupon == null || coupon.get("state").getAsInt() != 0) {
                throw new PlatformServer.Fail(0, "代金券不存在或不可转赠");
            }
            String receiver = call.get("receiver");
            if (receiver == null || !server.accounts.containsKey(receiver)) {
                throw new PlatformServer.Fail(0, "接收账号不存在");
            }
            if (receiver.equals(user)) {
                throw new PlatformServer.Fail(0, "不能转赠给自己");
            }
            coupons(user).remove(coupon);
            coupons(receiver).add(coupon);
            return null;
        });
        server.on(808, call -> {
            JsonObject coupon = find(coupons(server.user(call).get("username")), "sharetag", call.get("content"));
            if (coupon == null || coupon.get("is_received").getAsInt() == 1) {
                throw new PlatformServer.Fail(0, "没有可领取的代金券");
            }
            coupon.addProperty("is_received", 1);
            coupon.remove("shareinfo");
            return null;
        });
        server.on(701, call -> {
            List<String> list = new ArrayList<>(tips);
            JsonObject page = new JsonObject();
            page.addProperty("total", list.size());
            page.addProperty("hasnext", 0);
            page.add("list", server.gson.toJsonTree(list));
            return page;
        });
        server.on(805, call -> intro);
        server.on(702, call -> PlatformServer.page(rebates(server.user(call).get("username")), call));
        server.on(703, call -> PlatformServer.page(records(server.user(call).get("username")), call));
        server.on(705, call -> {
            List<JsonObject> sameDay = sameDay(server.user(call).get("username"), call.get("orderid"));
            JsonObject out = new JsonObject();
            // More than one rebate of the game on that day: state 1, with all of them combined in one.
            out.addProperty("state", sameDay.size() > 1 ? 1 : 0);
            out.add("info", sameDay.size() > 1 ? combined(sameDay) : sameDay.get(0));
            return out;
        });
        server.on(704, call -> {
            String user = server.user(call).get("username");
            if (blank(call.get("servername")) || blank(call.get("rolename"))) {
                throw new PlatformServer.Fail(0, "请填写区服和角色名");
            }
            List<JsonObject> applied = new ArrayList<>();
            for (String orderId : call.get("orderid").split(",")) {
                JsonObject rebate = find(rebates(user), "orderid", orderId);
                if (rebate == null) {
                    throw new PlatformServer.Fail(0, "订单不可申请返利");
                }
                applied.add(rebate);
            }
            if (call.getInt("optype") != (applied.size() > 1 ? 1 : 0)) {
                throw new PlatformServer.Fail(0, "申请类型错误");
            }
            JsonObject rebate = applied.size() > 1 ? combined(applied) : applied.get(0);
            JsonObject record = new JsonObject();
            record.addProperty("id", String.valueOf(ids.getAndIncrement()));
            for (String key : new String[]{"username", "appname", "money", "paytime", "alt"}) {
                if (rebate.has(key)) {
                    record.add(key, rebate.get(key));
                }
            }
            record.addProperty("paytimestring", rebate.get("timestring").getAsString());
            for (String key : new String[]{"servername", "role", "rolename", "remark"}) {
                record.addProperty(key, call.get(key));
            }
            long now = System.currentTimeMillis() / 1000;
            record.addProperty("time", now);
            record.addProperty("timestring", time(now));
            records(user).add(0, record);
            rebates(user).removeAll(applied);
            return null;
        });
    }

    /** A gift pack with total and left counts. */
    public JsonObject addGift(String name, int total, int left) {
        JsonObject gift = new JsonObject();
        gift.addProperty("id", String.valueOf(ids.getAndIncrement()));
        gift.addProperty("giftname", name);
        gift.addProperty("giftcontent", name + "：钻石x100");
        gift.addProperty("totalnumber", total);
        gift.addProperty("leftnumber", left);
        gift.addProperty("method", "在游戏设置-兑换码中输入");
        gifts.add(gift);
        return gift;
    }

    /** A coupon of the user in the given state (0 unused, 1 used, 2 expired); money in fen. */
    public JsonObject addCoupon(String username, int state, int quota, int quotaLevel) {
        JsonObject coupon = new JsonObject();
        coupon.addProperty("coupon", "C" + ids.getAndIncrement());
        coupon.addProperty("quota", quota);
        coupon.addProperty("quotalevel", quotaLevel);
        coupon.addProperty("content", "全平台通用");
        coupon.addProperty("timestring", "2030-12-31到期");
        coupon.addProperty("range", "所有游戏");
        coupon.addProperty("is_received", 1);
        coupon.addProperty("state", state);
        coupons(username).add(coupon);
        return coupon;
    }

    /** An unused coupon the user gets by sharing: it carries a share tag and share info until claimed (808). */
    public JsonObject addShareCoupon(String username, String shareTag, int quota) {
        JsonObject coupon = addCoupon(username, 0, quota, 0);
        coupon.addProperty("sharetag", shareTag);
        coupon.addProperty("is_received", 0);
        JsonObject share = new JsonObject();
        share.addProperty("title", "分享领代金券");
        share.addProperty("content", "来玩游戏");
        share.addProperty("url", "https://box.example/share/" + shareTag);
        coupon.add("shareinfo", share);
        return coupon;
    }

    /** A paid order of the user's that can be applied for as a rebate; money in fen, pay time in seconds. */
    public JsonObject addRebate(String username, String appName, int money, long payTime) {
        JsonObject rebate = new JsonObject();
        rebate.addProperty("orderid", "R" + ids.getAndIncrement());
        rebate.addProperty("username", username);
        rebate.addProperty("appid", String.valueOf(Math.abs(appName.hashCode())));
        rebate.addProperty("appname", appName);
        rebate.addProperty("money", money);
        rebate.addProperty("paytime", payTime);
        rebate.addProperty("timestring", time(payTime));
        rebate.addProperty("content", appName + " 充值" + money / 100 + "元");
        rebate.addProperty("needrole", 0);
        rebates(username).add(rebate);
        return rebate;
    }

    public List<JsonObject> coupons(String username) {
        return coupons.computeIfAbsent(username, k -> new CopyOnWriteArrayList<>());
    }

    public List<JsonObject> rebates(String username) {
        return rebates.computeIfAbsent(username, k -> new CopyOnWriteArrayList<>());
    }

    public List<JsonObject> records(String username) {
        return records.computeIfAbsent(username, k -> new CopyOnWriteArrayList<>());
    }

    private JsonObject giftFor(String user, JsonObject gift) {
        JsonObject out = gift.deepCopy();
        Map<String, String> codes = giftCodes.get(user);
        String code = codes == null ? null : codes.get(gift.get("id").getAsString());
        out.addProperty("state", code != null ? 2 : gift.get("leftnumber").getAsInt() > 0 ? 1 : 3);
        if (code != null) {
            out.addProperty("card", code);
        }
        return out;
    }

    /** The rebates of the order's game paid on the order's day, the order's own first. */
    private List<JsonObject> sameDay(String user, String orderId) throws PlatformServer.Fail {
        JsonObject rebate = find(rebates(user), "orderid", orderId);
        if (rebate == null) {
            throw new PlatformServer.Fail(0, "订单不可申请返利");
        }
        List<JsonObject> list = new ArrayList<>();
        list.add(rebate);
        for (JsonObject other : rebates(user)) {
            if (other != rebate && other.get("appname").equals(rebate.get("appname"))
                    && day(other.get("paytime").getAsLong()).equals(day(rebate.get("paytime").getAsLong()))) {
                list.add(other);
            }
        }
        return list;
    }

    /** One rebate standing for several: order ids comma-joined, money summed. */
    private static JsonObject combined(List<JsonObject> list) {
        JsonObject out = list.get(0).deepCopy();
        StringBuilder ids = new StringBuilder();
        int money = 0;
        for (JsonObject rebate : list) {
            ids.append(ids.length() > 0 ? "," : "").append(rebate.get("orderid").getAsString());
            money += rebate.get("money").getAsInt();
        }
        out.addProperty("orderid", ids.toString());
        out.addProperty("money", money);
        return out;
    }


    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            JsonElement e = o.get(key);
            if (e != null && !e.isJsonNull() && e.getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }
}
