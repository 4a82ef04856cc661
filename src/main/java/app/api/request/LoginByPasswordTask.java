package app.api.request;

import com.brivivia.framework.utils.RSAUtil;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 账号密码登录
 */
public class LoginByPasswordTask extends AbstractUserRequest {

    /**
     * Batches three commands in one call: 102 with the username and RSA-encrypted password, 802
     * for the same username, then 208 with no parameters.
     */
    public LoginByPasswordTask loginWithPassword(String userName, String password) {
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<>();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("cmd", 102);
        params.put("username", userName);
        params.put("password", RSAUtil.getRSAEncrypt(password));
        requestList.add(params);
        Hashtable<String, Object> params1 = new Hashtable<>();
        params1.put("cmd", 802);
        params1.put("username", userName);
        requestList.add(params1);
        Hashtable<String, Object> params3 = new Hashtable<>();
        params3.put("cmd", 208);
        requestList.add(params3);
        request(new Endpoint(), requestList);
        return this;
    }

}
