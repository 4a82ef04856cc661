/*
 * Shows a read-only detail view of one rebate application record passed in through the intent
 * extra "KEY_DATA". onCreate first reads the record, then sets the title and a title action that
 * opens the service center, and finally initViews looks up each view and copies the record's
 * fields into it. The screen has no presenter and sends no requests; it only displays what it was
 * handed.
 */
package com.brivivia.sdk.ui.activity;

import app.floatview.JumpHelper;
import app.util.ResIds;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivivia.framework.base.BasePresenter;
import com.brivivia.sdk.common.base.BaseTitleActivity;
import com.brivivia.sdk.common.entity.RebateRecordInfo;

/**
 * 申请返利记录详情
 *
 */
public class ApplyDetailActivity extends BaseTitleActivity {

    /**
     * Record read in loadIntentData; null when the extra is missing, in which case initViews finds
     * the views but fills none of them.
     */
    public RebateRecordInfo rebateRecord;

    public TextView appNameView;
    public TextView userNameView;
    public View subAccountRow;
    public TextView subAccountView;
    public TextView serverView;
    public TextView roleNameView;
    public TextView roleIdView;
    public TextView amountView;
    public TextView payTimeView;
    public TextView timeView;
    public TextView remarkView;

    /**
     * Must run before initViews, because initViews reads rebateRecord to fill the views.
     */
    public final void loadIntentData() {
        rebateRecord = getIntent().getParcelableExtra("KEY_DATA");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadIntentData();

        setTitleText("申请返利");
        setActionView(ResIds.IdRes.title_service, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpHelper.openServiceCenter();
            }
        });

        initViews();
    }

    public final void initViews() {
        appNameView = findViewById(ResIds.IdRes.tv_app_name);
        userNameView = findViewById(ResIds.IdRes.tv_user_name);

        subAccountRow = findViewById(ResIds.IdRes.layout_sub_account);
        subAccountView = findViewById(ResIds.IdRes.tv_sub_account);

        serverView = findViewById(ResIds.IdRes.tv_server);
        roleNameView = findViewById(ResIds.IdRes.tv_role_name);

        roleIdView = findViewById(ResIds.IdRes.tv_role);
        amountView = findViewById(ResIds.IdRes.tv_money);
        payTimeView = findViewById(ResIds.IdRes.tv_pay_time);
        timeView = findViewById(ResIds.IdRes.tv_time);
        remarkView = findViewById(ResIds.IdRes.tv_remark);

        if (rebateRecord != null) {
            appNameView.setText(rebateRecord.getAppName());
            userNameView.setText(rebateRecord.getUserName());

            // The sub-account row is shown only when a sub-account exists and its nickname is
            // non-empty. For a null sub-account or an empty nickname, the row is removed with GONE
            // rather than left blank.
            if (rebateRecord.getSubAccountInfo() != null && !TextUtils.isEmpty(rebateRecord.getSubAccountInfo().getNickName())) {
                subAccountRow.setVisibility(View.VISIBLE);
                subAccountView.setText(rebateRecord.getSubAccountInfo().getNickName());
            } else {
                subAccountRow.setVisibility(View.GONE);
            }

            serverView.setText(rebateRecord.getServer());
            roleNameView.setText(rebateRecord.getRoleName());

            roleIdView.setText(rebateRecord.getRole());
            // The yuan suffix is appended to the money text, so a money text of "10.00" shows as
            // "10.00元".
            amountView.setText(rebateRecord.getMoneyText() + "元");
            payTimeView.setText(rebateRecord.getPayTimeStr());
            timeView.setText(rebateRecord.getTimeStr());
            remarkView.setText(rebateRecord.getRemark());
        }
    }

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.activity_apply_detail;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }
}
