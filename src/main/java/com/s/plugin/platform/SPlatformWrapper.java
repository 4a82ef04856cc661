/*
 * Adapts the shared platform wrapper to one platform SDK. For login, it asks the SDK for
 * credentials and hands the user id and token to startLogin for server verification. For payment,
 * it turns the server order and the cached role data into the SDK's pay info and routes the SDK's
 * result to the pay callbacks. Role reports and exit pass the cached role to the SDK, and each
 * activity lifecycle event is forwarded after the base handling.
 */
package com.s.plugin.platform;

import android.content.Intent;

import com.brivivia.sdk.api.BTGoSDK;
import com.brivivia.sdk.api.OnLoginListener;
import com.brivivia.sdk.api.OnPayListener;
import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.api.RoleInfo;
import com.sdk.plugin.platform.base.BasePlatformWrapper;
import com.s.plugin.platform.entity.PayErrors;
import com.s.plugin.platform.entity.PayOrder;

import java.util.HashMap;
import java.util.Map;

public final class SPlatformWrapper extends BasePlatformWrapper {

    @Override
    public String getPlatformId() {
        return "fuligou";
    }

    @Override
    public String getPlatformSDKVersion() {
        return "2.1.5";
    }

    /**
     * Makes no SDK call, because the SDK itself is initialised in SPlatformApplication.onCreate.
     * It marks init as started once and reports success at once, which also resumes a pending
     * login.
     */
    @Override
    protected void initSdk() {
        if (!sdkInitStarted) {
            sdkInitStarted = true;
            onSdkInitSuccess();
        }
    }

    /**
     * The flag is set before the readiness check. When the SDK is not ready, initSdk leads to
     * onSdkInitSuccess, which sets sdkReady and, seeing loginRequested, calls doLogin again so
     * that the second pass reaches the SDK login.
     */
    @Override
    public void doLogin() {
        super.doLogin();
        loginRequested = true;
        if (!sdkReady) {
            initSdk();
            return;
        }
        BTGoSDK.login(getActivity(), new OnLoginListener() {

            @Override
            public void onLoginSuccess(String userId, String token) {
                BTGoSDK.showFloatView(getActivity()); //开启悬浮球
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", userId);
                map.put("token", token);
                startLogin(map);
            }

        });

    }

    @Override
    public void doAccountSwitch() {
        // logout clears the session and sends the logout callback before a fresh login starts.
        super.doAccountSwitch();
        logout();
        doLogin();
    }

    @Override
    protected void startPay(PayOrder order) {
        PayInfo payInfo = new PayInfo();
        // The price goes through its string form to a double, and the money is sent in hundredths,
        // so a price of 6 becomes 600.
        double payMoney = Double.parseDouble("" + payRequest.price);
        payInfo.setMoney((int) Math.round(payMoney * 100));
        payInfo.setBuyNum(1); //设置购买道具个数
        payInfo.setOrderId(order.orderId);
        payInfo.setRoleId(role.roleId); //设置用户角色id
        payInfo.setRoleName(role.roleName); //设置游戏角色名称
        payInfo.setRoleLevel("" + role.level);   //设置角色等级
        payInfo.setServerId(role.serverId);   //设置区服id
        payInfo.setServerName(role.serverName);  //设置区服名称
        payInfo.setExt(order.orderId);  //附带的扩展字段

        BTGoSDK.pay(getActivity(), payInfo, new OnPayListener() {

            @Override
            public void onPaySuccess(String message) {
                notifyPaySuccess();
            }

            @Override
            public void onPayFailed(String msg) {
                notifyPayFailure(PayErrors.payFailed(msg));
            }

            @Override
            public void onPayCancel() {
                notifyPayFailure(PayErrors.payCancelled());
            }

        });
    }


    @Override
    public void doExit() {
        super.doExit();
        // Missing role fields are sent as empty strings, and a level of 0 also becomes an empty
        // string.
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(role.roleId == null ? "" : role.roleId);//角色id
        roleInfo.setRoleName(role.roleName == null ? "" : role.roleName);//角色名称
        roleInfo.setRoleLevel(role.level == 0 ? "" : role.level + "");//角色等级
        roleInfo.setServerId(role.serverId == null ? "" : role.serverId + "");//设置区服id
        roleInfo.setServerName(role.serverName == null ? "" : role.serverName + "");//设置区服名称

        BTGoSDK.exitSdk(getActivity(), roleInfo);
    }

    /**
     * Always sends result 2. The base anti-addiction query calls this only when the verified
     * certification type is 1.
     */
    @Override
    protected void onAdultConfirmed() {
        reportAdultResult(2);
    }

    /**
     * The base call validates info and rebuilds role first, so the fields copied to the SDK come
     * from the new data.
     */
    @Override
    public void setRoleInfo(Map<String, String> info) {
        super.setRoleInfo(info);
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(this.role.roleId);
        roleInfo.setRoleName(this.role.roleName);
        roleInfo.setRoleLevel(this.role.level + "");
        roleInfo.setServerId(this.role.serverId);
        roleInfo.setServerName(this.role.serverName);
        BTGoSDK.reportRoleInfo(roleInfo);  //上报角色信息
    }

    /**
     * Each lifecycle hook from here down runs the base handling first and then passes the same
     * event and the current activity to the SDK.
     */
    @Override
    protected void onStart() {
        super.onStart();
        BTGoSDK.onStart(getActivity());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BTGoSDK.onRestart(getActivity());
    }

    @Override
    protected void onResume() {
        super.onResume();
        BTGoSDK.onResume(getActivity());
    }


    @Override
    protected void onPause() {
        super.onPause();
        BTGoSDK.onPause(getActivity());
    }


    @Override
    protected void onStop() {
        super.onStop();
        BTGoSDK.onStop(getActivity());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        BTGoSDK.onDestroy(getActivity());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BTGoSDK.onActivityResult(getActivity(), requestCode, resultCode, data);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BTGoSDK.onNewIntent(getActivity(), intent);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BTGoSDK.onBackPressed(getActivity());
    }
}
