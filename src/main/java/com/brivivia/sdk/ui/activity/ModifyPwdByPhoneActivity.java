/*
 * Changes the password with an SMS code instead of the old password. Tapping the send button
 * creates a SmsCodePresenter, which requests the code and drives the resend countdown through
 * showCountdown and onCountdownFinished. Submit checks the code and the new password, stops any
 * running countdown and passes the values to PhonePasswordPresenter. Password results come back
 * through onPasswordChanged or onPasswordFailed. SMS results come back through onCodeSent or
 * showError.
 */
package com.brivivia.sdk.ui.activity;

import app.user.UserSession;
import app.util.ResIds;
import app.presenter.PhonePasswordPresenter;
import app.presenter.SmsCodePresenter;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.base.BaseTitleActivity;
import com.brivivia.sdk.common.user.UserInfo;

/**
 * 手机号修改密码
 */
public class ModifyPwdByPhoneActivity extends BaseTitleActivity<PhonePasswordPresenter>
        implements View.OnClickListener, PhonePasswordPresenter.PhonePasswordView, SmsCodePresenter.SmsCodeView {

    public TextView accountLabel;
    public TextView sendCodeButton;
    public EditText codeInput;
    public EditText pwdInput;
    public Button submitButton;
    public ImageButton togglePwdButton;

    /**
     * Stays null until the first send tap. Each later tap replaces it with a new presenter, and
     * submit stops only the countdown of the most recent one.
     */
    public SmsCodePresenter smsCodePresenter;

    @Override
    public PhonePasswordPresenter initPresenter() {
        return new PhonePasswordPresenter(this);
    }

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.activity_modify_pwd_by_phone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("修改密码");
        accountLabel = findViewById(ResIds.IdRes.tv_account);
        codeInput = findViewById(ResIds.IdRes.et_sms_code);
        sendCodeButton = findViewById(ResIds.IdRes.tv_get_sms_code);
        pwdInput = findViewById(ResIds.IdRes.et_pwd);
        submitButton = findViewById(ResIds.IdRes.btn_submit);
        // 初始化密码显示切换按钮
        togglePwdButton = findViewById(ResIds.IdRes.ibtn_pwd_eye);

        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        togglePwdButton.setOnClickListener(this);

        accountLabel.setText("账号：" + UserSession.getUserName());
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void onClick(View v) {
        if (v == sendCodeButton) {
            // The session user name, user token and access-token value identify the request; the
            // trailing 2 is passed to requestSmsCode as it stands.
            String userName = UserSession.getUserName();
            String token = UserSession.getUserToken();
            smsCodePresenter = new SmsCodePresenter(this);
            // The code goes to the bound phone, the one the submit below sends with it.
            smsCodePresenter.requestSmsCode(userName, token, UserSession.getAccessToken(), 2);
            hideSoftInput(this);
        } else if (v == submitButton) {
            String pwd = pwdInput.getText().toString();
            String code = codeInput.getText().toString();
            // The code is only checked for being non-empty; this screen applies no length or digit
            // rule to it. The password then gets the same inclusive 4–16 bound as elsewhere, so 3
            // characters are rejected and 16 are accepted.
            if (TextUtils.isEmpty(code)) {
                showToast("请输入手机验证码");
                return;
            }
            if (TextUtils.isEmpty(pwd) || pwd.length() < 4 || pwd.length() > 16) {
                showToast("请输入4-16位密码");
                return;
            }
            // The value of UserSession.getAccessToken() is passed as the phone argument, the same
            // value that went with the code request.
            String phone = UserSession.getAccessToken();
            if (smsCodePresenter != null) {
                // Stops the countdown of the presenter created by the last send tap. The null
                // check covers a submit made without any earlier send tap.
                smsCodePresenter.finishCountdown();
            }
            mPresenter.changePasswordByPhone(phone, pwd, code);
            hideSoftInput(this);
        } else if (v == togglePwdButton) {
            int currentType = pwdInput.getInputType();
            // The else branch stores exactly TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, so this
            // equality matches after a reveal. The masked type set in onCreate also carries
            // TYPE_CLASS_TEXT and never equals it, so the first tap reveals the text.
            if (currentType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                togglePwdButton.setImageResource(ResIds.DrawableRes.ic_pwd_hidden);
            } else {
                pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                togglePwdButton.setImageResource(ResIds.DrawableRes.ic_pwd_visible);
            }
        }
    }

    @Override
    public void onPasswordChanged(UserInfo userInfo) {
        if (userInfo != null) {
            UserSession.setCurrentUser(userInfo);
        }
        ToastUtil.show("修改成功");
        finish();
    }

    @Override
    public void onPasswordFailed(String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void onCodeSent() {
        ToastUtil.show("验证码发送成功，请注意查收");
    }

    @Override
    public void showError(String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void showCountdown(int secondsRemaining) {
        // Each tick disables the button and shows the seconds left, so 42 is shown as "42s". No
        // new code can be requested until onCountdownFinished enables the button again with the
        // retry text.
        sendCodeButton.setEnabled(false);
        sendCodeButton.setText(secondsRemaining + "s");
    }

    @Override
    public void onCountdownFinished() {
        sendCodeButton.setEnabled(true);
        sendCodeButton.setText("重新获取");
    }
}
