/*
 * Fetches several money figures for a user in one batched call. Four command maps go out together,
 * for cmds 301, 205, 206 and 105. handleSuccess fills one field per cmd from the matching reply.
 * Each successful parse sets success, while a malformed JSON body for any of them clears success
 * and returns false. Callers then read totalCoupons, firstPay, needMoney and coin through the
 * getters.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import com.brivivia.framework.utils.RSAUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏币余额接口
 */
public class BalanceRequest extends ApiRequester
{

    /**
     * 查余额
     */
    public BalanceRequest queryBalance(String username, String token, String money)
    {
        // Maps are added in the order 301, 205, 206, 105. Each carries username and an
        // RSA-encrypted token, and only 301 and 206 also send money.
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();

        final Hashtable<String, Object> couponParams = new Hashtable<String, Object>();
        couponParams.put("cmd", 301);
        couponParams.put("username", username);
        couponParams.put("token", RSAUtil.getRSAEncrypt(token));
        couponParams.put("money", money);
        params.add(couponParams);

        final Hashtable<String, Object> firstPayParams = new Hashtable<String, Object>();
        firstPayParams.put("cmd", 205);
        firstPayParams.put("username", username);
        firstPayParams.put("token", RSAUtil.getRSAEncrypt(token));
        params.add(firstPayParams);

        final Hashtable<String, Object> needMoneyParams = new Hashtable<String, Object>();
        needMoneyParams.put("cmd", 206);
        needMoneyParams.put("username", username);
        needMoneyParams.put("token", RSAUtil.getRSAEncrypt(token));
        needMoneyParams.put("money", money);
        params.add(needMoneyParams);

        final Hashtable<String, Object> coinParams = new Hashtable<String, Object>();
        coinParams.put("cmd", 105);
        coinParams.put("username", username);
        coinParams.put("token", RSAUtil.getRSAEncrypt(token));
        params.add(coinParams);

        // Endpoint reads ApiHost.host each time its base URL is asked for, so a host switch
        // applies to later requests. Returning this lets callers chain.
        request(new Endpoint(), params);

        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String data, String tips)
    {
        // A cmd with empty data, or one not listed here, falls through to return true without
        // changing success or any field.
        if (cmd == 301 && !TextUtils.isEmpty(data))
        {
            try
            {
                final JSONObject json = new JSONObject(data);
                // optInt gives 0 when total is missing or not numeric, so a total of 0 can also
                // mean the key was absent. The same holds for state and money below.
                setTotalCoupons(json.optInt("total"));
                setSuccess(true);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                setSuccess(false);
                return false;
            }
        }
        else if (cmd == 205 && !TextUtils.isEmpty(data))
        {
            try
            {
                final JSONObject json = new JSONObject(data);
                setFirstPay(json.optInt("state"));
                setSuccess(true);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                setSuccess(false);
                return false;
            }
        }
        else if (cmd == 206 && !TextUtils.isEmpty(data))
        {
            try
            {
                final JSONObject json = new JSONObject(data);
                setNeedMoney(json.optInt("money"));
                setSuccess(true);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                setSuccess(false);
                return false;
            }
        }
        else if (cmd == 105 && !TextUtils.isEmpty(data))
        {
            try
            {
                final JSONObject json = new JSONObject(data);
                // coin is read as a double and narrowed to float. A missing key gives NaN from
                // optDouble, and that NaN is stored as is.
                setCoin((float) json.optDouble("coin"));
                setSuccess(true);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                setSuccess(false);
                return false;
            }
        }
        return true;
    }

    /**
     * These fields start at 0 and keep their previous value when their cmd returns empty data.
     */
    public int totalCoupons;
    public int firstPay;
    public int needMoney;
    public float coin;

    public int getTotalCoupons()
    {
        return totalCoupons;
    }

    public void setTotalCoupons(int totalCoupons)
    {
        this.totalCoupons = totalCoupons;
    }

    public int getFirstPay()
    {
        return firstPay;
    }

    public void setFirstPay(int firstPay)
    {
        this.firstPay = firstPay;
    }

    public int getNeedMoney()
    {
        return needMoney;
    }

    public void setNeedMoney(int needMoney)
    {
        this.needMoney = needMoney;
    }

    public float getCoin()
    {
        return coin;
    }

    public void setCoin(float coin)
    {
        this.coin = coin;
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
