/*
 * Pays through a separately installed WeChat plugin app. start reads the plugin package, download
 * URL and version code from the order's JSON pay data. If that version is installed, it launches
 * the plugin's PayActivity; otherwise it downloads and installs the plugin and reports an unknown
 * result. The plugin's outcome arrives as a broadcast to ResultReceiver, which reaches the
 * presenter through the static currentPresenter set by the constructor. Each handled result is
 * passed to the view as success, cancel or failure, and then currentPresenter is cleared.
 */
package com.brivivia.sdk.common.pay.presenter;

import app.floatview.InstallHelper;
import app.stats.DownloadQueue;
import app.util.DeviceInfo;
import app.util.AppUtils;
import app.util.StoragePaths;
import app.api.request.PayOrderRequest;
import payment.presenter.PayPresenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.download.core.DownloadFile;
import com.brivivia.framework.download.core.IProgressListener;
import com.brivivia.framework.utils.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPluginPresenter extends PayPresenter<PayPresenter.PayView> {

    /**
     * Intent action strings and the extra key shared with the plugin; launchPluginPay picks one of
     * the two actions by pay type.
     */
    public static class PayConstants {
        public static String payInfoExtra = "payinfo";
        public static String wxPayAction = "paytype.wx"; // 微信插件支付
        public static String miniPayAction = "paytype.wx.bramelio.miniprogram"; // 微信小程序插件支付
    }

    /**
     * Links the receiver to the most recently constructed presenter; a broadcast arriving while
     * this is null is ignored.
     */
    public static WeiXinPluginPresenter currentPresenter = null;
    public static class ResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (currentPresenter == null) {
                return;
            }

            final String action = intent.getAction();
            if (TextUtils.equals(action, "pay.weixin.plugin.payresult")) {
                //微信支付结果
                int resultCode = intent.getIntExtra("resultCode", -3);
                String resultMsg = intent.getStringExtra("resultMsg");
                LogUtil.d("weixin plugin pay onReceive resultCode=" + resultCode + " resultMsg=" + resultMsg);
                if (resultCode == 0) {
                    //支付成功
                    currentPresenter.mView.onPaySuccess();
                } else if (resultCode == -2) {
                    //支付取消
                    currentPresenter.mView.onPayCancel();
                } else {
                    //支付失败
                    currentPresenter.mView.onPayFailed("支付失败");
                }
                currentPresenter = null;
            } else if (TextUtils.equals(action, "pay.weixin.bramelio.miniprogram.plugin.payresult")) {
                //微信小程序支付结果
                final String respCode = intent.getStringExtra("respCode");
                final String errorCode = intent.getStringExtra("errorCode");
                final String errorMsg = intent.getStringExtra("errorMsg");
                LogUtil.d("weixin miniprogram pay onReceive respCode=" + respCode + " errorCode=" + errorCode + " errorMsg=" + errorMsg);

                // 把 activity 提到前台
                AppUtils.bringActivityToFront(currentPresenter.activity);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.equals(respCode, "00")) {
                            //支付成功
                            currentPresenter.mView.onPaySuccess();
                        } else if (TextUtils.equals(respCode, "02")) {
                            //支付取消
                            currentPresenter.mView.onPayCancel();
                        } else {
                            //支付失败
                            currentPresenter.mView.onPayFailed("支付失败");
                        }
                        currentPresenter = null;
                    }
                }, 500);
            }
        }
    }

    public WeiXinPluginPresenter(PayPresenter.PayView view, Activity activity, PayOrderRequest task) {
        super(view, activity, task);
        currentPresenter = this;
    }

    @Override
    public void start() {
        mView.showLoading();

        final String payData = task.getPayData();
        final int payType = task.getPayType();

        LogUtil.d("weixin plugin pay payData=" + payData);
        try {
            // Missing keys yield empty values rather than exceptions; malformed payData throws
            // JSONException and is reported as "支付失败(error:001)".
            JSONObject payInfo = new JSONObject(payData);

            String packageName = payInfo.optString("plugpackage");
            String downloadUrl = payInfo.optString("plugurl");
            int versionCode = payInfo.optInt("plugcode");

            boolean installed = DeviceInfo.isPackageVersionInstalled(packageName, versionCode);
            // When that exact version is not installed but a download URL exists, the plugin is
            // saved under its URL file name in the app files directory.
            if (installed) {
                launchPluginPay(packageName, payType, payData);
            } else if (!TextUtils.isEmpty(downloadUrl)) {
                final String fileName = FileUtil.getFileName(downloadUrl);
                DownloadQueue.download(downloadUrl, StoragePaths.appFilesDir + File.separator + fileName,
                        new IProgressListener() {
                            @Override
                            public void onProgressChanged(DownloadFile file, int state) {
                                // 下载完成后安装插件
                                if (state == DownloadFile.STATE_FINISHED) {
                                    // After the download, the dialog is closed, installation is
                                    // started and the view is told the result is unknown, since
                                    // the plugin was not launched in this call.
                                    mView.onPayRequestEnd();
                                    InstallHelper.getInstance().install(StoragePaths.appFilesDir + File.separator + fileName);
                                    mView.onPayUnknown();
                                }
                            }

                            @Override
                            public void onError(DownloadFile file, int errorId) {
                                // Any download error ends the payment as failed.
                                mView.onPayFailed("下载支付插件失败");
                            }
                        });
            } else {
                // With the right version missing and no URL to fetch it, the payment fails.
                mView.onPayFailed("支付失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mView.onPayFailed("支付失败(error:001)");
        }
    }

    public final void launchPluginPay(String packageName, int payType, String payData) {
        if (activity != null) {
            // Pay type 16 uses the WeChat action; 20, and any other type, use the mini program
            // action.
            String action = PayConstants.miniPayAction;
            if (payType == 16) {
                action = PayConstants.wxPayAction;
            } else if (payType == 20) {
                action = PayConstants.miniPayAction;
            }
            // The explicit component targets the PayActivity inside the plugin package, so plugin
            // "com.example.plugin" resolves to "com.example.plugin.PayActivity". When activity is
            // null, nothing is launched.
            ComponentName component = new ComponentName(packageName, packageName + ".PayActivity");
            Intent it = new Intent();
            it.setAction(action);
            it.putExtra(PayConstants.payInfoExtra, payData);
            it.setPackage(activity.getPackageName());
            it.setComponent(component);
            activity.startActivity(it);
            LogUtil.d("weixin plugin pay called plugin");
        }
    }

}
