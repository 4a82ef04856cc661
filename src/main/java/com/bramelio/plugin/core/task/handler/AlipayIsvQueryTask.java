/*
 * Queries an Alipay ISV trade result and re-runs itself until the result is final or the retry
 * budget is spent. execute encrypts the request once, posts it to the ISV URL, unpacks and
 * signature-checks the reply, then returns a timeout, error, failed or success message built by
 * AbstractPayTask. retryCount and encrypted are shared by the recursive calls and persist on the
 * instance. After a first call, args[0] is sent as given and retries resume from the old count.
 */
package com.bramelio.plugin.core.task.handler;

import com.bramelio.plugin.conf.ExceptionHandler;
import com.bramelio.plugin.conf.KeyConfig;
import com.bramelio.plugin.conf.UrlConfig;
import com.bramelio.plugin.conf.flags.BRAMELIO_ERROR_CODE;
import com.bramelio.plugin.conf.flags.BRAMELIO_STATUS_CODE;
import com.bramelio.plugin.core.security.PacketCipher;
import com.bramelio.plugin.core.security.SignatureChecker;
import com.bramelio.plugin.core.task.TaskCallback;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.pack.IPPackDataManager;
import com.bramelio.plugin.utils.HttpUtils;

import java.util.HashMap;

/**
 * 支付宝服务商返回交易查询结果 任务类
 */
public final class AlipayIsvQueryTask extends AbstractPayTask {
    /**
     * Shared by network retries and pending-status re-queries; each path stops once the count has
     * reached 2.
     */
    public int retryCount;
    public boolean encrypted;

    public AlipayIsvQueryTask(TaskCallback taskHost) {
        super(taskHost);
    }

    @Override
    public final TaskMessage execute(String... args) {
        try {
            this.taskHost.showProgress("查询交易结果...");

            String reqData = args[0];
            // Recursive calls pass the already encrypted reqData, and this flag keeps it from
            // being encrypted twice.
            if (!encrypted) {
                reqData = PacketCipher.encrypt(KeyConfig.getKey(),
                        reqData.getBytes());
                encrypted = true;
            }
            LogUtils.i("请求的原始报文 = " + reqData);
            String responsePacket = requestWithRetry(UrlConfig.getIsvUrl(),
                    reqData);
            if (responsePacket == null) {
                // From retryCount 0, a failing network gives three posts. The waits are 100 * 1 =
                // 100 ms and 100 * 2 = 200 ms (the increment comes first), then a timeout message.
                if (this.retryCount >= 2) {
                    return this.buildTimeoutMessage();
                }
                sleepMillis(100 * ++this.retryCount);
                return execute(reqData);
            }
            HashMap unpackResponseMap = IPPackDataManager.unpackAlipayisvResp(responsePacket);
            String unpackSignPacket = IPPackDataManager.packToCheckSign(unpackResponseMap);
            LogUtils.i("验签的报文 = " + unpackSignPacket);
            // A reply whose signature does not match the packed fields is rejected with PE011
            // before any response code is read.
            if (!SignatureChecker.verify(unpackSignPacket,
                    (String) unpackResponseMap.get("signature"),
                    KeyConfig.getKey())) {
                return buildErrorMessage(
                        BRAMELIO_ERROR_CODE.PE011.name(),
                        BRAMELIO_ERROR_CODE.PE011.getErrorMsg());
            }
            String responseCode = (String) unpackResponseMap.get("responseCode");
            if (!"A001".equals(responseCode)) {
                return buildFailedMessage(unpackResponseMap);
            }
            String transStatus = (String) unpackResponseMap.get("tradeStatus");
            // A003 and A004 are re-queried after 200 ms. Once retryCount is 2, the still-pending
            // reply is returned as a success message with tradeStatus left in its mask.
            if ("A003".equals(transStatus) || "A004".equals(transStatus)) {
                if (this.retryCount >= 2) {
                    return buildSuccessMessage(unpackResponseMap);
                }
                sleepMillis(200);
                ++this.retryCount;
                return execute(reqData);
            }
            return buildSuccessMessage(unpackResponseMap);
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionHandler.handle(e);
        }
        return this.buildTimeoutMessage();
    }

    @Override
    public final String fetchResponse(String... args) {
        return null;
    }

    /**
     * 返回码不是成功码时视为交易失败
     */
    @Override
    public final boolean isFailedResponse(HashMap unpackMap) {
        String respCode = (String) unpackMap.get("responseCode");
        if (respCode.equals(BRAMELIO_STATUS_CODE.SUCCESS.getCode())) {
            return false;
        }
        return true;
    }

    /**
     * 发送请求，失败时等待一秒后返回null
     */
    @Override
    public final String requestWithRetry(String url, String data) {
        // The loop runs once. The failure text from HttpUtils.post is returned as null, so execute
        // takes its retry and timeout branch.
        String responsePacket = null;
        for (int i = 0; i <= 0; i++) {
            responsePacket = HttpUtils.post(url, data);
            if (responsePacket != null
                    && !responsePacket.equals("中小开发者HTTPS服务通讯失败")) {
                LogUtils.i("接收到原报文: " + responsePacket);
                break;
            }
            LogUtils.i("重发消息次数:" + (i + 1));
            try {
                Thread.sleep((i + 1) * 1000);
            } catch (InterruptedException e) {
                continue;
            }
        }

        return ("中小开发者HTTPS服务通讯失败".equals(responsePacket) ? null
                : responsePacket);
    }

    /**
     * 延时处理
     */
    public static void sleepMillis(final int millis) {
        try {
            Thread.sleep(millis);
        } catch (final InterruptedException e) {
            LogUtils.w("延迟时间方法异常");
        }
    }
}
