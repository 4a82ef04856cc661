/*
 * Resets a password with command 108. The phone number is sent as given, while the new password
 * and the SMS code are both RSA-encrypted through RSAUtil; a 108 reply flags success.
 */
package app.api.request;

import com.brivivia.framework.utils.RSAUtil;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 密码重置请求
 */
public class PasswordResetRequest extends ApiRequester {

	public PasswordResetRequest resetPassword(String phoneStr,
			String smsCodeStr, String newPwd) {
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("cmd", 108);
		params.put("phone", phoneStr);
		params.put("password", RSAUtil.getRSAEncrypt(newPwd));
		params.put("smscode", RSAUtil.getRSAEncrypt(smsCodeStr));
		requestList.add(params);
		request(new PasswordResetRequestConfig(), requestList);
		return this;
	}

	@Override
	public boolean handleSuccess(int cmd, String dataStr, String message) {
		// No reply data is read, other commands leave success unchanged, and true is returned
		// either way.
		if (cmd == 108) {
			setSuccess(true);
		}
		return true;
	}

	public static class PasswordResetRequestConfig extends ApiRequest {

		@Override
		public String getBaseUrl() {
			return ApiHost.getBaseUrl();
		}

	}
}
