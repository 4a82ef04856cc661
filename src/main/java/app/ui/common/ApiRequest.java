/*
 * Builds the query string for a signed request. A fixed set of device, app and session parameters
 * is merged with the caller's request items. Those items are serialized to a JSON array under
 * "params", and an MD5 sign over app key, app id, channel id and that JSON is appended.
 * getRequestUrl joins getBaseUrl with that query, so setRequestList must be called before the URL
 * is read. Headers, settings and the POST body are all null here, which leaves the query string as
 * the only payload.
 */
package app.ui.common;

import app.config.SdkContext;
import app.floatview.OaidHelper;
import app.user.UserSession;
import app.util.AppUtils;
import app.util.DeviceInfo;

import android.os.Build;
import android.text.TextUtils;

import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.http.RequestPackage;
import com.brivivia.framework.utils.MD5Util;
import com.brivivia.framework.utils.NetWorkUtil;
import com.brivivia.framework.utils.RSAUtil;
import com.brivivia.framework.utils.UrlEncodeUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络请求包
 *
 */
public abstract class ApiRequest implements RequestPackage {

    /**
     * URL参数请求列表
     */
    public ArrayList<Hashtable<String, Object>> requestList;

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public String getGetRequestParams() {
        // A fresh map is built on every call, and its insertion order is the order in which the
        // keys appear in the URL.
        final LinkedHashMap<String, Object> commonParams = buildCommonParams();
        String paramsJsonStr = "";
        if (requestList != null) {
            int count = requestList.size();
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < count; i++) {
                    Hashtable<String, Object> item = requestList.get(i);
                    JSONObject itemJson = new JSONObject();
                    for (String key : item.keySet()) {
                        // A request item key that matches a common parameter removes that
                        // parameter from the top-level query, so the value travels only inside the
                        // params JSON. For example, an item holding "userid" drops the top-level
                        // userid.
                        commonParams.remove(key);
                        itemJson.put(key, item.get(key));
                    }
                    jsonArray.put(itemJson);
                }
                paramsJsonStr = jsonArray.toString();
            } catch (Exception e) {
                // If building the JSON fails before toString runs, paramsJsonStr stays "", and
                // that empty value is still encoded into params and signed.
                e.printStackTrace();
            }
            // This is only added when requestList is non-null. With a null list no params key is
            // sent, and the sign covers only the key, id and channel.
            commonParams.put("params", UrlEncodeUtil.encode(paramsJsonStr));
        }
        // The sign is computed over the unencoded JSON, not the URL-encoded value placed in
        // params, and any change to the concatenation order changes the sign.
        final String sign = MD5Util.getMd5(SdkContext.getAppKey() + SdkContext.getAppId() + DeviceInfo.getChannelId() + paramsJsonStr);
        commonParams.put("sign", UrlEncodeUtil.encode(sign));
        String paramUrl = buildQueryString(true, commonParams);
        LogUtil.d("request", getBaseUrl() + paramUrl);
        return paramUrl;
    }

    /**
     * Joins params as key=value pairs in map order and does no encoding of its own, so callers
     * encode values first. isAddPreSign picks a leading "?" for a new query or "&" for appending
     * to an existing one; for example, {a=1, b=2} gives "?a=1&b=2" or "&a=1&b=2". A null or empty
     * map gives "".
     */
    public static String buildQueryString(boolean isAddPreSign, LinkedHashMap<String, Object> params) {
        String paramUrl = "";
        if (params != null && params.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(isAddPreSign ? "?" : "&");
            for (String key : params.keySet()) {
                sb.append(key).append("=").append(params.get(key)).append("&");
            }
            // Drops the trailing "&" left by the last pair; the map is known to be non-empty here,
            // so at least one pair was written.
            sb.deleteCharAt(sb.length() - 1);
            paramUrl = sb.toString();
        }
        return paramUrl;
    }

    /**
     * 获取公共参数
     *
     * @return 公共参数
     */
    public static LinkedHashMap<String, Object> buildCommonParams() {
        final LinkedHashMap<String, Object> commonParam = new LinkedHashMap<>();
        commonParam.put("platform", 1);
        commonParam.put("appid", SdkContext.getAppId());
        commonParam.put("imei", DeviceInfo.getDeviceSn());
        commonParam.put("imei2", DeviceInfo.getImei());
        commonParam.put("androidid", UrlEncodeUtil.encode(AppUtils.getAndroidId()));
        commonParam.put("model", DeviceInfo.getDeviceModel());
        commonParam.put("nettype", NetWorkUtil.getNetworkType());
        commonParam.put("sdkversioncode", String.valueOf(215));
        commonParam.put("sdkversionname", "2.1.5");
        commonParam.put("appversioncode", String.valueOf(DeviceInfo.getVersionCode()));
        commonParam.put("appversionname", DeviceInfo.getVersionName());
        commonParam.put("channelid", String.valueOf(DeviceInfo.getChannelId()));
        commonParam.put("sdktype", 0);
        commonParam.put("sdkid", 10000);
        commonParam.put("oaid", OaidHelper.getInstance().getOaid());
        commonParam.put("vaid", OaidHelper.getInstance().getVaid());
        commonParam.put("aaid", OaidHelper.getInstance().getAaid());
        commonParam.put("osversion", Build.VERSION.SDK_INT);
        commonParam.put("toutiaooaid", DeviceInfo.getToutiaoOaid());
        // Session fields are added only when non-empty, so with no session values none of userid,
        // username, token, userchannelid or altid is sent.
        if (!TextUtils.isEmpty(UserSession.getUserId())) {
            commonParam.put("userid", UserSession.getUserId());
        }
        if (!TextUtils.isEmpty(UserSession.getUserName())) {
            commonParam.put("username", UserSession.getUserName());
        }
        if (!TextUtils.isEmpty(UserSession.getUserToken())) {
            // The token is RSA-encrypted and then URL-encoded before it enters the query.
            commonParam.put("token", UrlEncodeUtil.encode(RSAUtil.getRSAEncrypt(UserSession.getUserToken())));
        }
        if (!TextUtils.isEmpty(UserSession.getUserPhone())) {
            // The userchannelid key carries the value returned by getUserPhone.
            commonParam.put("userchannelid", UserSession.getUserPhone());
        }
        if (!TextUtils.isEmpty(UserSession.getSubAccountId())) {
            commonParam.put("altid", UserSession.getSubAccountId());
        }
        if (!TextUtils.isEmpty(DeviceInfo.getBrandType())) {
            commonParam.put("brandtype", DeviceInfo.getBrandType());
        }
        return commonParam;
    }

    /**
     * Must be called before getRequestUrl or getGetRequestParams; ApiRequester.request calls it
     * just before executing.
     */
    public void setRequestList(ArrayList<Hashtable<String, Object>> requestList) {
        this.requestList = requestList;
    }

    @Override
    public Hashtable<String, String> getRequestHeaders() {
        return null;
    }

    @Override
    public Hashtable<String, String> getSettings() {
        return null;
    }

    @Override
    public RequestBody getPostRequestBody() {
        return null;
    }

    @Override
    public String getRequestUrl() {
        // Recomputes the whole query, sign included, on every call.
        return getBaseUrl() + getGetRequestParams();
    }

    @Override
    public int getConnTimeOut() {
        return 60;
    }

    @Override
    public int getDataTimeOut() {
        return 60;
    }
}
