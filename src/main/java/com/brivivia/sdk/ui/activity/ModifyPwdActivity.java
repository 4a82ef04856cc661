/*
 * Lets the logged-in user change their password by entering the old one and a new one. onCreate
 * binds the views, shows the session's user name and masks both fields. onClick checks both
 * lengths and passes the session user name and both passwords to PasswordPresenter. The presenter
 * answers through onPasswordChanged or onPasswordFailed. Each of the two eye buttons switches its
 * own field between masked and plain text.
 */
package com.brivivia.sdk.ui.activity;

import app.user.UserSession;
import app.util.ResIds;
import app.presenter.PasswordPresenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.base.BaseTitleActivity;
import com.brivivia.sdk.common.user.UserInfo;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends BaseTitleActivity<PasswordPresenter>
        implements View.OnClickListener, PasswordPresenter.PasswordView {

    public TextView accountLabel;
    public EditText oldPwdInput;
    public EditText newPwdInput;
    public Button submitButton;
    public ImageButton toggleOldPwdButton;
    public ImageButton toggleNewPwdButton;

    @Override
    public PasswordPresenter initPresenter() {
        return new PasswordPresenter(this);
    }

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.activity_modify_pwd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("修改密码");

        accountLabel = findViewById(ResIds.IdRes.tv_account);
        oldPwdInput = findViewById(ResIds.IdRes.et_old_pwd);
        newPwdInput = findViewById(ResIds.IdRes.et_new_pwd);
        submitButton = findViewById(ResIds.IdRes.btn_submit);
        // 初始化所有的切换按钮
        toggleOldPwdButton = findViewById(ResIds.IdRes.ibtn_old_pwd_eye);
        toggleNewPwdButton = findViewById(ResIds.IdRes.ibtn_new_pwd_eye);

        submitButton.setOnClickListener(this);
        toggleOldPwdButton.setOnClickListener(this);
        toggleNewPwdButton.setOnClickListener(this);

        accountLabel.setText("账号：" + UserSession.getUserName());

        // Both fields start with the shared PasswordTransformationMethod instance, which is why
        // the first eye tap in onClick takes the branch that reveals the text.
        oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            String oldPwd = oldPwdInput.getText().toString();
            // The length bounds are inclusive: "abc" (3 characters) and any 17-character string
            // are rejected, while "abcd" and 16 characters pass. The old password is checked
            // first, so each tap shows at most one toast, and nothing is sent when a check fails.
            if (TextUtils.isEmpty(oldPwd) || oldPwd.length() < 4 || oldPwd.length() > 16) {
                showToast("请输入4-16位旧密码");
                return;
            }
            String newPwd = newPwdInput.getText().toString();
            if (TextUtils.isEmpty(newPwd) || newPwd.length() < 4 || newPwd.length() > 16) {
                showToast("请输入4-16位新密码");
                return;
            }
            String userName = UserSession.getUserName();
            // The user name is read from UserSession at submit time rather than from the label
            // text. The keyboard is hidden only after the request has been handed off.
            mPresenter.changePassword(userName, oldPwd, newPwd);
            hideSoftInput(this);
        } else if (v == toggleOldPwdButton) {
            // The check compares object identity against the framework singleton, so it only
            // recognises the instance set here. Any other transformation falls into the else
            // branch and reveals the text.
            if (oldPwdInput.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                toggleOldPwdButton.setImageResource(ResIds.DrawableRes.ic_pwd_hidden);
            } else {
                oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                toggleOldPwdButton.setImageResource(ResIds.DrawableRes.ic_pwd_visible);
            }
        } else if (v == toggleNewPwdButton) {
            if (newPwdInput.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                toggleNewPwdButton.setImageResource(ResIds.DrawableRes.ic_pwd_hidden);
            } else {
                newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                toggleNewPwdButton.setImageResource(ResIds.DrawableRes.ic_pwd_visible);
            }
        }
    }

    @Override
    public void onPasswordChanged(UserInfo userInfo) {
        // A null userInfo still counts as success: the session keeps its current user, the toast
        // shows and the screen closes.
        if (userInfo != null) {
            UserSession.setCurrentUser(userInfo);
        }
        ToastUtil.show("修改成功");
        finish();
    }

    @Override
    public void onPasswordFailed(String msg) {
        // On failure the screen stays open with the typed text kept, so the user can correct it
        // and submit again.
        ToastUtil.show(msg);
    }
}
