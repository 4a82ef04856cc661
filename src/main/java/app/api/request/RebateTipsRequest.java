/*
 * Sends two items in one call: command 805 for rebate introduction info and command 701 for the
 * rebate tip list. The 805 reply is parsed and stored in ConfigStore's shared instance. The 701
 * reply fills rebateTips and is the only one that flags success.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.config.ConfigStore;
import app.data.PageResult;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import com.brivivia.sdk.common.entity.RebateIntroInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 返利说明信息请求
 */
public class RebateTipsRequest extends ApiRequester {

    public List<String> rebateTips;

    public RebateTipsRequest request() {
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("cmd", 805); // 返利介绍信息
        requestList.add(params);
		// A fresh table is needed because requestList holds the first one by reference, so putting
		// cmd 701 into it would overwrite cmd 805.
		params = new Hashtable<String, Object>();
		params.put("cmd", 701); // 返利提示列表
		requestList.add(params);
        request(new RebateTipsRequestConfig(), requestList);
        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String dataStr, String message) {
        if (cmd == 805 && !TextUtils.isEmpty(dataStr)) {
            // This result is only cached in ConfigStore, and success is never set here, only in
            // the 701 branch.
            ConfigStore.getInstance().setRebateIntroInfo(RebateIntroInfo.fromJson(dataStr));
        } else if (cmd == 701 && !TextUtils.isEmpty(dataStr)) {
            // The tips arrive in paged-list form, and only the list itself is kept, without any
            // paging data.
            PageResult<String> pageResult = PageResult.parse(dataStr, String.class);
            setRebateTips(pageResult.getList());
            setSuccess(true);
        }
        return true;
    }

    public List<String> getRebateTips() {
        return rebateTips;
    }

    public void setRebateTips(List<String> rebateTips) {
        this.rebateTips = rebateTips;
    }

    public static class RebateTipsRequestConfig extends ApiRequest {

        @Override
        public String getBaseUrl() {
            return ApiHost.getBaseUrl();
        }

    }
}
