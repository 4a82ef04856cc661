/*
 * Fetches the push-message list with one cmd 1001 call that sends no other parameters. It stores
 * whatever PushInfo.parseList returns for a non-empty reply and marks the request successful.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import com.brivivia.sdk.common.entity.PushInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 推送消息接口
 */
public class PushListRequest extends ApiRequester
{

    /**
     * 推送列表
     */
    public PushListRequest fetchPushList()
    {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();

        final Hashtable<String, Object> param = new Hashtable<String, Object>();
        // The map carries only the cmd; no username or token is attached.
        param.put("cmd", 1001);
        params.add(param);

        request(new Endpoint(), params);

        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String data, String tips)
    {
        // An empty reply leaves pushInfos null rather than an empty list, and leaves success
        // untouched. Callers must check getPushInfos for null.
        if (cmd == 1001 && !TextUtils.isEmpty(data))
        {
            setPushInfos(PushInfo.parseList(data));
            setSuccess(true);
        }
        return true;
    }

    public List<PushInfo> pushInfos;

    public List<PushInfo> getPushInfos()
    {
        return pushInfos;
    }
    
    public void setPushInfos(List<PushInfo> pushInfos)
    {
        this.pushInfos = pushInfos;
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
