/*
 * Submits a name and ID number with cmd 113 and, in the same batch, asks for user info with cmd
 * 117. The 113 reply sets state, a tip and the message. The 117 reply replaces the session's
 * current user and broadcasts an intent so listeners can refresh.
 */
package app.api.request;

import android.content.Intent;
import android.text.TextUtils;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;
import app.user.UserSession;

import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.RSAUtil;
import com.brivivia.sdk.common.user.UserInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 实名认证接口
 */
public class RealNameRequest extends ApiRequester
{

    /**
     * 提交实名
     */
    public RealNameRequest submitRealName(String username, String token, String name, String idCard)
    {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();

        final Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("cmd", 113);
        param.put("username", username);
        param.put("token", RSAUtil.getRSAEncrypt(token));
        param.put("name", name);
        param.put("idcard", idCard);
        params.add(param);

        // This cmd 117 map carries only the cmd, with no username or token, unlike the 117 map in
        // OrderQueryRequest.
        final Hashtable<String, Object> userInfoParams = new Hashtable<String, Object>();
        userInfoParams.put("cmd", 117);
        params.add(userInfoParams);

        request(new Endpoint(), params);

        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String data, String tips)
    {
        // This branch has no empty check. An empty data string makes the JSONObject constructor
        // throw, and the catch below drops the exception, so success stays unset.
        if (cmd == 113)
        {
            try
            {
                JSONObject json = new JSONObject(data);
                setState(json.optInt("state"));
                // The tips field holds the tip key from data, while message holds the server's
                // separate tips argument.
                setTips(json.optString("tip"));
                setMessage(tips);
                setSuccess(true);
            }
            catch (Exception ignored)
            {
            }
        }
        else if (cmd == 117 && !TextUtils.isEmpty(data))
        {
            try
            {
                UserInfo currentUser = UserInfo.fromJson(data);
                // A null parse result leaves the session user unchanged and sends no broadcast.
                // This branch never sets success.
                if (currentUser != null)
                {
                    UserSession.setCurrentUser(currentUser);
                    // The broadcast is sent only after UserSession has been given the new user.
                    BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.USER_INFO_CHANGED"));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return true;
    }

    public int state;
    public String tips;

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public String getTips()
    {
        return tips;
    }

    public void setTips(String tips)
    {
        this.tips = tips;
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
