/*
 * Logs in with a phone number and SMS code by sending one batch to Endpoint: cmd 101 with the
 * phone and encrypted code, then cmd 802 and cmd 208.
 */
package app.api.request;

import com.brivivia.framework.utils.RSAUtil;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 短信登录
 */
public class LoginBySmsTask extends AbstractUserRequest {

    /**
     * The phone is reused as the username of the cmd 802 entry. A null phone or code makes
     * Hashtable.put throw before the request is sent.
     */
    public LoginBySmsTask loginWithSms(String phone, String smsCode) {
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<>();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("cmd", 101);
        params.put("phone", phone);
        params.put("smscode", RSAUtil.getRSAEncrypt(smsCode));
        requestList.add(params);
        Hashtable<String, Object> configParams = new Hashtable<>();
        configParams.put("cmd", 802);
        configParams.put("username", phone);
        requestList.add(configParams);
        Hashtable<String, Object> payTypeParams = new Hashtable<>();
        payTypeParams.put("cmd", 208);
        requestList.add(payTypeParams);
        request(new Endpoint(), requestList);
        return this;
    }

}
