/*
 * An implementer that does not override _callback gets the logging default, so its results go
 * nowhere but the debug log.
 */
package com.sdk.core.plugin.platform;

import com.s.core.common.Logger;

import java.util.Map;

/**
 * 平台最终回调：插件按动作码把结果交给宿主（1 初始化，3 登录，4 登录失败，5 注销，7 支付成功，8 支付失败，
 * 9 退出，12 结果，13 防沉迷）。宿主把自己的接收者以本类型登记在 ServiceManager；插件自身收到时只记日志。
 */
public interface SIPlatformFinal {

    default void _callback(int status, Map<String, String> info) {
        Logger.debug("_callback " + status + " " + info);
    }
}
