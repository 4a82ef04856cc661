/*
 * Runs the reset-password page of LoginActivity. It requests an SMS code for the entered phone
 * through SmsCodePresenter. Once phone, code and a new password pass the local checks, it hands
 * them to the activity presenter's resetPassword. SmsCodePresenter reports back through the
 * SmsCodeView callbacks, which show toasts and drive the countdown on the send-code view. The
 * service icon is shown or hidden from the stored ServiceInfo when the view is created.
 */
package app.account.ui;

import app.payment.dialog.ServiceDialog;
import app.presenter.SmsCodePresenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.ConfigStore;
import app.util.ResIds;

import com.brivivia.framework.base.BaseFragment;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.entity.ServiceInfo;
import com.brivivia.sdk.ui.activity.LoginActivity;

/**
 * 账号
 *
 */
public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener, SmsCodePresenter.SmsCodeView {

    public EditText phoneInput, codeInput, newPwdInput;
    public TextView sendCodeView;
    public Button submitView;
    public ImageView questionIcon, serviceIcon;
    public SmsCodePresenter smsPresenter;
    /**
     * Set in onActivityCreated; the click handlers and submit use it, so the host must be a
     * LoginActivity.
     */
    public LoginActivity loginActivity;


    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.fragment_reset_password;
    }

    public static ResetPasswordFragment newInstance() {

        return new ResetPasswordFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 手机号码
        phoneInput = view.findViewById(ResIds.IdRes.et_phone);
        codeInput = view.findViewById(ResIds.IdRes.et_code);
        newPwdInput = view.findViewById(ResIds.IdRes.et_pwd);
        sendCodeView = view.findViewById(ResIds.IdRes.tv_get_code);
        submitView = view.findViewById(ResIds.IdRes.btn_submit);
        questionIcon = view.findViewById(ResIds.IdRes.iv_question);
        serviceIcon = view.findViewById(ResIds.IdRes.iv_service);

        sendCodeView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        questionIcon.setOnClickListener(this);
        serviceIcon.setOnClickListener(this);

        // 设置客服图标
        refreshServiceIcon();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loginActivity = (LoginActivity) getActivity();
    }


    @Override
    public void onClick(View v) {
        if (v == submitView) {
            submit();
        } else if (v == sendCodeView) {

            // 获取验证码
            String phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showToast("请输入手机号");
                return;
            }
            // A new presenter is made on each tap and kept in smsPresenter, so submit can end the
            // latest countdown. Only an empty phone is rejected here.
            smsPresenter = new SmsCodePresenter(this);
            smsPresenter.requestSmsCode("","",phone,2);

        } else if (v == questionIcon) {
            loginActivity.showPage(17);
        } else if (v == serviceIcon) {
            new ServiceDialog(loginActivity).show();
        }
    }


    /**
     * 刷新客服按钮显示
     */
    public final void refreshServiceIcon() {
        // The icon is shown only when service info exists and both its QQ and its phone are
        // non-empty.
        ServiceInfo serviceInfo = ConfigStore.getInstance().getServiceInfo();
        if (serviceInfo == null || TextUtils.isEmpty(serviceInfo.getQq())
                || TextUtils.isEmpty(serviceInfo.getPhone())) {
            serviceIcon.setVisibility(View.GONE);
        } else {
            serviceIcon.setVisibility(View.VISIBLE);
        }
    }

    public final void submit() {
        // 手机号码
        String phoneNumber = phoneInput.getText().toString();
        String smsCode = codeInput.getText().toString();
        String newPwd = newPwdInput.getText().toString();

        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("请输入手机号");
            return;
        }

        if (TextUtils.isEmpty(smsCode)) {
            showToast("请输入短信验证码");
            return;
        }

        // The new password must be 4 to 16 characters: 3 fails, while 4 and 16 pass. The checks
        // run in field order and stop at the first failure.
        if (TextUtils.isEmpty(newPwd) || newPwd.length() < 4 || newPwd.length() > 16) {
            showToast("请输入4-16位新密码");
            return;
        }

        // smsPresenter is null until a code has been requested; otherwise its countdown is ended
        // before the reset request is sent.
        if (smsPresenter != null) {
            smsPresenter.finishCountdown();
        }

        loginActivity.getPresenter().resetPassword(phoneNumber, smsCode, newPwd);
        hideSoftInput(getActivity());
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
    public void showCountdown(int remainingSeconds) {
        // Disables the send-code view during the countdown and shows the seconds left; for
        // example, 42 becomes "42s".
        sendCodeView.setEnabled(false);
        sendCodeView.setText(remainingSeconds + "s");
    }

    @Override
    public void onCountdownFinished() {
        // Re-enables the view so that a new code can be requested.
        sendCodeView.setEnabled(true);
        sendCodeView.setText("重新获取");
    }
}
