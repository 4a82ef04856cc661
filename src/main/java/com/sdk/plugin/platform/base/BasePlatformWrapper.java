/*
 * Shared platform logic between the game and a concrete platform SDK. init2 shows a splash, loads
 * config, builds the pay URL and starts the subclass SDK and the startup services. Login
 * credentials from the subclass go to LoginTask, whose results arrive in onLoginVerify or onError.
 * doPay validates and completes a PayRequest and sends it through PayOrderTask, and onPayOrder
 * hands the resulting order to the subclass's startPay. The session state (user, loginVerify, role
 * and payRequest) is shared across these steps, cleared together by resetState, and every outcome
 * goes to the SIPlatformFinal service as a numeric status with a string map.
 */
package com.sdk.plugin.platform.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.s.core.common.Logger;
import com.s.core.common.ParamMap;
import com.s.core.common.SdkCore;
import com.s.core.common.ToastUtil2;
import com.s.core.locale.Localizer;
import com.s.core.model.AppConfig;
import com.s.core.model.ErrorInfo;
import com.s.core.model.ResultInfo;
import com.sdk.core.plugin.platform.BasePlatform;
import com.sdk.core.plugin.platform.SIPlatformFinal;
import com.s.core.service.ServiceManager;
import com.s.core.startup.StartupManager;
import com.s.core.stats.StatisticsReporter;
import com.s.plugin.platform.entity.LoginVerify;
import com.s.plugin.platform.entity.PayErrors;
import com.s.plugin.platform.entity.PayOrder;
import com.s.plugin.platform.entity.PayRequest;
import com.s.plugin.platform.entity.RoleData;
import com.s.plugin.platform.entity.VerifiedUser;
import com.s.plugin.platform.task.HostTaskCallback;
import com.s.plugin.platform.task.LoginTask;
import com.s.plugin.platform.task.PayOrderTask;
import com.s.plugin.platform.task.PlatformMessages;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 平台接入基类：登录、角色、支付校验与结果回调
 */
public abstract class BasePlatformWrapper extends BasePlatform implements
        SIPlatformFinal, PlatformMessages, HostTaskCallback {
    protected int hoverButtonLocation = 1;
    protected VerifiedUser user;
    protected RoleData role;
    protected PayRequest payRequest;
    protected LoginVerify loginVerify;

    /**
     * Read once at construction. In debug mode, setRoleInfo throws on bad role data instead of
     * showing a toast.
     */
    protected final boolean debugMode;
    /**
     * sdkInitStarted, sdkReady and loginRequested are set by subclasses and onSdkInitSuccess so
     * that a login asked for before the SDK was ready can resume.
     */
    protected boolean sdkInitStarted;
    protected boolean sdkReady;
    protected boolean loginRequested;
    /**
     * Allows one automatic re-login on error code 30000 and is cleared by resetState.
     */
    private boolean retried;

    protected JSONObject config;//appconfig
    protected String payUrl;//payurl

    public BasePlatformWrapper() {
        debugMode = SdkCore.getInstance().isDebug();
    }

    @Override
    public void init2(Activity activityContext) {
        super.init2(activityContext);
        //闪屏

        showSplash();
        config = SdkCore.getInstance().getConfigJson(getActivity());
        // Example: with app id 100, the URL is the server URL followed by 100/pay/ and the
        // platform id.
        payUrl = SdkCore.getInstance().getServerUrl() + getAppConfig().appId + "/pay/" + getPlatformId();

        if (SdkCore.getInstance().isDebug()) {
            ToastUtil2.showToast(getActivity(), "现在正在使用调试模式");
        }
        initSdk();

        reportEvent("init", null);


        StartupManager.getInstance().init(getActivity());
        StartupManager.getInstance().start();
    }

    @Override
    public void setRoleInfo(Map<String, String> info) {
        super.setRoleInfo(info);
        // role is replaced before validation, so even invalid data becomes the cached role used by
        // pay and events.
        role = new RoleData(info);

        // Each failing check overwrites errmsg, so only the last failing check's message is thrown
        // or shown. For example, an empty roleName together with level 0 reports only the level
        // message.
        String errmsg = null;
        if (getUser() == null)
            errmsg = "还未登录成功?";
        if (info == null || role == null)
            errmsg = "角色信息为空";
        if (role.roleId == null || role.roleId.length() <= 0)
            errmsg = "角色信息->角色ID为空";
        if (role.roleName == null || role.roleName.length() <= 0)
            errmsg = "角色信息->角色名为空";
        if (role.level <= 0)
            errmsg = "角色信息->角色等级小于或等于0";
        if (role.vipLevel < 0)
            errmsg = "角色信息->角色VIP等级小于0";
        if (role.serverId == null || role.serverId.length() <= 0)
            errmsg = "角色信息->区服ID为空";
        if (role.serverName == null || role.serverName.length() <= 0)
            errmsg = "角色信息->区服名为空";
        if (0 > role.balance)
            errmsg = "角色信息->用户游戏币余额不能小于0";
        if (info.get("isNewRole") == null)
            errmsg = "角色信息->是否新角色为空";
        else {
            // A value that is not a number counts as neither 0 nor 1.
            int isNewRole = -1;
            try {
                isNewRole = Integer.parseInt(info.get("isNewRole"));
            } catch (NumberFormatException e) {
            }
            if (isNewRole != 0 && 1 != isNewRole)
                errmsg = "角色信息->是否新角色只能传0或1";
        }
        // Debug builds stop here with an exception, so no role event is sent. Otherwise a toast is
        // shown and the role event is still reported.
        if (errmsg != null) {
            if (debugMode)
                throw new RuntimeException(errmsg);
            else ToastUtil2.showToast(getActivity(), errmsg);
        }
        Map<String, String> ext = new HashMap<String, String>();
        if (role != null) {
            ext.put("level", "" + role.level);
            // isnew comes from the parsed role, not from the validated isNewRole value.
            ext.put("isnew", role.isNew ? "1" : "0");

        }
        reportEvent("role", ext);

    }

    @Override
    public void onRoleLevelUpgrade(int newLevel) {
        super.onRoleLevelUpgrade(newLevel);

        // Without a prior setRoleInfo there is no role to update, but the event is still reported.
        if (role != null) {
            role.level = newLevel;
        }

        reportEvent("gamelevelchange", null);
    }

    @Override
    public void onRoleNameUpdate(String newName) {
        super.onRoleNameUpdate(newName);

        if (role != null) {
            role.roleName = newName;
        }

        reportEvent("rolenamechange", null);
    }

    @Override
    public boolean hasPlatformUserCenter() {
        return false;
    }

    /**
     * Drops the loaded config and all session state when the plugin is released.
     */
    @Override
    protected void release() {
        super.release();
        config = null;
        resetState();
    }

    @Override
    public final void setHoverButtonLocation(int location) {
        super.setHoverButtonLocation(location);
        hoverButtonLocation = location;
    }

    /**
     * 初始化平台SDK
     */
    protected abstract void initSdk();

    /**
     * 登录验证
     */
    public final void startLogin(Map<String, String> userInfo) {
        // Results come back through the HostTaskCallback methods of this object.
        new LoginTask(getActivity(), userInfo, this);
    }

    /**
     * Storing user makes getUser non-null, which doPay and setRoleInfo require. The login success
     * is then sent as status 3 with the user's map.
     */
    @Override
    public void onLoginVerify(LoginVerify loginVerify) {
        this.loginVerify = loginVerify;
        this.user = loginVerify.user;
        dispatchCallback(3, user.toMap());
    }

    @Override
    public final void onError(ErrorInfo errorInfo) {
        // The first code 30000 triggers one silent re-login. A second 30000 before resetState
        // shows the message and sends status 4, like any other error.
        switch (errorInfo.code) {
            case 30000:
                if (retried) {
                    ToastUtil2.showToast(getActivity(), errorInfo.message);
                    dispatchCallback(4,
                            errorInfo != null ? errorInfo.toMap() : null);
                } else {
                    // 首次出现该错误时重新登录一次
                    doLogin();
                    retried = true;
                }
                break;
            default:
                dispatchCallback(4, errorInfo != null ? errorInfo
                        .toMap() : null);
                break;
        }
    }

    /**
     * Sends status 12, with a null map when no result is given.
     */
    @Override
    public void onResultInfo(ResultInfo resultInfo) {
        dispatchCallback(12,
                resultInfo != null ? resultInfo.toMap() : null);
    }

    @Override
    public final void onExit() {
        notifyExit();
    }

    /**
     * As in setRoleInfo, the last failing check decides the message. Any failure ends the call
     * with a pay-failure callback before an order is requested.
     */
    @Override
    public final void doPay(Map<String, String> info) {
        super.doPay(info);
        payRequest = new PayRequest(info);

        String errmsg = null;
        if (info == null)
            errmsg = "支付信息为空";
        if (getUser() == null)
            errmsg = "未登录状态不能支付";
        if (0f >= payRequest.price)
            errmsg = "支付信息中productPrice必须大于0";
        if (payRequest.count <= 0)
            errmsg = "支付信息中productCount必须大于0";
        if (payRequest.coinRate <= 0)
            errmsg = "支付信息中coinRate必须大于0";
        if (role == null)
            errmsg = "角色信息为空，未调用setRoleInfo?";
        if (errmsg != null) {
            notifyPayFailure(PayErrors.payFailed(errmsg));
            return;
        }

        // The default product id joins the app id, pay type and total amount with underscores. For
        // example, app id 100, payType 1, price 15 and count 2 give 100_1_ followed by 30 in the
        // price's string form.
        if (payRequest.productId == null || payRequest.productId.length() <= 0)
            payRequest.productId = getAppConfig().appId + "_"
                    + payRequest.payType
                    + "_" + payRequest.price
                    * payRequest.count;
        // With no name given, payType 0 uses the total times coinRate plus the coin name, so price
        // 6, count 1 and rate 10 give 60 (in the price's string form) and then the coin name.
        // Types 1 to 5 use the total plus a month, week, season, year or lifetime card label and
        // set coinName to that label. Type 6 uses a fixed label, and other types keep the empty
        // name.
        if (payRequest.productName == null || payRequest.productName.length() <= 0) {
            switch (payRequest.payType) {
                case 0:
                    payRequest.productName = (payRequest.price
                            * payRequest.count * payRequest.coinRate)
                            + payRequest.coinName;
                    break;
                case 1:
                    payRequest.productName = (payRequest.price * payRequest.count) + "元月卡";
                    payRequest.coinName = "月卡";
                    break;
                case 2:
                    payRequest.productName = (payRequest.price * payRequest.count) + "元周卡";
                    payRequest.coinName = "周卡";
                    break;
                case 3:
                    payRequest.productName = (payRequest.price * payRequest.count) + "元季卡";
                    payRequest.coinName = "季卡";
                    break;
                case 4:
                    payRequest.productName = (payRequest.price * payRequest.count) + "元年卡";
                    payRequest.coinName = "年卡";
                    break;
                case 5:
                    payRequest.productName = (payRequest.price * payRequest.count) + "元终身卡";
                    payRequest.coinName = "终身卡";
                    break;
                case 6:
                    payRequest.productName = "福利";
                    payRequest.coinName = "福利";
                default:
                    break;
            }
        }
        // Built after the name, so it includes any default name filled in above.
        if (payRequest.productDesc == null || payRequest.productDesc.length() <= 0)
            payRequest.productDesc = Localizer.getInstance().getString("buy")
                    + payRequest.productName;

        // The results of this order request come back through onPayOrder or onPayError.
        new PayOrderTask(getActivity(), buildPayParams(), this);
    }

    /**
     * The server id prefers the one in the pay request and falls back to the role's. amount is
     * price times count, so price 6 and count 2 send 12 in the price's string form.
     */
    protected Map<String, String> buildPayParams() {
        ParamMap<String, String> payInfo = new ParamMap<String, String>();
        if (user != null)
            payInfo.put("uid", user.userId);
        if (role != null) {
            String psid = payRequest.serverId;
            if (psid == null || psid.length() <= 0)
                psid = role.serverId;
            payInfo.put("roleid", role.roleId);
            payInfo.put("rolename", role.roleName);
            payInfo.put("level", "" + role.level);
            payInfo.put("psid", psid);
            payInfo.put("psname", role.serverName);
        }
        if (payRequest != null) {
            payInfo.put("amount", "" + payRequest.price * payRequest.count);
            payInfo.put("extinfo", payRequest.extInfo);
            payInfo.put("paytype", "" + payRequest.payType);
        }
        return payInfo.toMap();
    }

    /**
     * An order carrying a notice only shows an alert: startPay is not called and no pay callback
     * is sent here.
     */
    @Override
    public final void onPayOrder(PayOrder payOrder) {
        if (payOrder.hasNotice) {
            ToastUtil2.showAlert(getActivity(), payOrder.notice);
        } else {
            startPay(payOrder);
        }
    }

    @Override
    public void onPayError(ErrorInfo errorInfo) {
        notifyPayFailure(errorInfo);
    }

    protected abstract void startPay(PayOrder payOrder);

    /**
     * State is cleared before status 5 is sent, so a listener reacting to it already sees no user.
     */
    protected final void logout() {
        resetState();
        dispatchCallback(5, null);
    }

    protected final void notifyPaySuccess() {
        dispatchCallback(7, null);
    }

    public final void notifyPayFailure(ErrorInfo errorInfo) {
        dispatchCallback(8,
                errorInfo != null ? errorInfo.toMap() : null);
    }

    protected final void notifyExit() {
        dispatchCallback(9, null);
    }

    /**
     * sdkReady is set before doLogin so that doLogin takes the SDK path instead of calling initSdk
     * again.
     */
    protected final void onSdkInitSuccess() {
        sdkReady = true;
        dispatchCallback(1, null);
        if (loginRequested)
            doLogin();
    }

    /**
     * Does nothing before login. Certification type 1 defers to the subclass hook, and any other
     * type reports result 2 directly.
     */
    @Override
    public void doAntiAddictionQuery() {
        if (loginVerify != null) {
            if (1 == loginVerify.certificationType) {
                onAdultConfirmed();
            } else {
                reportAdultResult(2);
            }
        }
    }

    protected abstract void onAdultConfirmed();

    /**
     * The statistics event is sent only for a logged-in user whose certification type is 1, but
     * status 13 with the result is always sent.
     */
    protected final void reportAdultResult(int result) {
        if (user != null && loginVerify != null
                && 1 == loginVerify.certificationType) {
            Map<String, String> ext = new HashMap<String, String>();
            ext.put("uid", user.userId);
            ext.put("is_adult", "" + result);
            reportEvent("certification", ext);
        }

        Map<String, String> callbackInfo = new HashMap<String, String>();
        callbackInfo.put("result", result + "");
        dispatchCallback(13, callbackInfo);
    }

    /**
     * init2 and the level and name handlers pass a null ext. Role and user fields are added only
     * when present, so events sent before login carry neither.
     */
    private void reportEvent(String label, Map<String, String> ext) {
        ParamMap<String, String> extWrapper = new ParamMap<String, String>(
                ext);
        if (role != null) {
            extWrapper.put("roleid", role.roleId);
            extWrapper.put("rolename", role.roleName);
            extWrapper.put("psid", role.serverId);
            extWrapper.put("psname", role.serverName);
            extWrapper.put("rolelevel", "" + role.level);
        }
        if (user != null) {
            extWrapper.put("uid", user.userId);
            extWrapper.put("puid", user.platformUserId);
        }
        StatisticsReporter.report(getActivity(), label, extWrapper.toMap());
    }

    protected final AppConfig getAppConfig() {
        return SdkCore.getInstance().getAppConfig();
    }

    /**
     * Returns null when nobody is logged in, and doPay and setRoleInfo use that as their login
     * check.
     */
    @Override
    public final Map<String, String> getUser() {
        return user != null ? user.toMap() : null;
    }

    /**
     * retried is cleared too, so a new session again gets one re-login on code 30000.
     */
    protected void resetState() {
        loginVerify = null;
        user = null;
        role = null;
        payRequest = null;
        retried = false;
    }

    // 按动作码把结果回调给 SIPlatformFinal 服务
    private void dispatchCallback(int status, Map<String, String> info) {
        // The status codes come from the callers: 1 from onSdkInitSuccess, 3 from onLoginVerify, 4
        // from onError, 5 from logout, 7 and 8 from pay success and failure, 9 from exit, 12 from
        // onResultInfo and 13 from reportAdultResult.
        ServiceManager.getInstance()
                .getService(SIPlatformFinal.class)
                ._callback(status, info);
    }

    /**
     * A missing asset only logs a warning. Otherwise the image is decoded and the stream closed,
     * and an ImageView stretched over the window is hidden after 2000 ms by a Handler on the
     * calling thread's looper.
     */
    private void showSplash() {
        InputStream is = null;
        try {
            is = getActivity().getAssets().open("SResources/splash.png");
        } catch (IOException e) {
            Logger.warn("未放置闪屏图片");
        }
        if (is != null) {
            Bitmap bm = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
            }
            final ImageView imageView = new ImageView(getActivity());
            imageView.setImageBitmap(bm);
            getActivity().addContentView(imageView, getActivity().getWindow().getAttributes());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    @Override
    public Map<String, String> getExtraParams() {
        return null;
    }
}
