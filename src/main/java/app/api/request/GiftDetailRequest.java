/*
 * Fetches one gift package by id with command 602. On a matching non-empty reply it parses the
 * data into giftInfo and flags success. Callers read the result through getGiftInfo once the
 * request reports success.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import com.brivivia.sdk.common.entity.GiftInfo;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 礼包详情请求
 */
public class GiftDetailRequest extends ApiRequester {

    public GiftInfo giftInfo;

    public GiftDetailRequest queryGiftDetail(String giftId) {
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("cmd", 602);
        // Joining with an empty string turns a null giftId into the text "null", so Hashtable does
        // not reject it.
        params.put("giftid", "" + giftId);
        requestList.add(params);
        request(new GiftDetailRequestConfig(), requestList);
        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String dataStr, String message) {
        // An empty or null payload leaves giftInfo unchanged and success unset.
        if (cmd == 602 && !TextUtils.isEmpty(dataStr)) {
            setGiftInfo(GiftInfo.fromJson(dataStr));
            setSuccess(true);
        }
        return true;
    }

    public GiftInfo getGiftInfo() {
        return giftInfo;
    }

    public void setGiftInfo(GiftInfo giftInfo) {
        this.giftInfo = giftInfo;
    }

    public static class GiftDetailRequestConfig extends ApiRequest {

        @Override
        public String getBaseUrl() {
            return ApiHost.getBaseUrl();
        }

    }
}
