/*
 * Resets a password by phone number and SMS code through one cmd 108 call, and keeps the account
 * data the server returns. changePasswordByPhone builds one parameter table and passes it to the
 * inherited request call with a ChangePasswordByPhoneApi endpoint. It returns itself, so callers
 * can then check isSuccess and read getUserInfo. handleSuccess is the hook that fills userInfo,
 * and it always returns true.
 */
package app.api.request;

import android.text.TextUtils;

import com.brivivia.framework.utils.RSAUtil;
import com.brivivia.sdk.common.user.UserInfo;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 用手机验证码修改密码
 */
public class ChangePasswordByPhoneRequest extends ApiRequester {

    /**
     * Stays null until a cmd 108 reply with non-empty data is parsed. The field is public, so
     * other code can also read or replace it directly.
     */
    public UserInfo userInfo;

    /**
     * Single cmd 108. The password and SMS code are RSA-encrypted before sending, while the phone
     * number goes in plain text.
     */
    public ChangePasswordByPhoneRequest changePasswordByPhone(String phoneNum, String password, String smsCode) {
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<>();
        Hashtable<String, Object> params = new Hashtable<>();
        // This value must match the cmd that handleSuccess checks, or the reply is never parsed.
        params.put("cmd", 108);
        params.put("phone", phoneNum);
        params.put("password", RSAUtil.getRSAEncrypt(password));
        params.put("smscode", RSAUtil.getRSAEncrypt(smsCode));
        requestList.add(params);
        request(new ChangePasswordByPhoneApi(), requestList);
        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String dataJsonStr, String message) {
        // The reply data is parsed as the account's UserInfo. Empty data leaves userInfo null and
        // does not mark success.
        if (cmd == 108 && !TextUtils.isEmpty(dataJsonStr)) {
            setUserInfo(UserInfo.fromJson(dataJsonStr));
            setSuccess(true);
        }
        return true;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Endpoint config passed to request. Only the base URL is overridden, and it comes from
     * ApiHost.
     */
    public static class ChangePasswordByPhoneApi extends ApiRequest {
        @Override
        public String getBaseUrl() {
            return ApiHost.getBaseUrl();
        }
    }

}
