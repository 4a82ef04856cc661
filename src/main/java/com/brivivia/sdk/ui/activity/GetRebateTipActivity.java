/*
 * Shows a small transparent dialog with a rebate tip taken from the scattered config. The text and
 * the confirm label depend on whether the configured app package is installed. Confirm launches
 * that app or opens the configured short URL, and both buttons and an outside tap close the
 * dialog.
 */
package com.brivivia.sdk.ui.activity;

import app.config.ConfigStore;
import app.util.AppUtils;
import app.util.ResIds;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brivivia.sdk.common.entity.BtgoAppInfo;
import com.brivivia.sdk.common.entity.OtherScatteredConfigInfo;
import com.brivivia.sdk.ui.widget.button.AlphaButton;

public class GetRebateTipActivity extends Activity implements View.OnClickListener{

    public TextView messageText;
    public AlphaButton confirmButton;
    public AlphaButton cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must run before the content view is set, or the title feature cannot be removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Tapping outside the dialog closes it.
        setFinishOnTouchOutside(true);

        setContentView(ResIds.LayoutRes.activity_get_rebate_tip);

        messageText = findViewById(ResIds.IdRes.tv_rebate_tip);
        cancelButton = findViewById(ResIds.IdRes.btn_rebate_cancel);
        confirmButton = findViewById(ResIds.IdRes.btn_rebate_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        OtherScatteredConfigInfo mOtherScatteredConfigInfo = ConfigStore.getInstance().getScatteredConfigInfo();
        // The config is re-read on every resume, and the dialog closes itself if either tip text
        // is missing.
        if (mOtherScatteredConfigInfo == null || TextUtils.isEmpty(mOtherScatteredConfigInfo.getFloatViewRebateTips()) ||
                TextUtils.isEmpty(mOtherScatteredConfigInfo.getFloatViewRebateDownloadTips())) {
            finish();
            return;
        }

        // Installed selects the "open" tip and not installed selects the "download" tip; the text
        // is rendered as HTML.
        String tip = AppUtils.isPackageInstalled(mOtherScatteredConfigInfo.getAppPackageName()) ?
                mOtherScatteredConfigInfo.getFloatViewRebateTips() : mOtherScatteredConfigInfo.getFloatViewRebateDownloadTips();
        messageText.setText(Html.fromHtml(tip));

        // 已安装显示打开APP，否则显示下载
        confirmButton.setText(AppUtils.isPackageInstalled(mOtherScatteredConfigInfo.getAppPackageName()) ? getString(ResIds.StringIds.open_app)
                : getString(ResIds.StringIds.download_app));

    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // 打开APP
            OtherScatteredConfigInfo mOtherScatteredConfigInfo = ConfigStore.getInstance().getScatteredConfigInfo();
            BtgoAppInfo btgoAppInfo = ConfigStore.getInstance().getBtgoAppInfo();
            // The install state is checked again at click time; if the app is not installed, the
            // short URL from the app info is opened instead, and the dialog closes in both cases.
            if (mOtherScatteredConfigInfo != null && !TextUtils.isEmpty(mOtherScatteredConfigInfo.getAppPackageName()) &&
                    AppUtils.isPackageInstalled(mOtherScatteredConfigInfo.getAppPackageName())) {
                // app装了，打开app
                AppUtils.launchApp(this, mOtherScatteredConfigInfo.getAppPackageName());
            } else if (btgoAppInfo != null) {
                AppUtils.openUrl(btgoAppInfo.getShortUrl() + "");
            }
            finish();
        } else if (v == cancelButton) {
            finish();
        }
    }
}
