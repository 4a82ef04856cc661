/*
 * Files a rebate claim for an order with one cmd 704 call, built from the fields of a
 * RebateRecordInfo. Any 704 result counts as success.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import com.brivivia.sdk.common.entity.RebateRecordInfo;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 返利申请接口
 */
public class RebateRequest extends ApiRequester
{

    /**
     * 申请返利
     */
    public RebateRequest submitRebate(String orderId, RebateRecordInfo recordInfo, int optype)
    {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();

        final Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("cmd", 704);
        param.put("orderid", orderId);
        // recordInfo is dereferenced directly, so it must not be null.
        param.put("servername", recordInfo.getServer());
        param.put("role", recordInfo.getRole());
        param.put("rolename", recordInfo.getRoleName());
        param.put("remark", recordInfo.getRemark());
        param.put("optype", optype);
        // stepid is added only when a sub-account is attached and its getAltId value is non-empty.
        // Otherwise the key is absent rather than empty.
        if(recordInfo.getSubAccountInfo() != null && !TextUtils.isEmpty(recordInfo.getSubAccountInfo().getAltId())) {
            param.put("stepid", recordInfo.getSubAccountInfo().getAltId());
        }
        params.add(param);

        request(new Endpoint(), params);

        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String data, String tips)
    {
        // Success depends on the cmd alone; data is not read, even when it is empty.
        if (cmd == 704)
        {
            setSuccess(true);
        }
        return true;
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
