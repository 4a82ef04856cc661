/*
 * Stand-in platform server (see PlatformServer): login and registration, sub-accounts, SMS codes, pay-channel states (101-104, 108, 121, 122, 208, 401).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class AccountCommands {

    /** The 208 reply: the pay channels and their states (1 = open). */
    public final JsonArray payTypes = new JsonArray();
    /** The 208 item's coinstate: 1 = coin pay open. */
    public int coinState = 1;
    /** While set, a login (101-103) waits on it before answering: the tests' way to see a login in flight. */
    public volatile CountDownLatch hold;

    private final PlatformServer server;
    private final Random random = new Random();

    AccountCommands(PlatformServer server) {
        this.server = server;
        for (int type : new int[]{2, 3}) {
            JsonObject pay = new JsonObject();
            pay.addProperty("paytype", type);
            pay.addProperty("state", 1);
            payTypes.add(pay);
        }

        server.on(401, call -> {
            String phone = call.get("phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                throw new PlatformServer.Fail(0, "手机号格式不正确");
            }
            if (call.getInt("optype") == 2 && byPhone(phone) == null) {
                throw new PlatformServer.Fail(0, "该手机号未绑定账号");
            }
            server.smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
            return null;
        });
        server.on(101, call -> {
            waitHold();
            String phone = call.get("phone");
            checkCode(phone, call.decrypt("smscode"));
            PlatformServer.Account account = byPhone(phone);
            return (account != null ? account : open(phone, UUID.randomUUID().toString(), phone)).info;
        });
        server.on(102, call -> {
            waitHold();
            PlatformServer.Account account = server.accounts.get(call.get("username"));
            if (account == null || !account.password.equals(call.decrypt("password"))) {
                throw new PlatformServer.Fail(0, "账号或密码错误");
            }
            return account.info;
        });
        server.on(103, call -> {
            waitHold();
            PlatformServer.Account account = server.accounts.get(call.get("username"));
            if (account == null || !account.get("token").equals(call.decrypt("token"))) {
                throw new PlatformServer.Fail(200011, "登录已失效，请重新登录");
            }
            return account.info;
        });
        server.on(104, call -> {
            String username = call.get("username");
            if (server.accounts.containsKey(username)) {
                throw new PlatformServer.Fail(0, "该账号已被注册");
            }
            PlatformServer.Account account = open(username, call.decrypt("password"), "");
            if (!call.get("name").isEmpty() && !call.get("idcard").isEmpty()) {
                account.info.addProperty("isreg", 1);
                account.info.addProperty("name", call.get("name"));
                account.info.addProperty("idcard", call.get("idcard"));
            }
            return account.info;
        });
        server.on(108, call -> {
            String phone = call.get("phone");
            checkCode(phone, call.decrypt("smscode"));
            PlatformServer.Account account = byPhone(phone);
            if (account == null) {
                throw new PlatformServer.Fail(0, "该手机号未绑定账号");
            }
            account.password = call.decrypt("password");
            account.info.addProperty("token", UUID.randomUUID().toString());
            return account.info;
        });
        server.on(121, call -> {
            for (JsonElement alt : server.user(call).info.getAsJsonArray("altlist")) {
                if (alt.getAsJsonObject().get("altid").getAsString().equals(call.get("altid"))) {
                    return alt;
                }
            }
            throw new PlatformServer.Fail(0, "小号不存在");
        });
        server.on(122, call -> {
            String nickname = call.get("nickname");
            if (nickname == null || nickname.isEmpty() || nickname.length() > 8) {
                throw new PlatformServer.Fail(0, "小号名称需为1-8个字");
            }
            return addAlt(server.user(call), nickname);
        });
        server.on(208, call -> {
            PlatformServer.Item item = new PlatformServer.Item(payTypes);
            item.keys.addProperty("coinstate", coinState);
            return item;
        });
    }

    /** The account whose bound phone this is, or null. */
    public PlatformServer.Account byPhone(String phone) {
        for (PlatformServer.Account account : server.accounts.values()) {
            if (!phone.isEmpty() && phone.equals(account.get("phone"))) {
                return account;
            }
        }
        return null;
    }

    /** A new account whose first sub-account can enter the game. */
    public PlatformServer.Account open(String username, String password, String phone) {
        PlatformServer.Account account = server.addAccount(username, password, phone);
        account.info.getAsJsonArray("altlist").get(0).getAsJsonObject().addProperty("status", 1);
        return account;
    }

    private JsonObject addAlt(PlatformServer.Account account, String nickname) {
        JsonArray alts = account.info.getAsJsonArray("altlist");
        String altid = account.get("userid") + String.format("%02d", alts.size() + 1);
        JsonObject alt = new JsonObject();
        alt.addProperty("altid", altid);
        alt.addProperty("cpuid", "cp" + altid);
        alt.addProperty("nickname", nickname);
        alt.addProperty("status", 1);
        alt.addProperty("apptoken", UUID.randomUUID().toString());
        alts.add(alt);
        return alt;
    }

    /** A code is good once, for the phone it was sent to. */
    private void checkCode(String phone, String code) throws PlatformServer.Fail {
        if (phone == null || code.isEmpty() || !code.equals(server.smsCodes.get(phone))) {
            throw new PlatformServer.Fail(0, "验证码错误");
        }
        server.smsCodes.remove(phone);
    }

    private void waitHold() {
        CountDownLatch latch = hold;
        if (latch != null) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
