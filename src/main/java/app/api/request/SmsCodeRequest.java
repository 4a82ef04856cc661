/*
 * Asks the server, through cmd 401, to send an SMS code to a phone for a given user and token.
 * sendSmsCode builds one parameter table, sends it and returns itself. handleSuccess marks success
 * on any 401 reply, so callers only need to check isSuccess.
 */
package app.api.request;

import com.brivivia.framework.utils.RSAUtil;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 发送短信验证码请求
 */
public class SmsCodeRequest extends ApiRequester {

	public SmsCodeRequest sendSmsCode(String userName, String token,
			String phoneStr, int optType) {
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("cmd", 401);
		params.put("username", userName);
		// Only the token passes through RSAUtil.getRSAEncrypt; phone and optype are sent as given.
		// Every string argument must be non-null.
		params.put("token", RSAUtil.getRSAEncrypt(token));
		params.put("phone", phoneStr);
		// optType is stored as a boxed Integer and passed through unchanged.
		params.put("optype", optType);
		requestList.add(params);
		request(new SmsCodeRequestConfig(), requestList);
		return this;
	}

	@Override
	public boolean handleSuccess(int cmd, String dataStr, String message) {
		// Success depends only on the cmd matching; the body is not read.
		if (cmd == 401) {
			setSuccess(true);
		}
		return true;
	}

	/**
	 * Endpoint config whose base URL comes from ApiHost.
	 */
	public static class SmsCodeRequestConfig extends ApiRequest {

		@Override
		public String getBaseUrl() {
			return ApiHost.getBaseUrl();
		}

	}
}
