/*
 * Looks up a user's real-name record with one cmd 112 call. It copies state, name and idcard from
 * the reply into fields and marks success when the body parses.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import com.brivivia.framework.utils.RSAUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证接口
 */
public class RealNameQueryRequest extends ApiRequester
{

    /**
     * 查询实名
     */
    public RealNameQueryRequest queryRealName(String username, String token)
    {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();

        final Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("cmd", 112);
        param.put("username", username);
        param.put("token", RSAUtil.getRSAEncrypt(token));
        params.add(param);

        request(new Endpoint(), params);

        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String data, String tips)
    {
        // Empty data skips parsing and returns true with the fields at their defaults.
        if (cmd == 112 && !TextUtils.isEmpty(data))
        {
            try
            {
                final JSONObject json = new JSONObject(data);
                // optInt gives 0 and optString an empty string for missing keys. An absent record
                // therefore reads as state 0 with a blank name and idcard.
                setState(json.optInt("state"));
                setName(json.optString("name"));
                setIdcard(json.optString("idcard"));
                setSuccess(true);
            }
            catch (JSONException e)
            {
                // A malformed body is only printed. success is not set, and true is still
                // returned.
                e.printStackTrace();
            }
        }
        return true;
    }

    public int state;
    public String name;
    public String idcard;

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getIdcard()
    {
        return idcard;
    }

    public void setIdcard(String idcard)
    {
        this.idcard = idcard;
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
