/*
 * One callback per outcome: success with an order id, failure with a message, or cancel.
 */
package com.brivivia.sdk.api;

/**
 * Receives the result of BTGoSDK.pay on the main thread.
 */
public interface OnPayListener {
    void onPaySuccess(String orderId);

    void onPayFailed(String msg);

    void onPayCancel();
}
