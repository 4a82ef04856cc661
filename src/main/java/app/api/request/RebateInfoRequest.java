/*
 * Looks up rebate details with cmd 705 for an order, and optionally for one step of that order.
 * queryRebateInfo sends one parameter table and returns itself. handleSuccess reads the reply's
 * state integer and info string, turns info into a RebateInfo, and marks success. Callers read the
 * result through getState and getRebateInfo.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import com.brivivia.sdk.common.entity.RebateInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返利信息请求
 */
public class RebateInfoRequest extends ApiRequester {

	/**
	 * State from the last parsed 705 reply. It is 0 until a reply arrives, and also when a reply
	 * carries no state.
	 */
	public int state;
	public RebateInfo rebateInfo;

	public RebateInfoRequest queryRebateInfo(String orderId, String stepId) {
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("cmd", 705);
		params.put("orderid", orderId);
		// stepid is optional and is left out when null or empty. orderId has no such check and
		// must be non-null.
		if (!TextUtils.isEmpty(stepId)) {
			params.put("stepid", stepId);
		}
		requestList.add(params);
		request(new RebateInfoRequestConfig(), requestList);
		return this;
	}

	@Override
	public boolean handleSuccess(int cmd, String dataStr, String message) {

		if (cmd == 705 && !TextUtils.isEmpty(dataStr)) {
			JSONObject jsonObject;
			try {
				// Only this constructor can throw. On malformed JSON the error is logged, earlier
				// field values stay, and success is not set.
				jsonObject = new JSONObject(dataStr);
				// A missing state reads as 0, and a missing info is passed to RebateInfo.fromJson
				// as "".
				setState(jsonObject.optInt("state"));
				setRebateInfo(RebateInfo.fromJson(jsonObject.optString("info")));
				setSuccess(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Returns true even when the JSON failed to parse.
		return true;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public RebateInfo getRebateInfo() {
		return rebateInfo;
	}

	public void setRebateInfo(RebateInfo rebateInfo) {
		this.rebateInfo = rebateInfo;
	}

	/**
	 * Endpoint for 705. Only the base URL is set, and it comes from ApiHost.
	 */
	public static class RebateInfoRequestConfig extends ApiRequest {

		@Override
		public String getBaseUrl() {
			return ApiHost.getBaseUrl();
		}

	}
}
