// Stand-in for the aggregating host's core (com.s.core, not available): an error sent back to the game.
package com.s.core.model;

import java.util.HashMap;
import java.util.Map;

public class ErrorInfo {
    public int code;
    public String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", "" + code);
        map.put("message", message);
        return map;
    }
}
