/*
 * Stand-in platform server (see PlatformServer): the commands the SDK sends from its start — 802 global config,
 * 1001 pending pushes, 901 stats and crash reports, 10902 role report.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StartCommands {

    /** The 802 reply: one object per config section, under the keys AppUtils' parser reads. */
    public final JsonObject config = new JsonObject();
    /** Pushes still to be fetched (cmd 1001); each is sent once. */
    public final JsonArray pushes = new JsonArray();
    /** The last role reported by each user id (cmd 10902). */
    public final Map<String, JsonObject> roles = new ConcurrentHashMap<>();

    StartCommands(PlatformServer server) {
        JsonObject control = new JsonObject();
        control.addProperty("phoneregstate", 1);
        config.add("control_conf", control);
        JsonObject service = new JsonObject();
        service.addProperty("qq", "800012345");
        service.addProperty("phone", "4000012345");
        config.add("service_conf", service);
        JsonObject chl = new JsonObject();
        chl.addProperty("title", "BTGO游戏");
        chl.addProperty("coinname", "平台币");
        config.add("chl_conf", chl);

        server.on(802, call -> config);
        server.on(1001, call -> {
            synchronized (pushes) {
                JsonArray out = pushes.deepCopy();
                while (pushes.size() > 0) {
                    pushes.remove(0);
                }
                return out;
            }
        });
        server.on(901, call -> null);
        server.on(10902, call -> {
            JsonObject role = new JsonObject();
            for (String key : new String[]{"userid", "username", "role", "rolename", "serverid", "servername", "rolelevel"}) {
                role.addProperty(key, call.get(key));
            }
            roles.put(call.get("userid"), role);
            return null;
        });
    }
}
