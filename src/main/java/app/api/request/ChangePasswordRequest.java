/*
 * Changes a password with one cmd 107 call carrying username, old password and new password. A
 * non-empty reply is parsed into userInfo and sets success.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import com.brivivia.framework.utils.RSAUtil;
import com.brivivia.sdk.common.user.UserInfo;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 修改密码接口
 */
public class ChangePasswordRequest extends ApiRequester
{

    /**
     * 改密
     */
    public ChangePasswordRequest changePassword(String username, String oldPassword, String newPassword)
    {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();

        final Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("cmd", 107);
        param.put("username", username);
        // No token is sent; this call identifies the user by the old password, RSA-encrypted the
        // same way as the new one.
        param.put("password", RSAUtil.getRSAEncrypt(oldPassword));
        param.put("newpassword", RSAUtil.getRSAEncrypt(newPassword));
        params.add(param);

        request(new Endpoint(), params);

        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String data, String tips)
    {
        // Nothing here catches exceptions, so how a bad body is handled depends on
        // UserInfo.fromJson. An empty body leaves userInfo unset.
        if (cmd == 107 && !TextUtils.isEmpty(data))
        {
            this.setUserInfo(UserInfo.fromJson(data));
            setSuccess(true);
        }
        return true;
    }

    public UserInfo userInfo;

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo)
    {
        this.userInfo = userInfo;
    }

    public static class Endpoint extends ApiRequest
    {
        @Override
        public String getBaseUrl()
        {
            return ApiHost.getBaseUrl();
        }
    }

}
