/*
 * Base for requests whose response can carry user info, global config or the platform pay-type
 * list. handleItem routes each result by its cmd and stores what it parses. The nested Endpoint
 * points every subclass at ApiHost's current base URL.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import payment.manager.PayTypeState;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;
import app.util.AppUtils;

import com.brivivia.sdk.common.pay.entity.PayTypeInfo;
import com.brivivia.sdk.common.user.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新用户信息请求抽象类
 */
public abstract class AbstractUserRequest extends ApiRequester
{

    @Override
    public boolean handleItem(int cmd, String data, String tips, JSONObject object)
    {
        // Only the three user-info cmds mark the request successful. Config and pay-type results
        // change shared state without touching success.
        if ((cmd == 101 || cmd == 102 || cmd == 103) && !TextUtils.isEmpty(data))
        {
            setUserInfo(UserInfo.fromJson(data));
            setSuccess(true);
        }
        else if (cmd == 802 && !TextUtils.isEmpty(data))
        {
            AppUtils.applyGlobalConfig(this, data);
        }
        // 平台支付配置
        else if (cmd == 208 && !TextUtils.isEmpty(data))
        {
            PayTypeState.setPayTypeList(PayTypeInfo.parsePayTypes(data));

            try
            {
                // coinstate is read from object, not from data. If the key is missing, the
                // pay-type list set just above is still kept and only the coin state is skipped.
                PayTypeState.setCoinState(object.getInt("coinstate"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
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
