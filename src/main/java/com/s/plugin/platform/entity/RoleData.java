/*
 * Builds role info from a string map: texts are copied as given, and level, VIP level and balance
 * go through PayRequest.toNumber, so bad numbers become 0.
 */
package com.s.plugin.platform.entity;

import java.util.Map;

/**
 * 游戏角色信息
 */
public class RoleData {

    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;
    public int level;
    public int vipLevel;
    public double balance;
    public boolean isNew;

    public RoleData(Map<String, String> info) {
        roleId = info.get("roleId");
        roleName = info.get("roleName");
        serverId = info.get("serverId");
        serverName = info.get("serverName");
        level = (int) PayRequest.toNumber(info.get("roleLevel"));
        vipLevel = (int) PayRequest.toNumber(info.get("vipLevel"));
        balance = PayRequest.toNumber(info.get("balance"));
        // Only the exact string "1" marks a new role; "true", "0" or a missing key all give false.
        isNew = "1".equals(info.get("isNewRole"));
    }
}
