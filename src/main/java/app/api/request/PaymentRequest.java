/*
 * Submits a payment as a single cmd 203 call and reads back the coin amount and order id from the
 * reply. Optional game-side strings are replaced with empty strings before sending.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import com.brivivia.framework.utils.RSAUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 支付接口
 */
public class PaymentRequest extends ApiRequester
{

    /**
     * 提交支付
     */
    public PaymentRequest submitPayment(String username, String token, long appId, int target, int coin, String order, String serverId,
                                        String roleId, String roleName, String coupons, String ext, String userid, String servername, String rolelevel)
    {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();

        // Only the token is encrypted; appid, target and coin go in as numbers.
        final Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("cmd", 203);
        param.put("username", username);
        param.put("token", RSAUtil.getRSAEncrypt(token));
        param.put("appid", appId);
        param.put("target", target);
        param.put("coin", coin);
        // Hashtable rejects null values with a NullPointerException, so each optional string is
        // swapped for an empty one. For example, a null order is sent as an empty apporderid.
        param.put("apporderid", order == null ? "" : order);
        param.put("serverid", serverId == null ? "" : serverId);
        param.put("role", roleId == null ? "" : roleId);
        param.put("rolename", roleName == null ? "" : roleName);
        param.put("coupon", coupons == null ? "" : coupons);
        param.put("ext", ext == null ? "" : ext);
        param.put("userid", userid == null ? "" : userid);
        param.put("servername", servername == null ? "" : servername);
        param.put("rolelevel", rolelevel == null ? "" : rolelevel);
        params.add(param);

        request(new Endpoint(), params);

        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String data, String tips)
    {
        // Any exception while parsing is printed and dropped. success stays unset, coin and
        // orderId keep their old values, and the method still returns true.
        if (cmd == 203 && !TextUtils.isEmpty(data))
        {
            try
            {
                final JSONObject json = new JSONObject(data);
                setCoin(json.optInt("coin"));
                setOrderId(json.optString("orderid"));
                setSuccess(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * coin comes from optInt, so a missing value reads as 0. orderId comes from optString, so a
     * missing id reads as an empty string.
     */
    public int coin;
    public String orderId;

    public int getCoin()
    {
        return coin;
    }

    public void setCoin(int coin)
    {
        this.coin = coin;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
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
