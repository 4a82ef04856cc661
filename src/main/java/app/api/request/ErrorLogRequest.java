/*
 * Uploads an error log as one command-901 item, posted as a form-urlencoded body straight to the
 * base URL. Each call also records 901 in sentCmds, and handleSuccess flags success on a 901
 * reply.
 */
package app.api.request;

import java.util.ArrayList;
import java.util.Hashtable;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 错误日志上传请求
 */
public class ErrorLogRequest extends ApiRequester
{

	/**
	 * Grows by one entry per submitErrorLog call and is never cleared in this class.
	 */
	public ArrayList<Integer> sentCmds = new ArrayList<Integer>();

	/**
	 * 提交错误日志
	 */
	public ErrorLogRequest submitErrorLog(int itemId, String dataId, String log)
	{
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("cmd", 901); // 错误日志专用命令
		params.put("id", itemId);
		params.put("dataid", dataId);
		params.put("errorlog", log);
		requestList.add(params);
		sentCmds.add(901);
		request(new ErrorLogRequestConfig(), requestList);
		return this;
	}

	@Override
	public boolean handleSuccess(int cmd, String dataStr, String message)
	{
		boolean reqNext = true;
		// A 901 reply returns false, and any other command returns true without touching the
		// success flag.
		if (cmd == 901)
		{
			setSuccess(true);
			reqNext = false;
		}
		return reqNext;
	}

	public static class ErrorLogRequestConfig extends ApiRequest
	{

		@Override
		public String getBaseUrl()
		{
			return ApiHost.getBaseUrl();
		}

		public MediaType mediaType = MediaType
				.parse("application/x-www-form-urlencoded");

		@Override
		public int getRequestType()
		{
			return 2;
		}

		@Override
		public RequestBody getPostRequestBody()
		{
			// The body is the string from getGetRequestParams, sent with the form-urlencoded media
			// type.
			return RequestBody.create(mediaType,
					getGetRequestParams()); // post请求需要的参数
		}

		@Override
		public String getRequestUrl() {
			// The request goes to the base URL exactly as ApiHost returns it, with the parameters
			// carried in the posted body.
			return getBaseUrl();
		}
	}
}
