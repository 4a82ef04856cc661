/*
 * Sends an ApiRequest after checking connectivity and waiting for device identifiers. As the
 * response receiver, it then walks the server's JSON array of per-command results. Each item's
 * code selects a path: success goes to handleItem and handleSuccess, code 200011 goes to
 * onSpecialError, and any other code goes to handleError. The boolean each hook returns decides
 * whether later items are still read, and subclasses override these hooks to consume data.
 */
package app.ui.common;

import app.floatview.OaidHelper;

import com.brivivia.framework.http.HttpClientExecutor;
import com.brivivia.framework.utils.NetWorkUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络请求处理类
 *
 */
public class ApiRequester extends ApiResponse {

    /**
     * 发出请求
     *
     * @param requestPackage 请求包
     */
    public void request(ApiRequest requestPackage, ArrayList<Hashtable<String, Object>> requestList) {
        // Clears the outcome left by any earlier request; code is not reset here.
        success = false;
        message = null;
        rawData = null;
        if (!NetWorkUtil.isNetworkAvailable()) {
            setMessage("无网络连接，请检查网络配置");
        } else {
            // 等待设备标识获取完成
            synchronized (OaidHelper.getInstance()) {
                // Blocks the calling thread on the OaidHelper monitor until something notifies it.
                // An interrupt ends the wait, and the request still goes out.
                if (!OaidHelper.getInstance().isFinished()) {
                    try {
                        OaidHelper.getInstance().wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            requestPackage.setRequestList(requestList);
            HttpClientExecutor.request(requestPackage, this);
        }
    }

    @Override
    public void parseData(String respJsonStr) {
        try {
            JSONArray jsonArray = new JSONArray(respJsonStr);
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject itemJson = jsonArray.getJSONObject(i);
                int cmd = itemJson.optInt("cmd");
                int code = itemJson.optInt("code");
                final String msg = itemJson.optString("message");
                switch (code) {
                    case 1:
                        // Returning false stops at this item. The default handleSuccess returns
                        // false, so only the first successful item is handled unless a subclass
                        // returns true.
                        if (!handleItem(cmd, itemJson.optString("data"), msg, itemJson)) {
                            return;
                        }
                        break;
                    // This code ends parsing at once, whatever items remain.
                    case 200011:
                        onSpecialError(cmd, msg);
                        return;
                    default:
                        // handleError returns true by default, so processing continues. For
                        // example, [{code:5},{code:1}] records code 5, and then the second item
                        // sets success true and its own message.
                        if (!handleError(cmd, code, msg)) {
                            return;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Malformed JSON leaves the cleared state, so getMessage falls back to its default
            // failure text.
            e.printStackTrace();
        }
    }

    public void onSpecialError(int cmd, String errorMsg) {
        setMessage(errorMsg);
    }

    /**
     * 处理成功结果
     */
    public boolean handleSuccess(int cmd, String dataJsonStr, String msg) {
        setMessage(msg);
        setSuccess(true);
        return false;
    }

    public boolean handleItem(int cmd, String dataJsonStr, String msg, JSONObject jsonObject) {
        return handleSuccess(cmd, dataJsonStr, msg);
    }

    /**
     * 处理失败结果
     */
    public boolean handleError(int cmd, int code, String msg) {
        setCode(code);
        setMessage(msg);
        setSuccess(false);
        return true;
    }
}
