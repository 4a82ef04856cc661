/*
 * Moves an account to a new phone number with cmd 109, using the username, a token and an SMS
 * code. rebindPhone builds one parameter table, sends it through the inherited request call, and
 * returns itself. handleSuccess parses a non-empty reply into UserInfo, which callers read with
 * getUserInfo once the call has returned. Any cmd other than 109 is ignored.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import com.brivivia.framework.utils.RSAUtil;
import com.brivivia.sdk.common.user.UserInfo;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 换绑手机请求
 */
public class RebindPhoneRequest extends ApiRequester {
	/**
	 * Null until a 109 reply with data arrives. The field is public, so it can also be set from
	 * outside.
	 */
	public UserInfo userInfo;

	/**
	 * 换绑手机请求
	 * 
	 * @param userName
	 *            用户名
	 * @param token
	 *            令牌
	 * @param phone
	 *            新手机号
	 * @param smsCode
	 *            原手机号的短信验证码接新手机号的短信验证码
	 */
	public RebindPhoneRequest rebindPhone(String userName, String token, String phone,
			String smsCode) {
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		// This cmd must match the one checked in handleSuccess.
		params.put("cmd", 109);
		params.put("username", userName);
		// token and smscode pass through RSAUtil.getRSAEncrypt, while username and phone are sent
		// as given. Hashtable rejects null values, so none may be null.
		params.put("token", RSAUtil.getRSAEncrypt(token));
		params.put("phone", phone);
		params.put("smscode", RSAUtil.getRSAEncrypt(smsCode));
		requestList.add(params);
		request(new RebindPhoneRequestConfig(), requestList);

		return this;
	}

	@Override
	public boolean handleSuccess(int cmd, String dataStr, String message) {
		// An empty body leaves userInfo null and success unset.
		if (cmd == 109 && !TextUtils.isEmpty(dataStr)) {
			setUserInfo(UserInfo.fromJson(dataStr));
			setSuccess(true);
		}
		// Always returns true, whether or not the reply carried data.
		return true;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Endpoint config for 109. Its base URL comes from ApiHost.
	 */
	public static class RebindPhoneRequestConfig extends ApiRequest {

		@Override
		public String getBaseUrl() {
			return ApiHost.getBaseUrl();
		}

	}
}
