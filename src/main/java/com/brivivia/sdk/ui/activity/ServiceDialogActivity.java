/*
 * Shows a small dialog with the service QQ number and phone number taken from the cached
 * ServiceInfo. Each has a button that opens QQ or dials the number and then closes the dialog. If
 * a value is missing it is shown as blank, and its button does nothing.
 */
package com.brivivia.sdk.ui.activity;

import app.config.ConfigStore;
import app.util.AppUtils;
import app.util.ResIds.IdRes;
import app.util.ResIds.LayoutRes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivivia.framework.base.BasePresenter;
import com.brivivia.sdk.common.base.BaseDialogActivity;
import com.brivivia.sdk.common.entity.ServiceInfo;

/**
 * 客服对话框Activity
 */
public class ServiceDialogActivity extends BaseDialogActivity implements View.OnClickListener {

    public TextView qqText;
    public Button qqButton;
    public TextView phoneText;
    public Button callButton;
    public String qq;
    public String qqChatUrl;
    public String phone;

    /**
     * The title and button text are set in the constructor, so they are already in place when the
     * base onCreate runs.
     */
    public ServiceDialogActivity() {
        setDialogTitle("客服");
        setPositiveText("关闭");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qqText = findViewById(IdRes.tv_dialog_qq);
        qqButton = findViewById(IdRes.btn_contact_qq);
        phoneText = findViewById(IdRes.tv_phone);
        callButton = findViewById(IdRes.btn_call);
        qqButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

        ServiceInfo serviceInfo = ConfigStore.getInstance().getServiceInfo();
        // With no cached info, all three fields stay null, and the checks below replace the QQ and
        // phone values with empty strings.
        if (serviceInfo != null) {
            qq = serviceInfo.getQq();
            qqChatUrl = serviceInfo.getQqChatUrl();
            phone = serviceInfo.getPhone();
        }
        // The null value is replaced with an empty string because String.format would otherwise
        // print the word "null" in the label.
        if (TextUtils.isEmpty(qq)) {
            qq = "";
        }
        if (TextUtils.isEmpty(phone)) {
            phone = "";
        }

        qqText.setText(String.format("Q  Q：%s", qq));
        phoneText.setText(String.format("电话：%s", phone));
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, LayoutRes.dialog_service, null);
    }

    @Override
    public void onClick(View v) {
        if (v == qqButton) {
            // The dialog closes only once an action has actually been started; with an empty value
            // the tap is ignored and the dialog stays open.
            if (!TextUtils.isEmpty(qq)) {
                AppUtils.openQq(qq, qqChatUrl);
                finish();
            }
        } else if (v == callButton) {
            if (!TextUtils.isEmpty(phone)) {
                AppUtils.dialPhone(phone);
                finish();
            }
        }
    }
}
