/*
 * Base for payment tasks that follow one fixed path. execute shows a progress text, gets the raw
 * response from the subclass's fetchResponse, unpacks it with IPPackDataManager, and lets
 * isFailedResponse choose the builder. Every builder writes into the one TaskMessage created in
 * the constructor and returns it. Fields a builder does not set keep what an earlier build on the
 * same instance left. Subclasses may override execute and still reuse the builders,
 * requestWithRetry and splitResponseMessage.
 */
package com.bramelio.plugin.core.task.handler;

import android.text.TextUtils;

import com.bramelio.plugin.conf.flags.BASIC_STATUS_CODE;
import com.bramelio.plugin.conf.flags.BRAMELIO_ERROR_CODE;
import com.bramelio.plugin.conf.flags.BRAMELIO_STATUS_CODE;
import com.bramelio.plugin.core.task.TaskCallback;
import com.bramelio.plugin.core.task.handler.api.TaskExecutor;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.pack.IPPackDataManager;
import com.bramelio.plugin.utils.HttpUtils;

import java.net.URLDecoder;
import java.util.HashMap;

public abstract class AbstractPayTask implements TaskExecutor {

	public TaskMessage message = null;

	public IPPackDataManager packManager = null;

	public TaskCallback taskHost = null;

	public AbstractPayTask(TaskCallback taskHost) {
		this.taskHost = taskHost;
		this.message = new TaskMessage();
		this.packManager = IPPackDataManager.getInstance();
	}

	@Override
	public TaskMessage execute(String... args) {
		taskHost.showProgress("订单处理中...");

		String resData = fetchResponse(args);
		// A null response, including the failure text that requestWithRetry maps to null, ends as
		// a timeout message.
		if (resData == null) {
			return buildTimeoutMessage();
		}

		HashMap unpackMap = packManager.unpackBramelioResp(resData);
		// 交易失败
		if (isFailedResponse(unpackMap)) {
			return buildFailedMessage(unpackMap);
		}
		return buildSuccessMessage(unpackMap);
	}
	/**
	 * 控制网络请求处理类型
	 */
	public abstract String fetchResponse(String... args);

	/**
	 * 控制处理交易失败的逻辑
	 */
	public boolean isFailedResponse(HashMap unpackMap) {
		// The map must hold responseCode; any value other than the success code counts as failure.
		String respCode = (String) unpackMap.get("responseCode");
		if (respCode.equals(BRAMELIO_STATUS_CODE.SUCCESS.getCode())) {
			return false;
		}
		return true;
	}

	public final TaskMessage buildTimeoutMessage() {
		message.status = BASIC_STATUS_CODE.HANDLE_NET_TIME_OUT;
		message.respCode = message.status.getCode();
		message.errorCode = "PE002";
		message.respMsg = "网络通讯超时";
		return message;
	}

	public final TaskMessage buildSuccessMessage(HashMap unpackMap) {
		String respCode = (String) unpackMap.get("responseCode");

		message.status = BASIC_STATUS_CODE.HANDLE_SUCCESS;
		message.respCode = respCode;
		message.mask = unpackMap;

		return message;
	}
	public final TaskMessage buildFailedMessage(HashMap unpackMap) {
		String respCode = (String) unpackMap.get("responseCode");

		String[] errorStrings = null;
		// Both branches do the same thing. A URL-decoded responseMsg is split into error code and
		// text, and a missing responseMsg gives PE011 with an unknown-error text.
		if (respCode.equals("A002")) {
			if (unpackMap.containsKey("responseMsg")) {
				errorStrings = splitResponseMessage(
						respCode,
						URLDecoder
								.decode((String) unpackMap.get("responseMsg")));
			} else {
				errorStrings = new String[] {
						BRAMELIO_ERROR_CODE.PE011.name(),
						"未知错误" };
			}
		} else {
			if (unpackMap.containsKey("responseMsg")) {
				errorStrings = splitResponseMessage(respCode,
						URLDecoder
								.decode((String) unpackMap.get("responseMsg")));
			} else {
				errorStrings = new String[] {
						BRAMELIO_ERROR_CODE.PE011.name(),
						"未知错误" };
			}
		}

		message.status = BASIC_STATUS_CODE.HANDLE_ERROR;
		message.respCode = respCode;
		message.errorCode = errorStrings[0];
		message.respMsg = errorStrings[1];
		message.mask = unpackMap;

		return message;
	}

	public final TaskMessage buildErrorMessage(String errCode, String errMessage) {
		message.status = BASIC_STATUS_CODE.HANDLE_ERROR;
		message.respCode = message.status.getCode();
		message.errorCode = errCode;
		message.respMsg = errMessage;
		return message;
	}

	public String requestWithRetry(String url, String data) {
		String responsePacket = null;
		// The body runs once, for i = 0. On failure it logs, waits (0 + 1) * 1000 = 1000 ms and
		// ends.
		for (int i = 0; i <= 0; i++) {
			LogUtils.i("url = " + url + "     data = " + data);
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

		// The service's failure text is returned as null, so callers treat it the same as no
		// response.
		return ("中小开发者HTTPS服务通讯失败"
				.equals(responsePacket) ? null : responsePacket);
	}

	public static String[] splitResponseMessage(String respCode,
			String respMessage) {
		// A message without '#' is prefixed with the response code. Example: code A002 and message
		// "limit" become "A002#limit", which splits into {"A002", "limit"}.
		if (!respMessage.contains("#") && !TextUtils.isEmpty(respCode)) {
			respMessage = respCode + "#" + respMessage;
		}

		String[] errorStrings = respMessage.split("#");
		// Any split that is not exactly two parts falls back to PE011 with the whole message.
		// Examples are "E1#a#b" (three parts) and a blank code with no '#' (one part).
		if (errorStrings.length != 2) {
			errorStrings = new String[] { BRAMELIO_ERROR_CODE.PE011.name(),
					respMessage };
		}

		return errorStrings;
	}
}
