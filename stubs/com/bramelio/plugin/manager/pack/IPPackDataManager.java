// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): packet packing.
// The stand-in packet is a form string "key=value&key=value"; values stay as sent (URL-encoded).
package com.bramelio.plugin.manager.pack;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class IPPackDataManager {

    private static final IPPackDataManager INSTANCE = new IPPackDataManager();

    public static IPPackDataManager getInstance() {
        return INSTANCE;
    }

    public HashMap unpackBramelioResp(String packet) {
        return unpack(packet);
    }

    public static HashMap unpackAlipayisvResp(String packet) {
        return unpack(packet);
    }

    // The signed text: every field but the signature, sorted by name.
    public static String packToCheckSign(HashMap fields) {
        StringBuilder sb = new StringBuilder();
        for (Object o : new TreeMap<Object, Object>(fields).entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (!"signature".equals(e.getKey())) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    public static String packToWP001InitPlugin(String reqData) throws Exception {
        return "txnType=WP001&reqData=" + URLEncoder.encode(reqData, "UTF-8");
    }

    private static HashMap<String, Object> unpack(String packet) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (String pair : packet.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return map;
    }
}
