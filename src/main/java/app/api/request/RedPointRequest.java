/*
 * Requests red-point data with command 801 for the given module id list and three time values. A
 * matching non-empty reply is parsed into redPointInfos and flags success.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import com.brivivia.sdk.common.entity.RedPointInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 红点请求
 */
public class RedPointRequest extends ApiRequester {

	public List<RedPointInfo> redPointInfos;

	public RedPointRequest query(String modidList, String sTime, String pTime,
			String payTime) {
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		// All four strings go directly into a Hashtable, so a null argument throws
		// NullPointerException before request is reached.
		params.put("cmd", 801);
		params.put("modidlist", modidList);
		params.put("stime", sTime);
		params.put("ptime", pTime);
		params.put("paytime", payTime);
		requestList.add(params);
		request(new RedPointRequestConfig(), requestList);
		return this;
	}

	@Override
	public boolean handleSuccess(int cmd, String dataStr, String message) {
		// Other commands, or an empty payload, keep the previous list and leave success as it was.
		if (cmd == 801 && !TextUtils.isEmpty(dataStr)) {
			setRedPointInfos(RedPointInfo.parseList(dataStr));
			setSuccess(true);
		}
		return true;
	}

	public List<RedPointInfo> getRedPointInfos() {
		return redPointInfos;
	}

	public void setRedPointInfos(List<RedPointInfo> redPointInfos) {
		this.redPointInfos = redPointInfos;
	}

	public static class RedPointRequestConfig extends ApiRequest {

		@Override
		public String getBaseUrl() {
			return ApiHost.getBaseUrl();
		}

	}

}
