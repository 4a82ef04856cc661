/*
 * Receives the host tasks' results: LoginTask calls onLoginVerify or onError, and PayOrderTask
 * calls onPayOrder or onPayError, always through runOnUiThread.
 */
package com.s.plugin.platform.task;

import com.s.core.model.ErrorInfo;
import com.s.core.model.ResultInfo;
import com.s.plugin.platform.entity.LoginVerify;
import com.s.plugin.platform.entity.PayOrder;

/**
 * 宿主任务回调：登录校验、下单、宿主结果与退出
 */
public interface HostTaskCallback {

    void onLoginVerify(LoginVerify loginVerify);

    void onError(ErrorInfo errorInfo);

    void onResultInfo(ResultInfo resultInfo);

    void onExit();

    void onPayOrder(PayOrder payOrder);

    void onPayError(ErrorInfo errorInfo);
}
