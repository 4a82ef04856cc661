/*
 * Logs in with a saved token. When a special error comes back, it marks the task failed and blanks
 * the token stored for that user. loginWithToken records userName and userId on the instance
 * before sending, and onSpecialError reads them back, so both must run in that order on the same
 * object.
 */
package app.api.request;

import android.text.TextUtils;

import com.brivivia.framework.utils.RSAUtil;
import com.brivivia.sdk.common.user.UserInfo;

import app.user.UserStore;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 登录接口
 */
public class LoginByTokenTask extends AbstractUserRequest {

    /**
     * Kept from loginWithToken and compared with the stored user's name before that user's token
     * is cleared.
     */
    public String userName;
    public String userId;
    /**
     * Starts false and becomes true only in onSpecialError.
     */
    public boolean loginFailed;

    public boolean isLoginFailed() {
        return loginFailed;
    }

    /**
     * userName and userId are stored before sending so onSpecialError can find the saved user. The
     * batch is 103 with the encrypted token, then 802 and 208.
     */
    public LoginByTokenTask loginWithToken(String userName, String token, String userId) {
        this.userName = userName;
        this.userId = userId;
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<>();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("cmd", 103);
        params.put("username", userName);
        params.put("token", RSAUtil.getRSAEncrypt(token));
        requestList.add(params);
        Hashtable<String, Object> configParams = new Hashtable<>();
        configParams.put("cmd", 802);
        configParams.put("username", userName);
        requestList.add(configParams);
        Hashtable<String, Object> payTypeParams = new Hashtable<>();
        payTypeParams.put("cmd", 208);
        requestList.add(payTypeParams);
        request(new Endpoint(), requestList);
        return this;
    }

    @Override
    public void onSpecialError(int cmd, String message) {
        setMessage(message);

        // 登录失败
        loginFailed = true;

        // 本次登录失败就把本地保存的令牌清空
        UserInfo user = null;
        // With no userId, this falls back to the currently logged-in user.
        if (!TextUtils.isEmpty(userId)) {
            user = UserStore.loadUser(userId);
        } else {
            user = UserStore.loadLoggedInUser();
        }
        // The name check keeps a mismatched record from losing its token: if userId loads a user
        // named "b" while userName is "a", nothing is saved.
        if (user != null && userName != null && userName.equals(user.getUserName())) {
            // The token is set to an empty string rather than removed, and then the whole user
            // record is written back.
            user.setToken("");
            UserStore.saveUser(user);
        }
    }

}
