/*
 * Reports a player's role with command 10902, sending user, role and server details as one item,
 * and flags success when the matching reply arrives.
 */
package app.api.request;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import java.util.ArrayList;
import java.util.Hashtable;

public class RoleReportRequest extends ApiRequester {

    public RoleReportRequest submitRoleReport(String uid, String userName, String roleId,
    										  String roleName, String serverId, String serverName, String roleLevel) {
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("cmd", 10902);

        // Each value falls back to an empty string because Hashtable rejects nulls, and the keys
        // match those PayOrderRequest sends for the same role data.
        params.put("userid", uid == null ? "" : uid);
        params.put("username", userName == null ? "" : userName);
        params.put("role", roleId == null ? "" : roleId);
        params.put("rolename", roleName == null ? "" : roleName);
        params.put("serverid", serverId == null ? "" : serverId);
        params.put("servername", serverName == null ? "" : serverName);
        params.put("rolelevel", roleLevel == null ? "" : roleLevel);

        requestList.add(params);
        request(new RoleReportRequestConfig(), requestList);
        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String dataStr, String message) {
        // The reply body is not read, and true is returned whatever the command.
        if (cmd == 10902) {
            setSuccess(true);
        }
        return true;
    }

    public static class RoleReportRequestConfig extends ApiRequest {

        @Override
        public String getBaseUrl() {
            return ApiHost.getBaseUrl();
        }

    }
}
