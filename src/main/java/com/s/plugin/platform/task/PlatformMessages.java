/*
 * Gives the cancellation error, with code -2, through PayErrors.
 */
package com.s.plugin.platform.task;

import com.s.core.model.ErrorInfo;
import com.s.plugin.platform.entity.PayErrors;

/**
 * 平台消息
 */
public interface PlatformMessages {

    static ErrorInfo cancelledError() {
        return PayErrors.payCancelled();
    }
}
