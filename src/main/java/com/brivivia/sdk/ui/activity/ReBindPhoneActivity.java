/*
 * Lets a signed-in user move their account to a new phone number by proving both the old and the
 * new number with SMS codes. Each send-code tap builds a fresh SmsCodePresenter whose callbacks
 * drive that button's countdown text and enabled state. The confirm button runs submitRebind,
 * which checks the three inputs, ends any running countdowns and hands everything to the
 * AccountBindPresenter. That presenter reports back through showLoading, onBindSuccess and
 * onBindFailed, and a success refreshes the cached user and broadcasts the change before the
 * screen closes.
 */
package com.brivivia.sdk.ui.activity;

import app.floatview.JumpHelper;
import app.floatview.LoadingHelper;
import app.user.UserSession;
import app.util.ResIds.IdRes;
import app.util.ResIds.LayoutRes;
import app.presenter.AccountBindPresenter;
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
 * 重新绑定新手机号
 */
public class ReBindPhoneActivity extends BaseTitleActivity<AccountBindPresenter> implements View.OnClickListener, AccountBindPresenter.AccountBindView {

    /**
     * Container the loading overlay is attached to in onCreate.
     */
    public ScrollView scrollView;

    public TextView accountText;
    public TextView oldPhoneText;
    public EditText oldCodeInput;
    public EditText newPhoneInput;
    public EditText newCodeInput;
    public TextView sendOldCodeButton;
    public TextView sendNewCodeButton;
    public Button confirmButton;
    public TextView tipText;

    /**
     * Overlay shown while a bind request is in flight; onBindFailed hides it, while onBindSuccess
     * closes the screen instead.
     */
    public LoadingHelper loadingHelper;
    /**
     * Set on the first tap of the matching send button and replaced on each later tap, so
     * submitRebind only reaches the latest presenter; it stays null if the button was never
     * tapped.
     */
    public SmsCodePresenter oldPhoneCodePresenter;
    public SmsCodePresenter newPhoneCodePresenter;

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_rebind_phone;
    }

    @Override
    public AccountBindPresenter initPresenter() {
        return new AccountBindPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("手机号绑定");
        // 设置Action区域
        setActionView(IdRes.btn_title_service, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开客服中心
                JumpHelper.openServiceCenter();
            }
        });
        scrollView = findViewById(IdRes.scroll_view);
        accountText = findViewById(IdRes.tv_account);
        oldPhoneText = findViewById(IdRes.tv_phone);
        oldCodeInput = findViewById(IdRes.et_old_code);
        newPhoneInput = findViewById(IdRes.et_new_phone);
        newCodeInput = findViewById(IdRes.et_new_code);
        sendOldCodeButton = findViewById(IdRes.tv_get_old_code);
        sendNewCodeButton = findViewById(IdRes.tv_get_new_code);
        confirmButton = findViewById(IdRes.btn_confirm);
        tipText = findViewById(IdRes.tv_tip);
        // All three controls share this activity's onClick, which tells them apart by reference.
        sendOldCodeButton.setOnClickListener(this);
        sendNewCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        accountText.setText("账号：" + UserSession.getUserName());
        // The same session value shown here is the phone number the old-code request sends to in
        // onClick.
        oldPhoneText.setText("原手机号：" + UserSession.getAccessToken());
        tipText.setText("若有疑问，请点击右上角图标联系客服");

        loadingHelper = new LoadingHelper(scrollView);
    }

    @Override
    public void onClick(View v) {
        if (v == sendOldCodeButton) {
            // 只能是原手机号接收的验证码
            final String phone = UserSession.getAccessToken();
            String userName = UserSession.getUserName();
            String accessToken = UserSession.getUserToken();
            oldPhoneCodePresenter = new SmsCodePresenter(new SmsCodePresenter.SmsCodeView() {
                @Override
                public void onCodeSent() {
                    ToastUtil.show("验证码已发送原手机号，请注意查收");
                }

                @Override
                public void showError(String errorMsg) {
                    ToastUtil.show(errorMsg);
                }

                @Override
                public void showCountdown(int sec) {
                    // The button stays disabled while the countdown runs and is enabled again only
                    // in onCountdownFinished.
                    sendOldCodeButton.setEnabled(false);
                    sendOldCodeButton.setText(sec + "s");
                }

                @Override
                public void onCountdownFinished() {
                    sendOldCodeButton.setEnabled(true);
                    sendOldCodeButton.setText("重新获取");
                }
            });
            // The last argument is 3 here and 4 for the new-phone request; apart from it, the
            // phone and the callbacks, the two requests are built the same way.
            oldPhoneCodePresenter.requestSmsCode(userName, accessToken, phone, 3);
            hideSoftInput(this);
        } else if (v == sendNewCodeButton) {
            final String phone = newPhoneInput.getText().toString();
            // Only emptiness is checked here; the number's format is not validated before the
            // request.
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show("请输入新的手机号");
                return;
            }
            String userName = UserSession.getUserName();
            String accessToken = UserSession.getUserToken();
            newPhoneCodePresenter = new SmsCodePresenter(new SmsCodePresenter.SmsCodeView() {
                @Override
                public void onCodeSent() {
                    ToastUtil.show("验证码已发送新手机号，请注意查收");
                }

                @Override
                public void showError(String errorMsg) {
                    ToastUtil.show(errorMsg);
                }

                @Override
                public void showCountdown(int sec) {
                    sendNewCodeButton.setEnabled(false);
                    sendNewCodeButton.setText(sec + "s");
                }

                @Override
                public void onCountdownFinished() {
                    sendNewCodeButton.setEnabled(true);
                    sendNewCodeButton.setText("重新获取");
                }
            });
            newPhoneCodePresenter.requestSmsCode(userName, accessToken, phone, 4);

            hideSoftInput(this);
        } else if (v == confirmButton) {
            submitRebind();
        }
    }

    /**
     * Checks the new phone, the old code and the new code in that order and stops at the first
     * empty one with a toast, so a single tap reports only one missing field.
     */
    public final void submitRebind() {
        String phone = newPhoneInput.getText().toString();
        String oldCode = oldCodeInput.getText().toString();
        String newCode = newCodeInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("请输入新手机号");
            return;
        }
        if (TextUtils.isEmpty(oldCode)) {
            ToastUtil.show("请输入原手机验证码");
            return;
        }
        if (TextUtils.isEmpty(newCode)) {
            ToastUtil.show("请输入新手机验证码");
            return;
        }
        String userName = UserSession.getUserName();
        String accessToken = UserSession.getUserToken();

        // Both null checks allow the user to submit codes typed in without having tapped a send
        // button in this session.
        if (oldPhoneCodePresenter != null) {
            oldPhoneCodePresenter.finishCountdown();
        }
        if (newPhoneCodePresenter != null) {
            newPhoneCodePresenter.finishCountdown();
        }

        // The two codes are joined with no separator, old first: old "1234" and new "5678" are
        // sent as "12345678".
        mPresenter.submit(userName, accessToken, phone, oldCode + newCode);
        hideSoftInput(this);
    }

    @Override
    public void showLoading() {
        loadingHelper.showLoading();
    }

    @Override
    public void onBindSuccess(UserInfo userInfo) {
        if (userInfo != null) {
            // 更新缓存
            UserSession.setCurrentUser(userInfo);
            // 发送广播
            BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.USER_INFO_CHANGED"));
        }
        ToastUtil.show("新手机号绑定成功");
        finish();
    }

    @Override
    public void onBindFailed(String errorMsg) {
        // Hides the overlay so the form can be used again for a retry.
        loadingHelper.hide();
        ToastUtil.show(errorMsg);
    }
}
