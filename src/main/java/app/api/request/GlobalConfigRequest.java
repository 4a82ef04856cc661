/*
 * Fetches the global configuration with cmd 802 and applies it through AppUtils.applyGlobalConfig.
 * refresh records the current login state and sends the request, adding the username only for a
 * logged-in user. handleSuccess applies non-empty data only if the login state still matches the
 * recorded one.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;
import app.user.UserSession;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 刷新全局配置请求
 */
public class GlobalConfigRequest extends ApiRequester {

    public boolean isLoggedIn = false; // 发起请求时是否已登录

    public GlobalConfigRequest refresh() {
        // The login state is captured at send time so handleSuccess can detect a change while the
        // request is in flight.
        isLoggedIn = UserSession.isLoggedIn();
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("cmd", 802);
        // username is sent only when logged in with a non-empty name. Otherwise 802 is sent
        // without one.
        if (isLoggedIn && !TextUtils.isEmpty(UserSession.getUserName())) {
            params.put("username", UserSession.getUserName());
        }
        requestList.add(params);
        request(new GlobalConfigRequestConfig(), requestList);
        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String dataStr, String message) {
        if (cmd == 802 && !TextUtils.isEmpty(dataStr)) {
            // 全局配置
            if (UserSession.isLoggedIn() == isLoggedIn) {
                AppUtils.applyGlobalConfig(this, dataStr);
                setSuccess(true);
            }
        }
        // Returns true whether or not the config was applied.
        return true;
    }

    /**
     * Endpoint for 802. The base URL comes from ApiHost, and both the connect and data timeouts
     * are 10, in whatever unit ApiRequest uses.
     */
    public static class GlobalConfigRequestConfig extends ApiRequest {

        @Override
        public String getBaseUrl() {
            return ApiHost.getBaseUrl();
        }

        @Override
        public int getConnTimeOut() {
            return 10;
        }

        @Override
        public int getDataTimeOut() {
            return 10;
        }

    }
}
