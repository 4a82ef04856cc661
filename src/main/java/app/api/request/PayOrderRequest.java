/*
 * Creates a payment order with command 201 from the user, role, server, coupon and goods details,
 * sending empty strings in place of nulls. A matching non-empty JSON reply fills orderId, payType,
 * payData and isZeroPayment and flags success. The channel order id goes to onChannelOrderId,
 * which is empty here and can be overridden. Callers read the fields through the getters once
 * success is set.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付订单请求
 */
public class PayOrderRequest extends ApiRequester {

    public String orderId;
    public int payType;
    public String payData;
    /**
     * Taken from the reply's zero_payment value, and optInt yields 0 when that key is absent.
     */
    public int isZeroPayment; // 是否为0元支付

    public PayOrderRequest submitPayOrder(String userName, long appId,
            int payType, int target,  int payMoney, String appOrderId, String serverId,
            String roleId, String roleName, String couponCode, String goodsId,
            String altId, String altAppId, String ext, String uid, String sName, String roleLevel) {
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("cmd", 201);

        // Hashtable refuses null values, so each nullable string is swapped for an empty one
        // before it is put.
        params.put("username", userName == null ? "" : userName);
        params.put("appid", appId);
        params.put("target", target);
        params.put("paytype", payType);
        params.put("money", payMoney);
        params.put("apporderid", appOrderId == null ? "" : appOrderId);
        params.put("serverid", serverId == null ? "" : serverId);
        params.put("role", roleId == null ? "" : roleId);
        params.put("rolename", roleName == null ? "" : roleName);
        params.put("ext", ext == null ? "" : ext);

        params.put("coupon", couponCode == null ? "" : couponCode);
        params.put("goodsid", goodsId == null ? "" : goodsId);
        // altid is added only when altId is non-empty, so for an empty or null altId the key is
        // absent rather than sent empty.
        if (!TextUtils.isEmpty(altId)) {
            params.put("altid", altId == null ? "" : altId);
        }
        params.put("altappid", altAppId == null ? "" : altAppId);
        params.put("userid", uid == null ? "" : uid);
        params.put("servername", sName == null ? "" : sName);
        params.put("rolelevel", roleLevel == null ? "" : roleLevel);

        requestList.add(params);
        request(new PayOrderRequestConfig(), requestList);
        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String dataStr, String message) {
        // A reply for another command, or one with no data, leaves every field and the success
        // flag untouched.
        if (cmd == 201 && !TextUtils.isEmpty(dataStr)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(dataStr);
                // optString and optInt fall back to an empty string and 0 for missing keys, so
                // only JSON that fails to parse reaches the catch, which leaves success unset.
                setOrderId(jsonObject.optString("orderid"));
                setPayType(jsonObject.optInt("paytype"));
                onChannelOrderId(jsonObject.optString("channelorderid"));
                setPayData(jsonObject.optString("paydata"));
                setIsZeroPayment(jsonObject.optInt("zero_payment"));
                setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    /**
     * Called with the channelorderid value before payData is stored, and its empty body makes it a
     * hook for subclasses.
     */
    public void onChannelOrderId(String channelOrderId) {

    }

    public String getPayData() {
        return payData;
    }

    public void setPayData(String payData) {
        this.payData = payData;
    }

    public int getIsZeroPayment() {
        return isZeroPayment;
    }

    public void setIsZeroPayment(int isZeroPayment) {
        this.isZeroPayment = isZeroPayment;
    }

    public static class PayOrderRequestConfig extends ApiRequest {

        @Override
        public String getBaseUrl() {
            return ApiHost.getBaseUrl();
        }

    }
}
