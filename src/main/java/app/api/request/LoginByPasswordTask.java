/*
 * Logs in with a user name and password by sending one batch of three entries to Endpoint: cmd 102
 * with the user name and the encrypted password, cmd 802 with the same user name, and cmd 208 with
 * no arguments.
 */
package app.api.request;

import com.brivivia.framework.utils.RSAUtil;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 账号密码登录
 */
public class LoginByPasswordTask extends AbstractUserRequest {

    /**
     * Hashtable rejects null values, so a null userName or a null encryption result throws
     * NullPointerException before anything is sent.
     */
    public LoginByPasswordTask loginWithPassword(String userName, String password) {
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<>();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("cmd", 102);
        params.put("username", userName);
        params.put("password", RSAUtil.getRSAEncrypt(password));
        requestList.add(params);
        Hashtable<String, Object> configParams = new Hashtable<>();
        configParams.put("cmd", 802);
        configParams.put("username", userName);
        requestList.add(configParams);
        Hashtable<String, Object> payTypeParams = new Hashtable<>();
        payTypeParams.put("cmd", 208);
        requestList.add(payTypeParams);
        request(new Endpoint(), requestList);
        return this;
    }

}
