/*
 * Shows a dialog that prompts real-name verification at one of two points chosen by the
 * key_real_name_type extra: type 1 after login, type 2 before payment. A missing or zero type
 * closes the dialog at once. isNameVerifyRequired decides whether the user may leave: only type 1
 * with the login-after setting at 2 hides the cancel button and swallows back. Submitting goes
 * through RealNamePresenter with the session user name and token. On success the dialog closes
 * and, for type 2, payment opens with SdkContext's pay info. Cancel and back go through
 * continueToPay, which opens payment for type 2 unless the pay setting is 2.
 */
package com.brivivia.sdk.ui.activity;

import app.config.ConfigStore;
import app.config.SdkContext;
import app.floatview.LoadingHelper;
import app.presenter.RealNamePresenter;
import app.user.UserSession;
import app.util.AppUtils;
import app.util.ResIds;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.base.BaseDialogActivity;

/**
 * 实名认证引导
 */
public class IdentityGuideActivity extends BaseDialogActivity<RealNamePresenter>
        implements RealNamePresenter.RealNameView, View.OnClickListener {
    public EditText nameEdit;
    public EditText idCardEdit;
    public Button submitButton;
    public Button cancelButton;
    public TextView tipText;
    public LoadingHelper loadingHelper;
    public View contentView;

    /**
     * 0 means no prompt and the page closes, 1 means after login, 2 means before payment; it is
     * read once in onCreate from the intent.
     */
    public int realNameType;

    @Override
    public RealNamePresenter initPresenter() {
        return new RealNamePresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nameEdit = findViewById(ResIds.IdRes.name_edit);
        idCardEdit = findViewById(ResIds.IdRes.id_card_edit);
        submitButton = findViewById(ResIds.IdRes.submit_button);
        cancelButton = findViewById(ResIds.IdRes.cancel_button);
        tipText = findViewById(ResIds.IdRes.tip_text);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // contentView is the view assigned in createContentView; the loading overlay is attached
        // to it.
        loadingHelper = new LoadingHelper(contentView);

        realNameType = getIntent().getIntExtra("key_real_name_type", 0);
        // getIntExtra returns 0 when the extra is absent. The return keeps the rest of setup from
        // running on a closing activity.
        if (realNameType == 0) {
            finish();
            return;
        }
        // 必须实名时隐藏取消按钮
        if (isNameVerifyRequired()) {
            cancelButton.setVisibility(View.GONE);
            // With the cancel button gone, the submit button's left margin is zeroed.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) submitButton.getLayoutParams();
            params.leftMargin = 0;
            submitButton.setLayoutParams(params);
        }
        // Any type other than 1 or 2 keeps the layout's default tip text.
        if (realNameType == 1) {
            tipText.setText(ConfigStore.getInstance().getRealNameAuthLoginAfterTip());
        } else if (realNameType == 2) {
            tipText.setText(ConfigStore.getInstance().getRealNameAuthPayBeforeTip());
        }

    }

    /**
     * Verification is mandatory only for type 1 when getRealNameAuthLoginAfter is 2. Type 2
     * never blocks back or cancel.
     */
    public final boolean isNameVerifyRequired() {
        if (realNameType == 1) {
            return ConfigStore.getInstance().getRealNameAuthLoginAfter() == 2;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When verification is mandatory, back is consumed and the dialog stays. Otherwise
        // continueToPay may open payment, and super's back handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isNameVerifyRequired()) {
                return true;
            } else {
                continueToPay();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void continueToPay() {
        // Only type 2 goes on to payment, and not when getRealNameAuthPay is 2; in every other
        // case this does nothing.
        if (realNameType == 2) {
            // Example: type 2 with getRealNameAuthPay 1 opens payment and closes; with 2 nothing
            // happens and the dialog stays open.
            if (ConfigStore.getInstance().getRealNameAuthPay() != 2) {
                AppUtils.openPayActivity(this, SdkContext.getPayInfo());
                finish();
            }
        }
    }

    @Override
    public View createContentView() {
        contentView = View.inflate(this, ResIds.LayoutRes.activity_identity_guide, null);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // 判断数据
            String name = nameEdit.getText().toString();
            String idcard = idCardEdit.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show("姓名不能为空");
            } else if (TextUtils.isEmpty(idcard)) {
                ToastUtil.show("身份证号码不能为空");
            } else {
                String username = UserSession.getUserName();
                String token = UserSession.getUserToken();
                mPresenter.submitRealName(username, token, name, idcard);
            }
        } else if (v == cancelButton) {
            // continueToPay may already have called finish. This second call closes the dialog in
            // the cases where nothing was opened, such as type 1.
            continueToPay();
            finish();
        }
    }

    // 显示等待交互
    @Override
    public void showLoading() {
        loadingHelper.showLoading();
    }

    // 提交成功
    @Override
    public void onRealNameResult(int forceOffline, String offlineTip, String msg) {
        ToastUtil.show("已提交实名认证信息");
        BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.USER_INFO_CHANGED"));
        // finish only marks the activity for closing, so it is still a valid context for starting
        // payment. Here payment opens for type 2 without checking getRealNameAuthPay, unlike
        // continueToPay.
        finish();
        if (realNameType == 2) {
            AppUtils.openPayActivity(this, SdkContext.getPayInfo());
        }
    }

    // 提交失败
    @Override
    public void onRealNameFailed(String msg) {
        loadingHelper.hide();
        ToastUtil.show(msg);
    }

    // 获取实名信息成功
    @Override
    public void onRealNameStatus(String name, String idCard) {
    }
}
