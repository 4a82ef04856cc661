/*
 * Lets the user apply for a rebate on one order. The intent supplies a RebateInfo and an operation
 * type; the form shows the fixed order details and prefilled, editable server, role name and role
 * ID fields, and the submit button sends them through a RebateOrderPresenter. The presenter
 * reports back through showLoading, onRebateSuccess and onRebateFailed, which drive a loading
 * overlay built over the scroll view. On success a broadcast announces the application and the
 * screen closes. A second tap target asks, by broadcast, for the rebate's game to be opened.
 */
package com.brivivia.sdk.ui.activity;

import app.floatview.JumpHelper;
import app.floatview.LoadingHelper;
import app.util.ResIds;
import app.presenter.RebateOrderPresenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.base.BaseTitleActivity;
import com.brivivia.sdk.common.entity.RebateInfo;
import com.brivivia.sdk.common.entity.RebateRecordInfo;
import com.brivivia.sdk.common.entity.VipInfo;
import com.brivivia.sdk.ui.widget.button.AlphaLinearLaoyut;
import com.brivivia.sdk.ui.widget.swipeback.SwipeBackLayout;

/**
 * 申请返利
 *
 */
public class ApplyRebateActivity extends BaseTitleActivity<RebateOrderPresenter> implements RebateOrderPresenter.RebateView, View.OnClickListener {

    /**
     * Order being applied for; null when the intent or its extra is missing, in which case the
     * form stays unfilled and both tap targets do nothing.
     */
    public RebateInfo rebateInfo;
    /**
     * Operation type passed unchanged to submitRebate; 0 when the intent lacks KEY_OPT_TYPE.
     */
    public int optType;

    public ScrollView scrollView;
    public TextView appNameView;
    public TextView userNameView;
    public View subAccountRow;
    public TextView subAccountView;
    public EditText serverInput;
    public EditText roleNameInput;
    public EditText roleIdInput;
    public TextView amountView;
    public TextView payTimeView;
    public EditText remarkInput;
    public AlphaLinearLaoyut gameEntryLayout;
    public Button submitButton;
    /**
     * Loading overlay over the scroll view, created in initViews; showLoading relies on initViews
     * having run first.
     */
    public LoadingHelper progressHelper;

    /**
     * Reads both extras only when an intent exists; otherwise rebateInfo stays null and optType
     * stays 0.
     */
    public final void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            rebateInfo = intent.getParcelableExtra("KEY_DATA");
            optType = intent.getIntExtra("KEY_OPT_TYPE", 0);
        }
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
        scrollView = findViewById(ResIds.IdRes.scroll_view);
        appNameView = findViewById(ResIds.IdRes.tv_app_name);
        userNameView = findViewById(ResIds.IdRes.tv_user_name);
        subAccountRow = findViewById(ResIds.IdRes.layout_sub_account);
        subAccountView = findViewById(ResIds.IdRes.tv_sub_account);

        serverInput = findViewById(ResIds.IdRes.et_server_name);
        roleNameInput = findViewById(ResIds.IdRes.et_role_name);
        roleIdInput = findViewById(ResIds.IdRes.et_role_id);
        amountView = findViewById(ResIds.IdRes.tv_money);
        payTimeView = findViewById(ResIds.IdRes.tv_pay_time);
        remarkInput = findViewById(ResIds.IdRes.et_remark);
        submitButton = findViewById(ResIds.IdRes.btn_submit);
        gameEntryLayout = findViewById(ResIds.IdRes.layout_open_game);

        submitButton.setOnClickListener(this);
        gameEntryLayout.setOnClickListener(this);
        progressHelper = new LoadingHelper(scrollView);

        if (rebateInfo != null) {
            appNameView.setText(rebateInfo.getAppName());
            userNameView.setText(rebateInfo.getUserName());

            if (rebateInfo.getSubAccountInfo() != null && !TextUtils.isEmpty(rebateInfo.getSubAccountInfo().getNickName())) {
                subAccountRow.setVisibility(View.VISIBLE);
                subAccountView.setText(rebateInfo.getSubAccountInfo().getNickName());
            } else {
                subAccountRow.setVisibility(View.GONE);
            }

            payTimeView.setText(rebateInfo.getTimeStr());
            amountView.setText(rebateInfo.getFormattedMoney() + "元");
            // Prefills the editable fields from the order, so the user only edits what differs; a
            // null server, role name or role ID becomes an empty string.
            roleNameInput.setText(TextUtils.isEmpty(rebateInfo.getRoleName()) ? "" : rebateInfo.getRoleName());
            serverInput.setText(rebateInfo.getServerName() == null ? "" : rebateInfo.getServerName());
            roleIdInput.setText(rebateInfo.getRoleId() == null ? "" : rebateInfo.getRoleId());

            // 角色ID输入框是否必填
            roleIdInput.setHint( rebateInfo.getNeedRole() == 1? "必填" :"没有可不填");
        }

        // 监听滑动返回事件
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onEdgeTouch(int edgeFlag) {

            }

            @Override
            public void onScrollStateChange(int state, float scrollPercent) {

            }

            @Override
            public void onScrollOverThreshold() {
                // Hides the keyboard as soon as a swipe-back drag passes its threshold; the other
                // two swipe callbacks do nothing.
                hideSoftInput(ApplyRebateActivity.this);
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.activity_apply_rebate;
    }

    @Override
    public RebateOrderPresenter initPresenter() {
        return new RebateOrderPresenter(this);
    }

    @Override
    public void showLoading() {
        progressHelper.showLoading();
    }

    @Override
    public void onRebateSuccess(VipInfo vipInfo) {
        // Success hides the overlay, confirms with a toast, sends a broadcast that carries only
        // its action and no extras, and closes the form.
        progressHelper.hide();
        showToast("提交成功");

        // 通知申请成功
        BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.APPLY_REBATE_SUCCESS"));
        finish();
    }

    @Override
    public void onRebateFailed() {
        // Failure only hides the overlay; the form keeps the entered values, so the user can
        // submit again.
        progressHelper.hide();
    }

    @Override
    public void onClick(View view) {
        if (view == submitButton) {
            // 提交
            // Without a rebate there is no order to apply for, so nothing is sent.
            if (rebateInfo == null) {
                return;
            }
            // The submitted record holds only what the user typed plus the order's sub-account;
            // the order itself is identified by the order ID passed alongside it.
            RebateRecordInfo applyRebateRecordInfo = new RebateRecordInfo();
            applyRebateRecordInfo.setServer(serverInput.getText().toString());
            applyRebateRecordInfo.setRoleName(roleNameInput.getText().toString());
            applyRebateRecordInfo.setRole(roleIdInput.getText().toString());
            applyRebateRecordInfo.setRemark(remarkInput.getText().toString());
            // The sub-account is copied only when the order has one; otherwise the record's
            // sub-account is never set here.
            if (rebateInfo.getSubAccountInfo() != null) {
                applyRebateRecordInfo.setSubAccountInfo(rebateInfo.getSubAccountInfo());
            }


            // A role ID is required only when needRole is 1. With needRole 1 and an empty role ID,
            // a toast asks for it and nothing is sent; with needRole 0, an empty role ID is
            // submitted as an empty string.
            if (rebateInfo.getNeedRole() == 1 && TextUtils.isEmpty(roleIdInput.getText().toString())) {
                ToastUtil.show("请填写返利角色ID");

            } else {
                // The presenter receives the order ID, the filled record and the operation type
                // read from the intent.
                mPresenter.submitRebate(rebateInfo.getOrderId(), applyRebateRecordInfo, optType);
            }
        } else if (view == gameEntryLayout) {
            // Opening the game is requested by a broadcast that carries the order's app ID under
            // "appId"; with no rebate, nothing is sent.
            if (rebateInfo != null) {
                Intent intent = new Intent("com.brivivia.sdk.OPEN_GAME_ACTIVITY");
                intent.putExtra("appId", rebateInfo.getAppId());
                BroadcastUtil.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onBackClicked() {
        // The keyboard is hidden before the base class handles the back action.
        hideSoftInput(this);
        super.onBackClicked();
    }
}
