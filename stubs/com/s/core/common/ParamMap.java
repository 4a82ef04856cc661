// Stand-in for the aggregating host's core (com.s.core, not available): a map that drops null keys and values.
package com.s.core.common;

import java.util.HashMap;
import java.util.Map;

public class ParamMap<K, V> {

    private final Map<K, V> map = new HashMap<K, V>();

    public ParamMap() {
    }

    public ParamMap(Map<K, V> source) {
        if (source != null) {
            for (Map.Entry<K, V> e : source.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
    }

    public void put(K key, V value) {
        if (key != null && value != null) {
            map.put(key, value);
        }
    }

    public Map<K, V> toMap() {
        return new HashMap<K, V>(map);
    }
}
