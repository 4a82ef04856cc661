// Stand-in for the aggregating host's core (com.s.core, not available): a result the host hands to the game.
package com.s.core.model;

import java.util.HashMap;
import java.util.Map;

public class ResultInfo {
    private final Map<String, String> data;

    public ResultInfo(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> toMap() {
        return new HashMap<String, String>(data);
    }
}
