/*
 * Collects a player's name and ID card number for real-name verification and submits them through
 * RealNamePresenter, whose callbacks drive the screen. onCreate binds the views and asks the
 * presenter for the current status. It also loads the configured HTML into the web view. When a
 * control title is configured, that title is used for the page title and notice text, and spaces
 * and newlines are stripped as the user types. onClick checks that both fields are non-empty
 * before submitting with the session's user name and token. A successful submission broadcasts
 * user-info changes, dismisses any shown ImageDialog and closes the page; a reported status fills
 * and locks the form; a failure hides the loading view and shows the message.
 */
package com.brivivia.sdk.ui.activity;

import app.floatview.LoadingHelper;
import app.payment.dialog.ImageDialog;
import app.presenter.RealNamePresenter;
import app.user.UserSession;
import app.util.ResIds;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.base.BaseTitleActivity;
import com.brivivia.sdk.common.entity.ControlInfo;
import app.config.ConfigStore;

/**
 * 实名认证页面
 */
public class IdentityCollectNewActivity extends BaseTitleActivity<RealNamePresenter>
        implements RealNamePresenter.RealNameView, View.OnClickListener {
    public EditText nameEdit;
    public Button submitButton;
    public WebView webView;

    public EditText idCardEdit;
    public TextView noticeText, remarkText;
    public ScrollView scrollView;

    /**
     * Wraps the scroll view so a loading state can be shown and hidden around presenter calls.
     */
    public LoadingHelper loadingHelper;

    @Override
    public RealNamePresenter initPresenter() {
        return new RealNamePresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned inside the if condition below, so one ConfigStore lookup serves both the null
        // check and the title check.
        ControlInfo controlInfo = null;

        scrollView = findViewById(ResIds.IdRes.scroll_view);
        nameEdit = findViewById(ResIds.IdRes.name_edit);
        noticeText = findViewById(ResIds.IdRes.notice_text);
        remarkText = findViewById(ResIds.IdRes.tip_text);
        idCardEdit = findViewById(ResIds.IdRes.id_card_edit);
        submitButton = findViewById(ResIds.IdRes.submit_button);
        webView = findViewById(ResIds.IdRes.web_view);
        submitButton.setOnClickListener(this);

        // Asks for the current status; an account that is already verified ends up in
        // onRealNameStatus, which locks the form.
        mPresenter.queryRealNameStatus();
        loadingHelper = new LoadingHelper(scrollView);

        // Renders the configured real-name auth content as inline HTML, with no base URL.
        webView.loadDataWithBaseURL(null, ConfigStore.getInstance().getRealNameAuthContent(), "text/html", "utf-8", null);

        // The whitespace watchers are attached only in this branch, so with no configured title
        // the fields keep input exactly as typed.
        if (null != (controlInfo = ConfigStore.getInstance().getControlInfo())
                && !TextUtils.isEmpty(controlInfo.getRealnameauthTitle())) {
            setTitleText(controlInfo.getRealnameauthTitle());

            // Both the page title and the notice come from the configured title, and the remark
            // comes from the header; Html.fromHtml turns their markup into styled text.
            noticeText.setText(Html.fromHtml(controlInfo.getRealnameauthTitle()));
            remarkText.setText(Html.fromHtml(controlInfo.getRealnameauthHeader()));

            // 去掉输入中的空格和换行
            idCardEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Calling setText below fires this watcher again. The rewritten text has no
                    // space or newline, so the second pass does nothing and the loop stops. For
                    // "110 105" the field becomes "110105" and the cursor moves to index 6.
                    if (!TextUtils.isEmpty(s) && (s.toString().contains(" ")
                            || s.toString().contains("\n"))) {
                        String str = s.toString().replace(" ", "").replace("\n", "");
                        idCardEdit.setText(str);
                        idCardEdit.setSelection(str.length());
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
                    if (!TextUtils.isEmpty(s) && (s.toString().contains(" ")
                            || s.toString().contains("\n"))) {
                        String str = s.toString().replace(" ", "").replace("\n", "");
                        nameEdit.setText(str);
                        nameEdit.setSelection(str.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            // Without a configured title, the title and notice use the string resource, and the
            // remark and input watchers are left untouched.
            setTitleText(getString(ResIds.StringIds.real_name_auth_title));
            noticeText.setText(getString(ResIds.StringIds.real_name_auth_title));
        }
    }

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.activity_identity_collect_new;
    }

    @Override
    public void onClick(View v) {
        // The empty name is reported before the empty ID, so each tap shows at most one toast;
        // neither field's format is checked here.
        if (v == submitButton) {
            String name = nameEdit.getText().toString();
            String idcard = idCardEdit.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show("姓名不能为空");
            } else if (TextUtils.isEmpty(idcard)) {
                ToastUtil.show("身份证号码不能为空");
            } else {
                String username = UserSession.getUserName();
                // The session token goes in the token slot.
                String token = UserSession.getUserToken();
                mPresenter.submitRealName(username, token, name, idcard);
            }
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
        // A server message is shown when present; otherwise a fixed confirmation is shown.
        ToastUtil.show(TextUtils.isEmpty(msg) ? "已提交实名认证信息" : msg);
        // Both broadcasts are sent before finish, so they go out even though this page then
        // closes.
        BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.USER_INFO_CHANGED"));
        BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.GET_MINE_INFO"));

        // ImageDialog.instance is a static handle; when it is set, that dialog is dismissed along
        // with this page.
        ImageDialog dialog = ImageDialog.instance;
        if (null != dialog) {
            dialog.dismiss();
        }

        finish();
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
        // Reached when the status query reports an existing verification. The saved name and ID
        // are shown read-only and the button is disabled, so the form can't be submitted again.
        loadingHelper.hide();

        nameEdit.setText(name);
        idCardEdit.setText(idCard);
        nameEdit.setEnabled(false);
        idCardEdit.setEnabled(false);
        submitButton.setEnabled(false);

        submitButton.setText("已实名认证");
    }
}
