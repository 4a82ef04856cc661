/*
 * Looks up one sub-account by its altid with a single cmd 121 request, sent through SubAccountApi,
 * whose base URL comes from ApiHost. When the cmd 121 reply arrives, handleSuccess parses the data
 * into subAccountInfo and marks the task successful, and callers then read getSubAccountInfo.
 */
package app.api.request;

import com.brivivia.sdk.common.entity.SubAccountInfo;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 查询子账号
 */
public class QuerySubAccountTask extends ApiRequester {

    public SubAccountInfo subAccountInfo;

    public QuerySubAccountTask queryByAltId(String altId ) {
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<>();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("cmd", 121);
        params.put("altid", altId );
        requestList.add(params);
        request(new SubAccountApi(), requestList );
        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String dataJsonStr, String message) {
        // Only cmd 121 sets success. A reply for any other cmd leaves the task unsuccessful, yet
        // returning true still reports it as handled.
        if (cmd == 121) {
            setSubAccountInfo(SubAccountInfo.parse(dataJsonStr));
            setSuccess(true);
        }
        return true;
    }

    public SubAccountInfo getSubAccountInfo() {
        return subAccountInfo;
    }

    public void setSubAccountInfo(SubAccountInfo subAccountInfo) {
        this.subAccountInfo = subAccountInfo;
    }

    public static class SubAccountApi extends ApiRequest {
        @Override
        public String getBaseUrl() {
            return ApiHost.getBaseUrl();
        }
    }

}
