/*
 * Carries the two user IDs produced by login verification.
 */
package com.s.plugin.platform.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录校验后的用户：userId 为宿主用户 ID，platformUserId 为平台用户 ID
 */
public class VerifiedUser {

    public String userId;
    public String platformUserId;

    /**
     * Returns a new map on every call, with both keys present even when a value is null.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("platformUserId", platformUserId);
        return map;
    }
}
