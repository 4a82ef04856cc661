/*
 * Redeems a coupon code for a receiver by sending one command-304 item through ApiRequester, and
 * flags success when a 304 reply reaches handleSuccess.
 */
package app.api.request;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 代金券兑换请求
 */
public class CouponUseRequest extends ApiRequester {

	public CouponUseRequest useCoupon(String couponCode, String receiver) {
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("cmd", 304);
		params.put("coupon", couponCode);
		params.put("receiver", receiver);
		requestList.add(params);
		request(new CouponUseRequestConfig(), requestList);
		return this;
	}

	@Override
	public boolean handleSuccess(int cmd, String dataStr, String message) {
		// Replies for other commands leave the success flag untouched, and the method returns true
		// in every case.
		if (cmd == 304) {
			setSuccess(true);
		}
		return true;
	}

	public static class CouponUseRequestConfig extends ApiRequest {

		@Override
		public String getBaseUrl() {
			return ApiHost.getBaseUrl();
		}

	}
}
