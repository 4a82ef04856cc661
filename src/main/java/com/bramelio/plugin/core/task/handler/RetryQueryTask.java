/*
 * Queries a trade result from the query URL and builds the same kinds of TaskMessage as
 * AbstractPayTask, without extending it. execute posts args[0] as given and re-runs itself on a
 * missing response or a pending status while retryCount is below 2. Otherwise it fills the shared
 * message as timeout, success or error. retryCount and message live on the instance, so recursive
 * calls share them and a reused instance continues from their last values.
 */
package com.bramelio.plugin.core.task.handler;

import com.bramelio.plugin.conf.UrlConfig;
import com.bramelio.plugin.conf.flags.BASIC_STATUS_CODE;
import com.bramelio.plugin.core.task.TaskCallback;
import com.bramelio.plugin.core.task.handler.api.TaskExecutor;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.pack.IPPackDataManager;
import com.bramelio.plugin.utils.HttpUtils;

import java.util.HashMap;

public final class RetryQueryTask implements TaskExecutor {

	public int retryCount;
	public TaskMessage message = null;
	public IPPackDataManager packManager = null;
	public TaskCallback taskHost = null;

	public RetryQueryTask(TaskCallback taskHost) {
		this.taskHost = taskHost;
		this.message = new TaskMessage();
		this.packManager = IPPackDataManager.getInstance();
	}

	@Override
	public final TaskMessage execute(String... args) {
		taskHost.showProgress("查询交易结果...");

		String reqDatas = args[0];
		String resData = requestWithRetry(UrlConfig.getQueryUrl(), reqDatas);
		// 请求异常情况
		if (resData == null) {
			// From retryCount 0 this gives three posts, with waits of 100 ms and 200 ms between
			// them, before the timeout fields are set.
			if (retryCount < 2) {
				sleepMillis(100 * ++retryCount);
				return execute(reqDatas);
			}

			message.status = BASIC_STATUS_CODE.HANDLE_NET_TIME_OUT;
			message.respCode = message.status.getCode();
			message.errorCode = "PE002";
			message.respMsg = "网络通讯超时";

		} else {
			HashMap unpackRespMap = packManager.unpackBramelioResp(resData);
			String transStatus = null;
			String responseCode = (String) unpackRespMap.get("responseCode");
			// Every code other than A002 is treated as a reply with a result, and transStatus then
			// decides whether to query again.
			if (!responseCode.equals("A002")) {

				// The success message gets a shallow copy of the unpacked map rather than the map
				// itself.
				HashMap<String, Object> maskRespMap = new HashMap<String, Object>();
				// 请求成功
				maskRespMap.putAll(unpackRespMap);
				transStatus = (String) unpackRespMap.get("transStatus");
				// 正在处理中
				if (transStatus.equals("A003") || transStatus.equals("A004")) {
					if (retryCount < 2) {
						sleepMillis(200);
						retryCount++;
						return execute(reqDatas);
					} else {
						return buildSuccessMessage(maskRespMap);
					}
				} else {
					return buildSuccessMessage(maskRespMap);
				}
			} else {

				// 请求失败，码值
				String[] errorStrings = null;
				// Reached only with responseCode A002, so this condition always holds here.
				// responseMsg is split on '#' as given, without URL decoding.
				if (responseCode.equals("A002")) {
					if (unpackRespMap.containsKey("responseMsg")) {
						// 请求失败信息
						errorStrings = ((String) unpackRespMap
								.get("responseMsg")).split("#");
					} else {
						// Without responseMsg the error code is A002 itself rather than PE011.
						errorStrings = new String[] { "A002", "未知错误" };
					}
				} else {
					if (unpackRespMap.containsKey("responseMsg")) {
						errorStrings = ((String) unpackRespMap
								.get("responseMsg")).split("#");
					} else {
						errorStrings = new String[] { "A002", "未知错误" };
					}
				}

				message.status = BASIC_STATUS_CODE.HANDLE_ERROR;
				message.respCode = responseCode;
				message.errorCode = errorStrings[0];
				message.respMsg = errorStrings[1];
				message.mask = unpackRespMap;
			}
		}

		// Only the timeout and error paths reach here; every success path has already returned.
		return message;
	}

	private TaskMessage buildSuccessMessage(HashMap<String, Object> unpackRespMap) {
		String responseCode = (String) unpackRespMap.get("responseCode");

		message.status = BASIC_STATUS_CODE.HANDLE_SUCCESS;
		message.respCode = responseCode;
		message.mask = unpackRespMap;
		return message;
	}

	public static void sleepMillis(final int millis) {
		try {
			Thread.sleep(millis);
		} catch (final InterruptedException e) {
			LogUtils.w("延迟时间方法异常");
		}
	}

	/**
	 * Single post. As in AbstractPayTask.requestWithRetry, the failure text from HttpUtils.post
	 * is returned as null, so execute takes its retry and timeout branch.
	 */
	public static String requestWithRetry(String url, String data) {
		String responsePacket = null;
		for (int i = 0; i <= 0; i++) {
			responsePacket = HttpUtils.post(url, data);
			if (responsePacket != null
					&& !responsePacket
							.equals("中小开发者HTTPS服务通讯失败")) {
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
}
