/*
 * Stand-in platform server (see PlatformServer): red points, account security, real name and anti-addiction (107, 109,
 * 111-113, 801, 1101), and the images it serves under /img/ (avatars, the real-name guide): a small PNG drawn in code.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class UserCenterCommands {

    /** What 113 and 1101 tell a verified minor. */
    private static final String MINOR_TIP = "根据防沉迷规定，未成年人当前无法进入游戏";

    /** What is new per red-point module (1 personal centre, 2 service centre): its version, while there is news. */
    public final Map<Integer, String> news = new ConcurrentHashMap<>();

    /** Image paths whose next request fails (the tests' own call: the image host is briefly down). */
    private final Set<String> downOnce = ConcurrentHashMap.newKeySet();

    private final PlatformServer server;

    UserCenterCommands(PlatformServer server) {
        this.server = server;
        server.on(801, call -> {
            JsonArray points = new JsonArray();
            for (String id : call.get("modidlist").split(",")) {
                int modid = Integer.parseInt(id.trim());
                String version = news.get(modid);
                JsonObject point = new JsonObject();
                point.addProperty("modid", modid);
                point.addProperty("state", version != null ? 1 : 0);
                point.addProperty("version", version != null ? version : "");
                points.add(point);
            }
            return points;
        });
        server.on(107, call -> {
            PlatformServer.Account account = server.user(call);
            if (!account.password.equals(call.decrypt("password"))) {
                throw new PlatformServer.Fail(0, "原密码错误");
            }
            account.password = call.decrypt("newpassword");
            account.info.addProperty("token", UUID.randomUUID().toString());
            return account.info;
        });
        server.on(111, call -> {
            PlatformServer.Account account = server.user(call);
            String phone = call.get("phone");
            checkCodes(call.decrypt("smscode"), phone);
            return bind(account, phone);
        });
        server.on(109, call -> {
            PlatformServer.Account account = server.user(call);
            String phone = call.get("phone");
            // The SDK sends the old phone's code followed by the new phone's.
            checkCodes(call.decrypt("smscode"), account.get("phone"), phone);
            return bind(account, phone);
        });
        server.on(112, call -> {
            PlatformServer.Account account = server.user(call);
            JsonObject state = new JsonObject();
            state.addProperty("state", account.get("isreg").equals("1") ? 1 : 0);
            state.addProperty("name", account.get("name"));
            state.addProperty("idcard", account.get("idcard"));
            return state;
        });
        server.on(113, call -> {
            PlatformServer.Account account = server.user(call);
            String name = call.get("name");
            String idcard = call.get("idcard");
            if (name == null || name.isEmpty()) {
                throw new PlatformServer.Fail(0, "姓名不能为空");
            }
            if (idcard == null || !idcard.matches("\\d{17}[\\dXx]")) {
                throw new PlatformServer.Fail(0, "身份证号码格式不正确");
            }
            int age;
            try {
                age = age(idcard);
            } catch (DateTimeParseException e) {
                throw new PlatformServer.Fail(0, "身份证号码格式不正确");
            }
            account.info.addProperty("isreg", 1);
            account.info.addProperty("name", name);
            account.info.addProperty("idcard", idcard);
            account.info.addProperty("birth", idcard.substring(6, 14));
            // A minor is verified, then forced offline (state 1) under the anti-addiction rules.
            boolean minor = age < 18;
            JsonObject result = new JsonObject();
            result.addProperty("state", minor ? 1 : 0);
            result.addProperty("tip", minor ? MINOR_TIP : "");
            PlatformServer.Item reply = new PlatformServer.Item(result);
            reply.keys.addProperty("message", "实名认证成功");
            return reply;
        });
        server.on(1101, call -> {
            PlatformServer.Account account = server.user(call);
            JsonObject control = server.start.config.getAsJsonObject("control_conf");
            boolean verified = account.get("isreg").equals("1");
            JsonObject fcm = new JsonObject();
            fcm.addProperty("fcmstate", control.has("fcmstate") ? control.get("fcmstate").getAsInt() : 0);
            fcm.addProperty("fcminterval", control.has("fcminterval") ? control.get("fcminterval").getAsInt() : 0);
            // Until the account is verified the player is asked for a real name (type 1: form, may be closed); a verified
            // minor is sent offline (type 4), as 113 told him; an adult is left alone (0).
            String idcard = account.get("idcard");
            boolean minor = verified && idcard.length() == 18 && age(idcard) < 18;
            int type = !verified ? 1 : minor ? 4 : 0;
            fcm.addProperty("fcmtype", type);
            fcm.addProperty("fcmtip", type == 1 ? "根据国家规定，游戏用户需进行<b>实名认证</b>"
                    : type == 4 ? MINOR_TIP : "");
            return fcm;
        });
        server.context("/img/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (downOnce.remove(path)) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            byte[] png = image(Math.abs(path.hashCode()) % 0xFFFFFF);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
    }

    /** The age an 18-digit ID card's birth date (its digits 7-14) gives. */
    static int age(String idcard) {
        return Period.between(LocalDate.parse(idcard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears();
    }

    /** The URL of an image this stand-in serves (any name; each name gets its own colour). */
    public String imageUrl(String name) {
        return "http://" + server.host() + "/img/" + name + ".png";
    }

    /** The tests' own call: the next request for this image fails. */
    public void failOnce(String name) {
        downOnce.add("/img/" + name + ".png");
    }

    private JsonObject bind(PlatformServer.Account account, String phone) throws PlatformServer.Fail {
        for (PlatformServer.Account other : server.accounts.values()) {
            if (other != account && phone.equals(other.get("phone"))) {
                throw new PlatformServer.Fail(0, "该手机号已绑定其他账号");
            }
        }
        account.info.addProperty("phone", phone);
        return account.info;
    }

    /** The code sent must be the codes last issued to these phones, in order; each is good once. */
    private void checkCodes(String code, String... phones) throws PlatformServer.Fail {
        StringBuilder expected = new StringBuilder();
        for (String phone : phones) {
            String issued = phone == null ? null : server.smsCodes.get(phone);
            if (issued == null) {
                throw new PlatformServer.Fail(0, "验证码错误");
            }
            expected.append(issued);
        }
        if (!expected.toString().equals(code)) {
            throw new PlatformServer.Fail(0, "验证码错误");
        }
        for (String phone : phones) {
            server.smsCodes.remove(phone);
        }
    }

    private static byte[] image(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
