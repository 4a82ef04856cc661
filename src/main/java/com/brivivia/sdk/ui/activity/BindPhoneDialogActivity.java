/*
 * Shows a dialog for binding a phone number by SMS code, tied to opening the pay screen. Code
 * requests and the bind follow the same flow as the full-screen bind: each code request creates a
 * new SmsCodePresenter, which drives the send-button countdown, and the BindPhonePresenter drives
 * the loading overlay. Dismissing the dialog with the cancel button or the back key goes through
 * continueToPay, which opens the pay screen with the stored pay info unless the config's
 * bind-phone pay state is 2. A successful bind opens the pay screen in every case.
 */
package com.brivivia.sdk.ui.activity;

import app.config.ConfigStore;
import app.config.SdkContext;
import app.floatview.LoadingHelper;
import app.user.UserSession;
import app.util.AppUtils;
import app.util.ResIds;
import app.presenter.BindPhonePresenter;
import app.presenter.SmsCodePresenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.base.BaseDialogActivity;
import com.brivivia.sdk.common.user.UserInfo;

/**
 * 绑定手机对话框
 *
 */
public class BindPhoneDialogActivity extends BaseDialogActivity<BindPhonePresenter> implements
        View.OnClickListener, SmsCodePresenter.SmsCodeView, BindPhonePresenter.BindPhoneView {

    public ScrollView scrollView;
    /**
     * Notice text comes from the config's phone bind tip and is set once, at creation.
     */
    public TextView noticeView;
    public EditText phoneInput;
    public EditText smsCodeInput;
    public TextView sendCodeButton;
    public Button cancelButton;
    public Button submitButton;

    public LoadingHelper progressHelper;

    @Override
    public View createContentView() {
        return View.inflate(this, ResIds.LayoutRes.dialog_bind_phone, null);
    }

    @Override
    public BindPhonePresenter initPresenter() {
        return new BindPhonePresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scrollView = findViewById(ResIds.IdRes.scroll_view);
        noticeView = findViewById(ResIds.IdRes.tv_notice);
        phoneInput = findViewById(ResIds.IdRes.et_phone);
        smsCodeInput = findViewById(ResIds.IdRes.et_sms_code);
        sendCodeButton = findViewById(ResIds.IdRes.tv_get_code);
        submitButton = findViewById(ResIds.IdRes.btn_bind_phone);
        cancelButton = findViewById(ResIds.IdRes.btn_cancel);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        noticeView.setText(ConfigStore.getInstance().getPhoneBindTip());

        progressHelper = new LoadingHelper(scrollView);
    }

    @Override
    public void onClick(View view) {
        if (view == sendCodeButton) {
            String phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show("请输入手机号");
            } else {
                String userName = UserSession.getUserName();
                String token = UserSession.getUserToken();
                // A fresh SmsCodePresenter is created on every tap, and the 4 is passed as given.
                // The keyboard is hidden after the request starts.
                new SmsCodePresenter(this).requestSmsCode(userName, token, phone, 4);
                hideSoftInput(this);
            }
        } else if (view == submitButton) {
            String phone = phoneInput.getText().toString();
            String code = smsCodeInput.getText().toString();
            // The phone is checked before the code, so with both fields empty only the phone
            // prompt shows; the bind is sent only when both are filled.
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show("请输入手机号");
            } else if (TextUtils.isEmpty(code)) {
                ToastUtil.show("请输入手机验证码");
            } else {
                String userName = UserSession.getUserName();
                String token = UserSession.getUserToken();
                mPresenter.bindPhone(userName, token, phone, code);
                hideSoftInput(this);
            }
        } else if(view == cancelButton) {
            // Cancel closes the dialog in every case: continueToPay may open the pay screen and
            // finish, and finish is then called again here.
            continueToPay();
            finish();
        }
    }

    /**
     * 配置值不为2时打开支付界面并关闭当前对话框
     */
    public final void continueToPay() {
        // Only when the bind-phone pay state is not 2 does dismissing open the pay screen with the stored
        // pay info. With 2, the dialog just closes.
        if (ConfigStore.getInstance().getBindPhoneStatePay() != 2) {
            AppUtils.openPayActivity(this, SdkContext.getPayInfo());
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also goes through continueToPay before the base handling, so backing out
        // opens the pay screen under the same rule as cancel; other keys go straight to the base.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            continueToPay();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCodeSent() {
        ToastUtil.show("验证码发送成功，请注意查收");
    }

    @Override
    public void showError(String message) {
        ToastUtil.show(message);
    }

    @Override
    public void showCountdown(int remainingSeconds) {
        // Disables the button and shows the seconds left, such as "30s", until onCountdownFinished
        // re-enables it with the retry text.
        sendCodeButton.setEnabled(false);
        sendCodeButton.setText(remainingSeconds + "s");
    }

    @Override
    public void onCountdownFinished() {
        sendCodeButton.setEnabled(true);
        sendCodeButton.setText("重新获取");
    }

    @Override
    public void showLoading() {
        progressHelper.showLoading();
    }

    @Override
    public void onBindSuccess(UserInfo user) {
        // With a null user, the session update and the broadcasts are skipped. Only two broadcasts
        // are sent here, without the GET_MINE_INFO one that the full-screen bind sends.
        if (user != null) {
            UserSession.setCurrentUser(user);

            BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.USER_INFO_CHANGED"));

            BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.BIND_PHONE_SUCCESS"));
        }
        ToastUtil.show("手机号绑定成功");
        // After a successful bind, the pay screen always opens, whatever the bind-phone pay state
        // and even for a null user.
        AppUtils.openPayActivity(this, SdkContext.getPayInfo());
        finish();
    }

    @Override
    public void onBindFailed(String message) {
        // Failure hides the overlay and shows the message; the dialog stays open and the pay
        // screen does not open.
        progressHelper.hide();
        ToastUtil.show(message);
    }
}
