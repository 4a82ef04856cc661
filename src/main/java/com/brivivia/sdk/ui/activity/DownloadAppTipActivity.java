/*
 * Shows a transparent, dialog-like prompt to download an app, built from the DownloadAppTipInfo
 * passed in the "INTENT_KEY_DATA_INFO" extra. A mailing-channel flag chooses between two layouts:
 * the app row with its own download button, or the mailing row with a download button and an
 * optional QQ contact button. Every button closes the screen. The never-show links also turn the
 * tip off through AccountManager, the download buttons open the app's short URL when one is set,
 * and the contact button opens QQ.
 */
package com.brivivia.sdk.ui.activity;

import app.util.AccountManager;
import app.util.AppUtils;
import app.util.ResIds;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivia.sdk.common.entity.DownloadAppTipInfo;
import com.brivivia.sdk.ui.widget.button.AlphaButton;

public class DownloadAppTipActivity extends Activity implements View.OnClickListener {
  public View appRow, mailingRow;
  public TextView appTitle, mailingTitle;
  public TextView appNeverShowText;
  public TextView mailingNeverShowText;
  public AlphaButton appButton, mailingButton;
  public AlphaButton cancelButton, contactButton;
  public ImageView closeButton;

  public DownloadAppTipInfo tipInfo;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before the content view is set, so this comes ahead of
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    tipInfo = getIntent().getParcelableExtra("INTENT_KEY_DATA_INFO");
    // Without data the screen closes before binding views or listeners, so onClick never runs with
    // a null tipInfo.
    if (tipInfo == null) {
      finish();
      return;
    }
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    // Unlike the coupon chooser, tapping outside dismisses this prompt.
    setFinishOnTouchOutside(true);
    setContentView(ResIds.LayoutRes.activity_download_app_tip);

    appRow = findViewById(ResIds.IdRes.layout_app);
    mailingRow = findViewById(ResIds.IdRes.layout_mailing);
    appTitle = findViewById(ResIds.IdRes.tv_app_tips);
    mailingTitle = findViewById(ResIds.IdRes.tv_mailing_tips);
    appNeverShowText = findViewById(ResIds.IdRes.tv_app_never_show);
    mailingNeverShowText = findViewById(ResIds.IdRes.tv_mailing_never_show);
    appButton = findViewById(ResIds.IdRes.btn_app_download);
    mailingButton = findViewById(ResIds.IdRes.btn_mailing_download);
    cancelButton = findViewById(ResIds.IdRes.btn_cancel);
    contactButton = findViewById(ResIds.IdRes.btn_contact_service);
    closeButton = findViewById(ResIds.IdRes.iv_close);

    appNeverShowText.setOnClickListener(this);
    mailingNeverShowText.setOnClickListener(this);
    appButton.setOnClickListener(this);
    mailingButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    contactButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);

    // setFlags replaces the paint's flags, leaving only underline set on these two links.
    appNeverShowText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    mailingNeverShowText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    // A flag of 1 shows only the mailing row; 0 or any other value shows only the app row.
    boolean mailing = tipInfo.getIsMailingChannel() == 1;
    appRow.setVisibility(mailing ? View.GONE : View.VISIBLE);
    mailingRow.setVisibility(mailing ? View.VISIBLE : View.GONE);
    if (mailing) {
      mailingTitle.setText(Html.fromHtml("" + tipInfo.getTips()));
      mailingButton.setText(Html.fromHtml("" + tipInfo.getDownloadBtnTxt()));
      // The mailing download button is hidden when the target package is already installed.
      mailingButton.setVisibility(AppUtils.isPackageInstalled(tipInfo.getPackageName()) ? View.GONE : View.VISIBLE);
      // The contact button appears only when a service QQ is configured.
      contactButton.setVisibility(TextUtils.isEmpty(tipInfo.getServiceQq()) ? View.GONE : View.VISIBLE);
    } else {
      appTitle.setText(Html.fromHtml("" + tipInfo.getTips()));
      appButton.setText(Html.fromHtml("" + tipInfo.getDownloadBtnTxt()));
    }
  }

  @Override
  public void onClick(View view) {
    if (view == appNeverShowText || view == mailingNeverShowText) {
      AccountManager.getInstance().setDownloadTipEnabled(false);
      finish();
    } else if (view == appButton || view == mailingButton) {
      // The URL is opened only when app info has a non-empty short URL, but the prompt closes
      // either way.
      if (tipInfo.getAppInfo() != null && !TextUtils.isEmpty(tipInfo.getAppInfo().getShortUrl())) {
        AppUtils.openUrl(tipInfo.getAppInfo().getShortUrl());
      }
      finish();
    } else if (view == cancelButton || view == closeButton) {
      finish();
    } else if (view == contactButton) {
      AppUtils.openQq(tipInfo.getServiceQq(), "");
      finish();
    }
  }
}
