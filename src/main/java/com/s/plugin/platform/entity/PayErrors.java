/*
 * Builds pay errors: -1 with the caller's message for a failure, -2 with a fixed message for a
 * cancellation.
 */
package com.s.plugin.platform.entity;

import com.s.core.model.ErrorInfo;

/**
 * 支付错误
 */
public class PayErrors {

    public static ErrorInfo payFailed(String message) {
        return new ErrorInfo(-1, message);
    }

    public static ErrorInfo payCancelled() {
        return new ErrorInfo(-2, "支付已取消");
    }
}
