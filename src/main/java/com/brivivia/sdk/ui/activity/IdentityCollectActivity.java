/*
 * Runs a dialog that collects a name and an ID card number for real-name verification and submits
 * them through RealNamePresenter. The intent's type selects the flow: 0 closes at once, 1 is the
 * after-login check, and 2 is the before-payment check, which reopens the payment screen
 * afterwards. Type 1 becomes mandatory when the config's after-login value is 2; the cancel button
 * is then hidden and Back is swallowed. The static isShowing flag is true from onCreate until
 * finish, so other code can tell whether the dialog is up.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
 * 身份实名认证
 */
public class IdentityCollectActivity extends BaseDialogActivity<RealNamePresenter>
        implements RealNamePresenter.RealNameView, View.OnClickListener
{

    /** 显示 */
    public static boolean isShowing;

    /** 实名类型 */
    public int realNameType;

    public EditText nameEdit;

    public EditText idCardEdit;

    /** 提交按钮 */
    public Button submitButton;
    /** 取消按钮 */
    public Button cancelButton;
    /** 提示文本 */
    public TextView tipView;

    public View rootView;

    public LoadingHelper loadingHelper;

    @Override
    public View createContentView() {
        // Kept in a field so the LoadingHelper can attach to the same view.
        rootView = View.inflate(this, ResIds.LayoutRes.dialog_identity_collect, null);
        return rootView;
    }

    @Override
    public RealNamePresenter initPresenter() {
        return new RealNamePresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the type check; the finish override clears it again even when type 0 closes
        // right away.
        isShowing = true;
        nameEdit = findViewById(ResIds.IdRes.et_name);
        idCardEdit = findViewById(ResIds.IdRes.et_idcard);
        submitButton = findViewById(ResIds.IdRes.btn_submit);
        cancelButton = findViewById(ResIds.IdRes.btn_cancel);
        tipView = findViewById(ResIds.IdRes.tv_tips);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        loadingHelper = new LoadingHelper(rootView);

        // A missing extra gives 0, which closes the dialog.
        realNameType = getIntent().getIntExtra("key_real_name_type", 0);
        if (realNameType == 0)
        {
            finish();
            return;
        }

        if (isRealNameForced())
        {
            cancelButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                    submitButton.getLayoutParams();
            // With cancel gone, the submit button's left margin is set to 0.
            params.leftMargin = 0;
            submitButton.setLayoutParams(params);
        }

        // Any type other than 1 or 2 keeps the tip text from the layout.
        if (realNameType == 1)
        {
            tipView.setText(ConfigStore.getInstance().getRealNameAuthLoginAfterTip());
        }
        else if (realNameType == 2)
        {
            tipView.setText(ConfigStore.getInstance().getRealNameAuthPayBeforeTip());
        }

        // 不允许空格和换行
        idCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces and newlines are stripped as they are typed, and the cursor is moved to
                // the end. The setText call fires this watcher again, but the second pass finds
                // nothing to strip, so it does not loop. For example, "11 01" becomes "1101" with
                // the cursor at 4.
                if (!TextUtils.isEmpty(s) && (s.toString().contains(" ") || s.toString().contains("\n"))) {
                    String newStr = s.toString().replace(" ", "").replace("\n", "");//去掉空格

                    idCardEdit.setText(newStr);
                    idCardEdit.setSelection(newStr.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s) && (s.toString().contains(" ") || s.toString().contains("\n"))) {
                    String newStr = s.toString().replace(" ", "").replace("\n", "");//去掉空格

                    nameEdit.setText(newStr);
                    nameEdit.setSelection(newStr.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public final boolean isRealNameForced()
    {
        boolean forced = false;
        // Only type 1 can be mandatory; type 2 is never forced.
        if (realNameType == 1)
        {
            forced = ConfigStore.getInstance().getRealNameAuthLoginAfter() == 2;
        }
        return forced;
    }

    @Override
    public void finish()
    {
        super.finish();
        // Cleared on every close path, because every path goes through finish.
        isShowing = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Returning true consumes Back, so a mandatory dialog can only be left by submitting.
            if (isRealNameForced())
            {
                return true;
            }
            // Default key handling continues afterwards and closes the dialog as usual.
            handleBackExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void handleBackExit()
    {
        if (realNameType == 2)
        {
            // When the config's pay value is not 2, closing the pre-payment dialog still opens the
            // payment screen; when it is 2, nothing is reopened here.
            if (ConfigStore.getInstance().getRealNameAuthPay() != 2)
            {
                AppUtils.openPayActivity(this, SdkContext.getPayInfo());
                finish();
            }
        }
    }

    /**
     * Left empty: no existing status is filled into the fields.
     */
    @Override
    public void onRealNameStatus(String name, String idcard)
    {
    }

    @Override
    public void onRealNameResult(int forceOffline, String offlineTips, String msg)
    {
        ToastUtil.show("已提交实名认证信息");
        // Other components are told that user info changed; the dialog then closes, and for the
        // pre-payment flow the payment screen is reopened with the stored pay info.
        BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.USER_INFO_CHANGED"));
        finish();
        if (realNameType == 2)
        {
            AppUtils.openPayActivity(this, SdkContext.getPayInfo());
        }
    }

    @Override
    public void showLoading()
    {
        loadingHelper.showLoading();
    }

    @Override
    public void onRealNameFailed(String error)
    {
        // Failure hides the loader and leaves the dialog open so the user can retry.
        loadingHelper.hide();
        ToastUtil.show(error);
    }

    @Override
    public void onClick(View v)
    {
        if (v == submitButton)
        {
            String name = nameEdit.getText().toString();
            String idcard = idCardEdit.getText().toString();
            // Only emptiness is checked here; the watchers have already removed spaces and
            // newlines, and the format is left to the presenter.
            if (TextUtils.isEmpty(name))
            {
                ToastUtil.show("姓名不能为空");
            }
            else if (TextUtils.isEmpty(idcard))
            {
                ToastUtil.show("身份证号码不能为空");
            }
            else
            {
                String username = UserSession.getUserName();
                String token = UserSession.getUserToken();
                // Sends the session user name and token with the entered data.
                mPresenter.submitRealName(username, token, name, idcard);
            }
        }
        else if (v == cancelButton)
        {
            // Cancel follows the same payment rule as Back before closing.
            handleBackExit();
            finish();
        }
    }

}
