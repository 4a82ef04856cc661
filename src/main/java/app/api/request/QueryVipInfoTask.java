/*
 * Fetches VIP info with a single cmd 803 request through VipApi, which takes its base URL from
 * ApiHost. A non-empty reply is parsed into vipInfo and marks the task successful.
 */
package app.api.request;

import android.text.TextUtils;

import com.brivivia.sdk.common.entity.VipInfo;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 获取Vip信息
 */
public class QueryVipInfoTask extends ApiRequester {

    public VipInfo vipInfo;

    public QueryVipInfoTask queryVip() {
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<>();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("cmd", 803);
        requestList.add(params);
        request(new VipApi(), requestList );
        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String dataJsonStr, String message) {
        // An empty or null reply, or any other cmd, leaves vipInfo unset and success false, while
        // true is still returned.
        if (cmd == 803 && !TextUtils.isEmpty(dataJsonStr)) {
            setVipInfo(VipInfo.parse(dataJsonStr));
            setSuccess(true);
        }
        return true;
    }

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(VipInfo vipInfo) {
        this.vipInfo = vipInfo;
    }

    public static class VipApi extends ApiRequest {
        @Override
        public String getBaseUrl() {
            return ApiHost.getBaseUrl();
        }
    }

}
