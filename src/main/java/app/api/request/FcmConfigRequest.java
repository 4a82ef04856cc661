/*
 * Queries the FCM settings for one username with cmd 1101 and keeps the parsed FcmConfig.
 * queryFcmConfig sends a one-entry list through the inherited request call and returns itself.
 * handleSuccess then parses non-empty 1101 data with FcmConfig.parse and marks success. Empty data
 * leaves fcmInfo null and success unset.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.data.FcmConfig;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * fcm 相关接口
 */
public class FcmConfigRequest extends ApiRequester
{
    /**
     * 查询fcm信息
     */
    public FcmConfigRequest queryFcmConfig(String username){
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();

        final Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("cmd", 1101);
        // Hashtable rejects null values, so username must be non-null.
        param.put("username", username);
        params.add(param);

        request(new Endpoint(), params);

        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String data, String tips) {
        if (cmd == 1101 && !TextUtils.isEmpty(data)) {
            setFcmInfo(FcmConfig.parse(data));
            setSuccess(true);
        }
        return true;
    }

    public FcmConfig fcmInfo;

    public FcmConfig getFcmInfo()
    {
        return fcmInfo;
    }

    public void setFcmInfo(FcmConfig fcmInfo)
    {
        this.fcmInfo = fcmInfo;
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
