/*
 * Stand-in platform server (see PlatformServer): VIP centre and top-up history (803, 207), and what a paid order of
 * the in-SDK targets does (top-up 2 raises the coin balance, VIP 6 raises the VIP level).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VipCommands {

    /** The VIP options 803 offers (VipOption keys: monthdesc, price, originalprice, money, coin, vip_level, ...). */
    public final JsonArray options = new JsonArray();
    /** The privileges 803 lists (description, title, icon). */
    public final JsonArray privileges = new JsonArray();
    /** Each user's paid orders as pay records (PayRecordInfo keys), oldest first; cmd 207 pages them newest first. */
    public final Map<String, List<JsonObject>> records = new ConcurrentHashMap<>();

    VipCommands(PlatformServer server) {
        options.add(option("VIP1·1个月", "30", "", 1, "赠送300积分", false, false));
        options.add(option("VIP2·3个月", "88", "90", 2, "赠送1000积分", true, true));
        options.add(option("VIP3·12个月", "328", "360", 3, "赠送5000积分", false, true));
        privileges.add(privilege("专属客服", "VIP专属客服一对一服务"));
        privileges.add(privilege("充值返利", "充值额外返还积分"));
        privileges.add(privilege("每日签到", "签到积分翻倍"));

        server.on(803, call -> vipInfo(server.user(call)));
        server.on(207, call -> {
            List<JsonObject> all = new ArrayList<>(records.getOrDefault(server.user(call).get("username"), new ArrayList<>()));
            Collections.reverse(all);
            return PlatformServer.page(all, call);
        });
    }

    /**
     * What a paid order does, called by the pay module when a test's own call marks an order paid: target 2 adds
     * the money (fen, 1 yuan = 1 coin) to the coin balance, target 6 raises the VIP level to the one in ext; every
     * paid order becomes a pay record of its user, once.
     */
    public synchronized void paid(PlatformServer.Account account, String orderId, int payType, int target, int money, String ext) {
        List<JsonObject> list = records.computeIfAbsent(account.get("username"), k -> new ArrayList<>());
        for (JsonObject r : list) {
            if (r.get("orderid").getAsString().equals(orderId)) {
                return;
            }
        }
        if (target == 2) {
            account.info.addProperty("coin", account.info.get("coin").getAsFloat() + money / 100f);
        } else if (target == 6) {
            account.info.addProperty("vip", Math.max(account.info.get("vip").getAsInt(), Integer.parseInt(ext)));
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject record = new JsonObject();
        record.addProperty("orderid", orderId);
        record.addProperty("money", money / 100);
        record.addProperty("paytypedesc", payType == 99999 ? "平台币支付" : payType == 2 || payType == 12 ? "支付宝支付" : "微信支付");
        record.addProperty("targetdesc", target == 2 ? "充值平台币" : target == 6 ? "开通VIP" : "游戏充值");
        record.addProperty("tip", target == 2 ? "获得" + money / 100 + "平台币" : target == 6 ? "开通VIP" + ext : "游戏内购买");
        record.addProperty("time", now);
        record.addProperty("timestring", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now * 1000)));
        list.add(record);
    }

    private JsonObject vipInfo(PlatformServer.Account account) {
        int level = account.info.get("vip").getAsInt();
        JsonObject info = new JsonObject();
        info.addProperty("qqtitle", "VIP客服");
        info.addProperty("qqvip", "800088888");
        info.addProperty("qqvipurl", "");
        info.addProperty("qqviptip", "工作时间 9:00-22:00");
        info.addProperty("qqviptip2", level > 0 ? "" : "开通VIP即可联系专属客服");
        info.addProperty("introtitle", "VIP特权");
        info.addProperty("introcontent", "VIP会员享受专属特权");
        info.addProperty("leveldescription", "等级越高，特权越多");
        info.addProperty("leveltitle", "等级说明");
        info.addProperty("levelcontent", "VIP1至VIP3，购买更高等级即可升级");
        info.add("viplist", options);
        info.addProperty("vip_expire_warn", level > 0 ? "您当前是VIP" + level : "您还不是VIP会员");
        info.addProperty("additionscoretotal", level * 100);
        info.addProperty("price", level > 0 ? "已开通VIP" + level : "开通VIP享更多特权");
        info.addProperty("opentype", level > 0 ? 2 : 1);
        info.addProperty("vipreturn", level * 10);
        info.addProperty("vipicon", "");
        info.add("vipprivilege", privileges);
        return info;
    }


    private static JsonObject option(String title, String money, String original, int level, String coin, boolean recommend, boolean discount) {
        JsonObject o = new JsonObject();
        o.addProperty("monthdesc", title);
        o.addProperty("price", money);
        o.addProperty("originalprice", original);
        o.addProperty("money", money);
        o.addProperty("coin", coin);
        o.addProperty("vip_level", level);
        o.addProperty("isrecommend", recommend);
        o.addProperty("isdiscount", discount);
        o.addProperty("icon", "");
        return o;
    }

    private static JsonObject privilege(String title, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("description", description);
        o.addProperty("icon", "");
        return o;
    }
}
