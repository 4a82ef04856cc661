/*
 * Filled by PayOrderTask; hasNotice is true exactly when notice is non-empty.
 */
package com.s.plugin.platform.entity;

/**
 * 宿主下单结果；带公告的订单只显示公告
 */
public class PayOrder {

    public String orderId;
    public boolean hasNotice;
    public String notice;
}
