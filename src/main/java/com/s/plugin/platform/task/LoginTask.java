/*
 * The constructor starts a worker thread at once. post sends the user info as a form and blocks
 * for the reply; a reply with code 0 becomes a LoginVerify for onLoginVerify, and any other
 * outcome becomes an ErrorInfo for onError. Exactly one callback runs per task.
 */
package com.s.plugin.platform.task;

import android.app.Activity;

import com.s.core.common.SdkCore;
import com.s.core.model.ErrorInfo;
import com.s.plugin.platform.entity.LoginVerify;
import com.s.plugin.platform.entity.VerifiedUser;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 登录校验：把平台的 userId/token 发给宿主服务器（serverUrl + appId + "/login"），结果在主线程回调。
 * 应答为 {"code":0,"message":"","data":{"userId","platformUserId","certificationType"}}，code 0 为成功。
 */
public class LoginTask {

    public LoginTask(final Activity activity, final Map<String, String> userInfo, final HostTaskCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ErrorInfo error;
                try {
                    JSONObject reply = post("/login", userInfo);
                    // A missing code counts as -1, so such a reply fails.
                    if (reply.optInt("code", -1) == 0) {
                        JSONObject data = reply.getJSONObject("data");
                        final LoginVerify verify = new LoginVerify();
                        verify.user = new VerifiedUser();
                        // userId is required: without it getString throws and the catch reports
                        // the network error; the other two fields fall back to "" and 0.
                        verify.user.userId = data.getString("userId");
                        verify.user.platformUserId = data.optString("platformUserId");
                        verify.certificationType = data.optInt("certificationType");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoginVerify(verify);
                            }
                        });
                        return;
                    }
                    // The server's own code and message are passed on; a missing message becomes
                    // "".
                    error = new ErrorInfo(reply.optInt("code", -1), reply.optString("message"));
                } catch (Exception e) {
                    // Any exception, from the connection to a body that is not JSON, gets this
                    // code -1.
                    error = new ErrorInfo(-1, "网络异常，登录校验失败");
                }
                final ErrorInfo result = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(result);
                    }
                });
            }
        }).start();
    }

    /**
     * 表单 POST 到宿主服务器，返回应答 JSON；空值参数不发送
     */
    static JSONObject post(String path, Map<String, String> params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // FormBody.Builder would throw on a null value.
            if (e.getValue() != null) {
                form.add(e.getKey(), e.getValue());
            }
        }
        SdkCore core = SdkCore.getInstance();
        Request request = new Request.Builder().url(core.getServerUrl() + core.getAppConfig().appId + path)
                .post(form.build()).build();
        // execute blocks and does not throw on an HTTP error status, so such a body still reaches
        // the JSON parser and fails there unless it is JSON.
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }
}
