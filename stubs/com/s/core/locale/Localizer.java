// Stand-in for the aggregating host's core (com.s.core, not available): the host's UI strings.
package com.s.core.locale;

import java.util.HashMap;
import java.util.Map;

public class Localizer {

    private static final Localizer INSTANCE = new Localizer();
    private final Map<String, String> strings = new HashMap<String, String>();

    private Localizer() {
        strings.put("buy", "购买");
    }

    public static Localizer getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        String s = strings.get(key);
        return s != null ? s : key;
    }
}
