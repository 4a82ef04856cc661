/*
 * Holds the outcome of one request (raw bytes, success flag, code and message) and decides how a
 * received body is read. A JSON object is treated as an error reply, and anything else is handed
 * to the subclass's parseData.
 */
package app.ui.common;

import android.text.TextUtils;

import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.http.ResponsePackage;

import org.json.JSONObject;

/**
 * 网络响应数据包
 *
 */
public abstract class ApiResponse implements ResponsePackage {

    public byte[] rawData;
    public boolean success;
    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean isSuccess) {
        this.success = isSuccess;
    }

    public String getMessage() {
        // An empty message falls back to "result_ok" on success, or to a generic
        // connection-failure text otherwise.
        return TextUtils.isEmpty(message) ? (isSuccess() ? "result_ok" : "连接失败") : message;
    }

    public void setMessage(String msg) {
        message = msg;
    }

    public boolean isEmpty() {
        // True only when no data was set; an empty byte array counts as not empty but is never
        // parsed.
        return rawData == null;
    }

    public abstract void parseData(String respJsonStr);

    @Override
    public void setResponseData(byte[] data) {
        rawData = data;
        if (rawData != null && rawData.length > 0) {
            try {
                String strResult = new String(rawData);
                LogUtil.d("response", strResult);
                if (!TextUtils.isEmpty(strResult)) {
                    // A body starting with "{" is read only for its message, and success is forced
                    // to false.
                    if (strResult.startsWith("{")) {
                        JSONObject job = new JSONObject(strResult);
                        setSuccess(false);
                        setMessage(job.optString("message", "网络请求失败"));
                    } else {
                        parseData(strResult);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
