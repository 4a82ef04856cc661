/*
 * Holds the host that every request Endpoint builds its base URL from. The host is chosen once at
 * class load from the stored host type and can be switched at runtime through setHostType.
 */
package app.api;

import app.util.AccountManager;

import com.brivivia.framework.utils.ToastUtil;

public class ApiHost {

    public static String host = "api.service.example";

    static {
        // A negative stored type falls back to type 0. Either branch goes through setHostType, so
        // the chosen type is written back to AccountManager.
        int index = AccountManager.getInstance().getServerHostType();
        if(index >= 0){
            setHostType(index);
        }else {
            setHostType(0);
        }
    }

    /**
     * Types 1 and 2 also show a toast naming the environment. Any other value leaves host as it
     * was, but the value is still stored.
     */
    static public void setHostType(int index) {
        switch (index) {
            case 0:
                host = "api.service.example";
                break;
            case 1:
                host = "t.api.service.example";

                ToastUtil.show("当前使用线上测试环境");
                break;
            case 2:
                host = "192.168.0.253:7701";

                ToastUtil.show("当前使用本地测试环境");
                break;
        }

        AccountManager.getInstance().setServerHostType(index);
    }

    static public String getBaseUrl() {
        return "http://" + host + "/";
    }
}
