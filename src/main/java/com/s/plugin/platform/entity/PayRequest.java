/*
 * Reads a game's pay request from a string map: numeric fields go through toNumber, and text
 * fields are copied as given, with absent keys as null.
 */
package com.s.plugin.platform.entity;

import java.util.Map;

/**
 * 游戏的支付请求
 */
public class PayRequest {

    public float price;
    public int count;
    public int coinRate;
    public int payType;
    public String productId;
    public String productName;
    public String productDesc;
    public String coinName;
    public String serverId;
    public String extInfo;

    public PayRequest(Map<String, String> info) {
        price = (float) toNumber(info.get("productPrice"));
        count = (int) toNumber(info.get("productCount"));
        coinRate = (int) toNumber(info.get("coinRate"));
        payType = (int) toNumber(info.get("payType"));
        productId = info.get("productId");
        productName = info.get("productName");
        productDesc = info.get("productDesc");
        coinName = info.get("coinName");
        serverId = info.get("serverId");
        extInfo = info.get("extInfo");
    }

    // A missing or non-numeric value counts as 0, which the callers' checks report.
    static double toNumber(String value) {
        try {
            // parseDouble also accepts surrounding spaces; the callers' int casts truncate, so a
            // count of "2.9" becomes 2 and "NaN" becomes 0.
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
