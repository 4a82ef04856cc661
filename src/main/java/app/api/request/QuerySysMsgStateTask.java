/*
 * Asks for system message state since a given time with one cmd 502 request through
 * SysMsgStateApi. handleSuccess parses a non-empty reply into sysMsgState and marks success, and
 * callers read it back through getSysMsgState.
 */
package app.api.request;

import android.text.TextUtils;

import com.brivivia.sdk.common.entity.SysMsgStateInfo;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import java.util.ArrayList;
import java.util.Hashtable;

public class QuerySysMsgStateTask extends ApiRequester {

    public SysMsgStateInfo sysMsgState;

    /**
     * sTime is sent as a long under the key stime.
     */
    public QuerySysMsgStateTask queryStateSince(long sTime) {
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<>();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("cmd", 502);
        params.put("stime", sTime);
        requestList.add(params);
        request(new SysMsgStateApi(), requestList);
        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String dataJsonStr, String message) {
        // Null or empty data leaves sysMsgState null and success unset, so callers see an empty
        // reply as unsuccessful even though true is returned.
        if (cmd == 502 && !TextUtils.isEmpty(dataJsonStr)) {
            setSysMsgState(SysMsgStateInfo.parse(dataJsonStr));
            setSuccess(true);
        }
        return true;
    }

    public SysMsgStateInfo getSysMsgState() {
        return sysMsgState;
    }

    public void setSysMsgState(SysMsgStateInfo sysMsgState) {
        this.sysMsgState = sysMsgState;
    }

    public static class SysMsgStateApi extends ApiRequest {
        @Override
        public String getBaseUrl() {
            return ApiHost.getBaseUrl();
        }
    }
}
