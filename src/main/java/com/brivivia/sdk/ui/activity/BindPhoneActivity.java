/*
 * Binds a phone number to the logged-in account in two steps: the user requests an SMS code for
 * the entered number, then submits the number and the code. Each step reads the user name and
 * token from UserSession and goes through its own presenter. Every code request creates a new
 * SmsCodePresenter, whose callbacks drive a countdown on the send button. The bind goes through
 * the screen's BindPhonePresenter, whose callbacks drive the loading overlay. On success the
 * session user is replaced, change broadcasts go out and the screen closes.
 */
package com.brivivia.sdk.ui.activity;

import app.floatview.LoadingHelper;
import app.user.UserSession;
import app.util.ResIds;
import app.presenter.BindPhonePresenter;
import app.presenter.SmsCodePresenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.base.BaseTitleActivity;
import com.brivivia.sdk.common.user.UserInfo;

/**
 * 绑定手机号
 *
 */
public class BindPhoneActivity extends BaseTitleActivity<BindPhonePresenter> implements
        View.OnClickListener, SmsCodePresenter.SmsCodeView, BindPhonePresenter.BindPhoneView {

    public ScrollView scrollView;
    public TextView accountView;
    public EditText phoneInput;
    public EditText smsCodeInput;
    /**
     * Send-code button; its text also shows the countdown, and it stays disabled while the
     * countdown runs.
     */
    public TextView sendCodeButton;
    public Button submitButton;

    public LoadingHelper progressHelper;

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.activity_bind_phone;
    }

    @Override
    public BindPhonePresenter initPresenter() {
        return new BindPhonePresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("手机号绑定");

        scrollView = findViewById(ResIds.IdRes.scroll_view);
        accountView = findViewById(ResIds.IdRes.tv_account);
        phoneInput = findViewById(ResIds.IdRes.et_phone);
        smsCodeInput = findViewById(ResIds.IdRes.et_sms_code);
        sendCodeButton = findViewById(ResIds.IdRes.tv_get_code);
        submitButton = findViewById(ResIds.IdRes.btn_bind_phone);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        accountView.setText("账号：" + UserSession.getUserName());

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
            // Checks run in order, so with both fields empty only the phone prompt appears; the
            // bind is sent only when both fields are non-empty.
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
        }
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
        sendCodeButton.setEnabled(false);
        // Shows the seconds left, such as "45s"; the button stays disabled until
        // onCountdownFinished re-enables it.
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
        // With a null user the session is left unchanged and no broadcasts are sent, but the toast
        // still appears and the screen still closes.
        if (user != null) {
            UserSession.setCurrentUser(user);
            // Sends three broadcasts, each carrying only an action: user info changed, phone
            // bound, and GET_MINE_INFO.
            BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.USER_INFO_CHANGED"));

            BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.BIND_PHONE_SUCCESS"));

            BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.GET_MINE_INFO"));
        }
        ToastUtil.show("手机号绑定成功");

        finish();
    }

    @Override
    public void onBindFailed(String message) {
        // Failure hides the overlay and shows the given message, leaving the inputs in place for
        // another try.
        progressHelper.hide();
        ToastUtil.show(message);
    }
}
