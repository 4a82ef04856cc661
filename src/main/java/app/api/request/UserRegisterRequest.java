/*
 * Registers an account and, in the same batch, asks for the global config (802) and the payment
 * type list (208). It overrides handleItem rather than handleSuccess, so each reply also arrives
 * with its JSON object. A 104 reply fills userInfo and the message and flags success, an 802 reply
 * is applied through AppUtils, and a 208 reply updates the shared PayTypeState with the pay types
 * and the coin state.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;
import app.util.AppUtils;
import payment.manager.PayTypeState;

import com.brivivia.framework.utils.RSAUtil;
import com.brivivia.sdk.common.pay.entity.PayTypeInfo;
import com.brivivia.sdk.common.user.UserInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册请求
 */
public class UserRegisterRequest extends ApiRequester {
	public UserInfo userInfo;

	/**
	 * 注册请求
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @param realName
	 *            真实姓名
	 * @param idCard
	 *            身份证号
	 */
	public UserRegisterRequest register(String userName, String password,
			String realName, String idCard) {
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("cmd", 104);
		params.put("username", userName);
		// Only the password is RSA-encrypted, and the real name and ID card number are sent as
		// given.
		params.put("password", RSAUtil.getRSAEncrypt(password));
		params.put("name", realName);
		params.put("idcard", idCard);
		requestList.add(params);

		// 全局配置
		params = new Hashtable<String, Object>();
		// A new table is created for each item because the list keeps references, and the config
		// item repeats the user name.
		params.put("cmd", 802);
		params.put("username", userName);
		requestList.add(params);

		// 获取支付方式
		params = new Hashtable<String, Object>();
		params.put("cmd", 208);
		requestList.add(params);

		request(new UserRegisterRequestConfig(), requestList);

		return this;
	}

	@Override
	public boolean handleItem(int cmd, String dataStr, String message,
			JSONObject jsonObject) {
		// Success depends on the 104 reply alone, while the config and pay-type replies only
		// update shared state.
		if (cmd == 104 && !TextUtils.isEmpty(dataStr)) {
			setUserInfo(UserInfo.fromJson(dataStr));
			setMessage(message);
			setSuccess(true);
		} else if (cmd == 802 && !TextUtils.isEmpty(dataStr)) {
			AppUtils.applyGlobalConfig(this, dataStr);
		} else if (cmd == 208 && !TextUtils.isEmpty(dataStr)) {
			PayTypeState.setPayTypeList(PayTypeInfo.parsePayTypes(dataStr));

			// 乐币状态的处理
			try {
				// getInt throws when coinstate is absent or not a number, but the pay type list
				// has already been stored by then, so only the coin state is skipped.
				PayTypeState.setCoinState(jsonObject.getInt("coinstate"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return true;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public static class UserRegisterRequestConfig extends ApiRequest {

		@Override
		public String getBaseUrl() {
			return ApiHost.getBaseUrl();
		}

	}
}
