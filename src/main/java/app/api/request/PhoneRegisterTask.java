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
 * 手机注册
 */
public class PhoneRegisterTask extends ApiRequester {

    public UserInfo userInfo;

    /**
     * Single cmd 108. The password and SMS code are RSA-encrypted before sending, while the phone
     * number goes in plain text.
     */
    public PhoneRegisterTask registerByPhone(String phoneNum, String password, String randomCode) {
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<>();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("cmd", 108);
        params.put("phone", phoneNum);
        params.put("password", RSAUtil.getRSAEncrypt(password));
        params.put("smscode", RSAUtil.getRSAEncrypt(randomCode));
        requestList.add(params);
        request(new PhoneRegisterApi(), requestList);
        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String dataJsonStr, String message) {
        // The reply data is parsed as the new user's UserInfo. Empty data leaves userInfo null and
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

    public static class PhoneRegisterApi extends ApiRequest {
        @Override
        public String getBaseUrl() {
            return ApiHost.getBaseUrl();
        }
    }

}
