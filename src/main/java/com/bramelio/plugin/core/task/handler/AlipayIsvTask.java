/*
 * Submits Alipay ISV payment data in one pass. execute packs args[0] as a WP001 init packet,
 * encrypts it with the configured key and posts it to the ISV URL. It then unpacks the reply,
 * verifies its signature and returns an error, failed or success message from AbstractPayTask.
 * Unlike the query task, it never re-runs itself.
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
import com.bramelio.plugin.utils.StringUtils;

import java.util.HashMap;

/**
 * 支付宝服务商提交支付数据任务类
 */
public final class AlipayIsvTask extends AbstractPayTask {
    public AlipayIsvTask(TaskCallback taskHost) {
        super(taskHost);
    }

    @Override
    public final TaskMessage execute(String... args) {
        try {
            String reqData = args[0];

            LogUtils.i("调用了SK001接口");
            String unpackPacket = IPPackDataManager.packToWP001InitPlugin(reqData);
            String packPacket = PacketCipher.encrypt(KeyConfig.getKey(),
                    unpackPacket.getBytes());
            LogUtils.i("请求的原始报文 = " + packPacket);
            String responsePacket = requestWithRetry(UrlConfig.getIsvUrl(),
                    packPacket);
            // A blank reply, including the null that requestWithRetry returns for the service's
            // failure text, becomes a timeout message.
            if (StringUtils.isBlank(responsePacket)) {
                return this.buildTimeoutMessage();
            }
            HashMap unpackResponseMap = IPPackDataManager.unpackAlipayisvResp(responsePacket);
            String unpackSignPacket = IPPackDataManager.packToCheckSign(unpackResponseMap);
            LogUtils.i("验签的报文 = " + unpackSignPacket);
            if (!SignatureChecker.verify(unpackSignPacket,
                    (String) unpackResponseMap.get("signature"),
                    KeyConfig.getKey())) {
                return buildErrorMessage(
                        BRAMELIO_ERROR_CODE.PE011.name(),
                        BRAMELIO_ERROR_CODE.PE011.getErrorMsg());
            }
            LogUtils.i("收到的报文 = " + responsePacket);
            String responseCode = (String) unpackResponseMap.get("responseCode");
            // Any response code other than the success code goes to buildFailedMessage, which
            // splits responseMsg into error code and text.
            if (!StringUtils.isEquals(BRAMELIO_STATUS_CODE.SUCCESS.getCode(),
                    responseCode)) {
                return buildFailedMessage(unpackResponseMap);
            }
            return buildSuccessMessage(unpackResponseMap);
        } catch (Throwable e) {
            e.printStackTrace();
            ExceptionHandler.handle(e);
        }
        return this.buildTimeoutMessage();
    }

    @Override
    public final String fetchResponse(String... args) {
        return null;
    }
}
