/*
 * Shows the customer-service contacts (WeChat, QQ numbers, a phone number and a QQ group) plus
 * links to the FAQ and to feedback. Contact data is read from the ServiceInfo cached in
 * ConfigStore, and the presenter is asked to load it only when that cache is empty. The presenter
 * signals showLoading and then onServiceInfoLoaded, which reads the cache again and either fills
 * the rows or shows a retry prompt. Each row is hidden when its value is empty. Clicks also read
 * the cache at the moment of the tap, so every action uses the current data.
 */
package com.brivivia.sdk.ui.activity;

import app.config.ConfigStore;
import app.floatview.JumpHelper;
import app.floatview.LoadingHelper;
import app.util.AppUtils;
import app.util.ResIds.IdRes;
import app.util.ResIds.LayoutRes;
import sdk.core.impl.presenter.ServiceInfoPresenter;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.base.BaseTitleActivity;
import com.brivivia.sdk.common.entity.OtherScatteredConfigInfo;
import com.brivivia.sdk.common.entity.ServiceInfo;
import com.brivivia.sdk.ui.widget.button.AlphaButton;

// 客服中心
public class ServiceCenterActivity extends BaseTitleActivity<ServiceInfoPresenter> implements View.OnClickListener, ServiceInfoPresenter.ServiceInfoView {

    /**
     * The content area the loading and error overlay covers.
     */
    public View loadingContainer;

    public TextView wechatText;
    public TextView rebateQqTipText;
    public TextView rebateQqText;
    public AlphaButton copyWechatButton;
    public AlphaButton wechatButton;

    public TextView qqTipText;
    public TextView qqText;
    public TextView phoneTipText;
    public TextView phoneText;

    public LinearLayout qqGroupRow;
    public View rebateQqRow;
    public View qqRow;
    public View phoneRow;
    public View wechatRow;
    public View rebateQqRowDivider;
    public View qqRowDivider;
    public View qqGroupRowDivider;
    public TextView qqGroupTipText;
    public TextView qqGroupText;
    public LinearLayout faqLayout;
    public LinearLayout feedbackLayout;
    public View warningLayout;
    public TextView warningText;

    public LoadingHelper loadingHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("客服中心");
        initViews();
    }

    /**
     * Listeners are attached before any data is known, and onClick does nothing for a contact row
     * while the cache is still empty.
     */
    public final void initViews() {
        loadingContainer = this.findViewById(IdRes.layout_content);
        loadingHelper = new LoadingHelper(loadingContainer);
        wechatText = findViewById(IdRes.tv_wechat);
        rebateQqTipText = findViewById(IdRes.tv_rebate_qq_tip);
        rebateQqText = findViewById(IdRes.tv_rebate_qq);
        copyWechatButton = findViewById(IdRes.btn_copy_wechat);
        wechatButton = findViewById(IdRes.btn_open_wechat);

        qqTipText = findViewById(IdRes.tv_qq_tip);
        qqText = findViewById(IdRes.tv_qq);
        phoneTipText = findViewById(IdRes.tv_phone_tip);
        phoneText = findViewById(IdRes.tv_service_phone);

        qqGroupRow = findViewById(IdRes.layout_qq_group);
        wechatRow = findViewById(IdRes.layout_wechat);
        rebateQqRow = findViewById(IdRes.layout_rebate_qq);
        qqRow = findViewById(IdRes.layout_qq);
        phoneRow = findViewById(IdRes.layout_phone);

        rebateQqRowDivider = findViewById(IdRes.divider_rebate_qq);
        qqRowDivider = findViewById(IdRes.divider_qq);
        qqGroupRowDivider = findViewById(IdRes.divider_qq_group);

        qqGroupTipText = findViewById(IdRes.tv_qq_group_tip);
        qqGroupText = findViewById(IdRes.tv_qq_group);

        faqLayout = findViewById(IdRes.layout_faq);
        feedbackLayout = findViewById(IdRes.layout_feedback);

        warningLayout = findViewById(IdRes.layout_warning);
        warningText = findViewById(IdRes.tv_warning);

        copyWechatButton.setOnClickListener(this);
        rebateQqRow.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        qqRow.setOnClickListener(this);
        faqLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        phoneRow.setOnClickListener(this);
        qqGroupRow.setOnClickListener(this);

        // 从缓存中取客服信息
        ServiceInfo serviceInfo = ConfigStore.getInstance().getServiceInfo();
        // A cache hit fills the screen at once with no request; only a miss starts a network load.
        if (serviceInfo != null) {
            showServiceInfo(serviceInfo);
        } else {
            // 请求接口
            mPresenter.requestServiceInfo();
        }
    }

    /**
     * The warning tip comes from a separate config object and is handled before the null check, so
     * it appears even without contact data.
     */
    public final void showServiceInfo(ServiceInfo serviceInfo) {
        boolean hasWarningTip;
        OtherScatteredConfigInfo otherScatteredConfigInfo = ConfigStore.getInstance().getScatteredConfigInfo();
        // 显示温馨提示
        if (otherScatteredConfigInfo != null && !TextUtils.isEmpty(otherScatteredConfigInfo.getWarningTip())) {
            hasWarningTip = true;
        } else {
            hasWarningTip = false;
        }
        // The layout is set VISIBLE or GONE on every call, so a tip cleared on a later load is
        // hidden again.
        warningLayout.setVisibility(hasWarningTip ? View.VISIBLE : View.GONE);
        if (hasWarningTip) {
            warningText.setText(Html.fromHtml("" + otherScatteredConfigInfo.getWarningTip()));
        }

        if (serviceInfo != null) {
            wechatText.setText(serviceInfo.getWechat());
            rebateQqTipText.setText(serviceInfo.getQqFanLiTip());
            rebateQqText.setText(serviceInfo.getQqFanLi());

            qqTipText.setText(serviceInfo.getQqTip());
            qqText.setText(serviceInfo.getQq());
            phoneTipText.setText(serviceInfo.getPhoneTip());
            phoneText.setText(serviceInfo.getPhone());

            qqGroupTipText.setText(serviceInfo.getQqGroupTip());
            qqGroupText.setText(serviceInfo.getQqGroup());

            // An empty value hides its whole row; for example, a blank QQ group field removes the
            // group row, so nothing can be tapped that would copy or join nothing.
            wechatRow.setVisibility(TextUtils.isEmpty(serviceInfo.getWechat()) ? View.GONE : View.VISIBLE);
            rebateQqRow.setVisibility(TextUtils.isEmpty(serviceInfo.getQqFanLi()) ? View.GONE : View.VISIBLE);
            qqRow.setVisibility(TextUtils.isEmpty(serviceInfo.getQq()) ? View.GONE : View.VISIBLE);
            phoneRow.setVisibility(TextUtils.isEmpty(serviceInfo.getPhone()) ? View.GONE : View.VISIBLE);
            qqGroupRow.setVisibility(TextUtils.isEmpty(serviceInfo.getQqGroup()) ? View.GONE : View.VISIBLE);

            // These three dividers copy the visibility their rows have just been given, so a
            // hidden row never leaves an orphan separator; the WeChat and phone rows have no
            // divider here.
            rebateQqRowDivider.setVisibility(rebateQqRow.getVisibility());
            qqRowDivider.setVisibility(qqRow.getVisibility());
            qqGroupRowDivider.setVisibility(qqGroupRow.getVisibility());

        } else {
            // With no data, every contact row is hidden, together with the QQ and QQ group
            // dividers.
            qqGroupRow.setVisibility(View.GONE);
            wechatRow.setVisibility(View.GONE);
            rebateQqRow.setVisibility(View.GONE);
            qqRow.setVisibility(View.GONE);
            phoneRow.setVisibility(View.GONE);

            qqRowDivider.setVisibility(View.GONE);
            qqGroupRowDivider.setVisibility(View.GONE);

        }
    }


    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_service_center;
    }

    @Override
    public ServiceInfoPresenter initPresenter() {
        return new ServiceInfoPresenter(this);
    }

    @Override
    public void onClick(View v) {
        // The cache is read afresh on each tap; when it is null the contact actions do nothing,
        // but the FAQ and feedback links still open.
        ServiceInfo serviceInfo = ConfigStore.getInstance().getServiceInfo();
        // This check sits outside the else-if chain that follows, but no view matches more than
        // one branch, so only one action runs. It launches the app by its package name.
        if (v == wechatButton) {
            AppUtils.launchApp(this, "com.tencent.mm");
        }
        if (v == copyWechatButton) {
            if (serviceInfo != null) {
                AppUtils.copyToClipboard(serviceInfo.getWechat());
                ToastUtil.show("已复制微信号，请进入微信联系客服");
            }
        } else if (v == rebateQqRow) {
            if (serviceInfo != null) {
                AppUtils.openQq(serviceInfo.getQqFanLi(), serviceInfo.getQqChatUrl());
            }
        } else if (v == qqRow) {
            if (serviceInfo != null) {
                AppUtils.openQq(serviceInfo.getQq(), serviceInfo.getQqChatUrl());
            }
        } else if (v == phoneRow) {
            if (serviceInfo != null) {
                AppUtils.dialPhone(serviceInfo.getPhone());
            }
        } else if (v == qqGroupRow) {
            if (serviceInfo != null) {
                // With a group key the user joins the group directly; without one the number is
                // copied and the user must find the group by hand.
                if (TextUtils.isEmpty(serviceInfo.getQqGroupKey())) {
                    AppUtils.copyToClipboard(serviceInfo.getQqGroup());
                    ToastUtil.show("已复制QQ群号");
                } else {
                    AppUtils.joinQqGroup(serviceInfo.getQqGroupKey(), serviceInfo.getQqGroup());
                }
            }
        } else if (v == faqLayout) {
            // 打开客服FAQ
            JumpHelper.openServiceFaq();
        } else if (v == feedbackLayout) {
            // 打开意见反馈
            JumpHelper.openFeedback();
        }
    }

    /**
     * Called by the presenter when a service-info request starts.
     */
    @Override
    public void showLoading() {
        loadingHelper.showLoading("正在加载中...");
    }

    /**
     * The presenter supplies no data here, so the result is read back from ConfigStore, and a null
     * there is treated as a failed load.
     */
    @Override
    public void onServiceInfoLoaded() {
        ServiceInfo serviceInfo = ConfigStore.getInstance().getServiceInfo();
        if (serviceInfo == null) {
            // Tapping the error overlay reissues the same request, which leads back to showLoading
            // and then this method.
            loadingHelper.showError("加载失败，请点击屏幕重试", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.requestServiceInfo();
                }
            });
        } else {
            // The overlay is hidden before the rows are filled, so the content is shown together
            // with its data.
            loadingHelper.hide();
            showServiceInfo(serviceInfo);
        }
    }
}
