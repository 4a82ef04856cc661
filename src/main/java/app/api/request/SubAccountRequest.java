/*
 * Creates a sub-account from a nickname with one cmd 122 call. It stores the SubAccountInfo parsed
 * from the reply and marks the request successful.
 */
package app.api.request;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import com.brivivia.sdk.common.entity.SubAccountInfo;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 小号接口
 */
public class SubAccountRequest extends ApiRequester
{

    /**
     * 创建小号
     */
    public SubAccountRequest createSubAccount(String nickName)
    {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();

        final Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("cmd", 122);
        // Only the nickname is sent. It must not be null, since Hashtable rejects null values.
        param.put("nickname", nickName);
        params.add(param);

        request(new Endpoint(), params);

        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String data, String tips)
    {
        // There is no empty check here, so SubAccountInfo.parse receives data as given and success
        // is set whatever it returns.
        if (cmd == 122)
        {
            setSubAccountInfo(SubAccountInfo.parse(data));
            setSuccess(true);
        }
        return true;
    }

    public SubAccountInfo subAccountInfo;

    public SubAccountInfo getSubAccountInfo()
    {
        return subAccountInfo;
    }

    public void setSubAccountInfo(SubAccountInfo subAccountInfo)
    {
        this.subAccountInfo = subAccountInfo;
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
