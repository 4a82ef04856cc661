/*
 * Checks an order's status and refreshes the user in one batch. Cmd 202 asks by order id alone,
 * and cmd 117 sends username and an encrypted token. The 202 reply fills state, money and the time
 * string and may attach a download tip, while the 117 reply is parsed into userInfo. A malformed
 * body for either cmd clears success and returns false.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import com.brivivia.framework.utils.RSAUtil;
import com.brivivia.sdk.common.entity.DownloadAppTipInfo;
import com.brivivia.sdk.common.user.UserInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单状态查询接口
 */
public class OrderQueryRequest extends ApiRequester
{

    /**
     * 查询订单状态
     */
    public OrderQueryRequest queryOrder(String orderid, String username, String token)
    {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();

        // The order lookup carries only orderid, with no user credentials.
        final Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("cmd", 202);
        param.put("orderid", orderid);
        params.add(param);

        final Hashtable<String, Object> userInfoParams = new Hashtable<String, Object>();
        userInfoParams.put("cmd", 117);
        userInfoParams.put("username", username);
        userInfoParams.put("token", RSAUtil.getRSAEncrypt(token));
        params.add(userInfoParams);

        request(new Endpoint(), params);

        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String data, String tips)
    {
        if (cmd == 202 && !TextUtils.isEmpty(data))
        {
            try
            {
                final JSONObject json = new JSONObject(data);
                setState(json.optInt("state"));
                setMoney(json.optInt("money"));
                setTimeString(json.optString("timestring"));

                // The inner try keeps a bad tip payload from failing the order result. Any
                // exception is printed, and the state, money and time already set are kept.
                try
                {
                    // The tip is parsed only when download_btgobox equals 1. A value of 0 or a
                    // missing key leaves downloadAppTipInfo as it was, which is null on a fresh
                    // instance.
                    if (json.optInt("download_btgobox") == 1)
                    {
                        setDownloadAppTipInfo(DownloadAppTipInfo.fromJson(json.optString("download_btgobox_tips")));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // message takes the server's tips argument, not a value from data.
                setMessage(tips);
                setSuccess(true);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                setSuccess(false);
                return false;
            }
        }
        else if (cmd == 117 && !TextUtils.isEmpty(data))
        {
            // This catches any Exception, not just JSONException, so a failure inside
            // UserInfo.fromJson also clears success and returns false.
            try
            {
                this.setUserInfo(UserInfo.fromJson(data));
                setSuccess(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                setSuccess(false);
                return false;
            }
        }
        return true;
    }

    /**
     * Fields keep their defaults (0 or null) until the matching cmd returns non-empty data.
     */
    public int state;
    public int money;
    public String timeString;
    public UserInfo userInfo;
    public DownloadAppTipInfo downloadAppTipInfo;

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public int getMoney()
    {
        return money;
    }

    public void setMoney(int money)
    {
        this.money = money;
    }

    public String getTimeString()
    {
        return timeString;
    }

    public void setTimeString(String timeString)
    {
        this.timeString = timeString;
    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo)
    {
        this.userInfo = userInfo;
    }

    public DownloadAppTipInfo getDownloadAppTipInfo()
    {
        return downloadAppTipInfo;
    }

    public void setDownloadAppTipInfo(DownloadAppTipInfo downloadAppTipInfo)
    {
        this.downloadAppTipInfo = downloadAppTipInfo;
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
