/*
 * Shows a blocking dialog telling the user they were forced offline, then ends the app. The tip
 * text arrives as HTML in the "key_offline_tip" extra; without it the dialog closes at once. The
 * back key is swallowed, so the confirm button is the only way out. Confirm finishes every
 * activity and then kills the process. The static isShowing flag records whether the dialog is up.
 */
package com.brivivia.sdk.ui.activity;

import app.util.ResIds;
import app.util.AppUtils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivivia.framework.base.BasePresenter;
import com.brivivia.sdk.common.base.BaseDialogActivity;

public class OfflineForceActivity extends BaseDialogActivity implements View.OnClickListener
{
    // 弹窗是否显示
    public static boolean isShowing;

    public TextView tipView;
    public Button confirmButton;
    public String offlineTip;

    @Override
    public BasePresenter initPresenter()
    {
        return null;
    }

    @Override
    public View createContentView() {

        View contentView = getLayoutInflater().inflate(ResIds.LayoutRes.dialog_offline_force, null);
        tipView = contentView.findViewById(ResIds.IdRes.tv_tip);
        confirmButton = contentView.findViewById(ResIds.IdRes.btn_confirm);
        confirmButton.setOnClickListener(this);

        return contentView;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Being static, isShowing can be checked without an instance. It is set before the extra
        // check and cleared by finish, so a missing extra leaves it false again straight away.
        isShowing = true;

        if (getIntent() != null && getIntent().hasExtra("key_offline_tip"))
        {
            offlineTip = getIntent().getStringExtra("key_offline_tip");
            tipView.setText(Html.fromHtml(offlineTip));
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view == confirmButton)
        {
            // 关闭所有 Activity，退出程序
            AppUtils.finishAllActivities();
            // 杀死当前 APP 进程
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void finish() {
        super.finish();

        isShowing = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
