package app.api.request;

import com.brivivia.framework.utils.RSAUtil;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 短信登录
 */
public class LoginBySmsTask extends AbstractUserRequest {

    /**
     * Same three-command batch as password login: 101 with the RSA-encrypted SMS code, then 802
     * using the phone number as username, then 208.
     */
    public LoginBySmsTask loginWithSms(String phone, String smsCode) {
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<>();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("cmd", 101);
        params.put("phone", phone);
        params.put("smscode", RSAUtil.getRSAEncrypt(smsCode));
        requestList.add(params);
        Hashtable<String, Object> params1 = new Hashtable<>();
        params1.put("cmd", 802);
        params1.put("username", phone);
        requestList.add(params1);
        Hashtable<String, Object> params3 = new Hashtable<>();
        params3.put("cmd", 208);
        requestList.add(params3);
        request(new Endpoint(), requestList);
        return this;
    }

}
