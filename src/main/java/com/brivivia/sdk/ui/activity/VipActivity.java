/*
 * Shows a VIP purchase screen for the logged-in user. It requests VIP data through the presenter,
 * then fills the header, text blocks, a two-column option grid and a privilege list from the
 * result, and lets the user pay for the selected option. resetView starts each load by showing the
 * loading view, hiding the pay button and making the title background opaque; onVipLoaded or
 * onVipFailed ends it. A payment result passed back to onActivityResult starts an order query,
 * which then reloads the screen, shows a message or offers a retry. The scroll listener and
 * onVipLoaded share titleAlpha to fade the title bar in.
 */
package com.brivivia.sdk.ui.activity;

import payment.manager.PayTypeState;
import app.user.UserSession;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.ImageLoader;
import app.util.ResIds;
import app.floatview.LoadingHelper;
import app.presenter.OrderPresenter;
import app.presenter.VipPresenter;
import app.list.adapter.VipOptionAdapter;
import app.list.adapter.VipPrivilegeAdapter;
import app.payment.dialog.HtmlMessageDialog;
import app.payment.dialog.VipPayDialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.base.BaseTitleActivity;
import com.brivivia.sdk.common.entity.DownloadAppTipInfo;
import com.brivivia.sdk.common.entity.VipInfo;
import com.brivivia.sdk.common.entity.VipOptionInfo;
import com.brivivia.sdk.common.entity.VipPrivilegeInfo;
import com.brivivia.sdk.ui.widget.CanListenYScrollView;
import com.brivivia.sdk.ui.widget.button.AlphaButton;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 开通VIP
 *
 */
public class VipActivity extends BaseTitleActivity<VipPresenter> implements VipPresenter.VipView, View.OnClickListener {

    // 标题栏（用于沉浸式）
    public View transparentBar;
    // 自定义标题栏
    public View titleBar;
    // 用于滚动之后显示的标题栏内容
    public View titleContent;
    // 顶部背景
    public Drawable titleBackground;
    // 标题透明度，0-1
    public float titleAlpha;

    // 状态栏占位条
    public View statusBarPlaceholder;
    // 用户头像
    public RoundedImageView avatarView;

    /**
     * Created anew by each queryPayResult call; the retry button of the not-found dialog queries
     * through whichever instance is current.
     */
    public OrderPresenter orderQuery;
    /**
     * Shared by every order query; only the query callbacks dismiss it, since the user cannot
     * cancel it.
     */
    public ProgressDialog progressDialog;
    public VipOptionAdapter optionAdapter;
    public ImageLoader imageLoader;
    public TextView pointsText;
    public TextView priceText;
    public TextView expireText;
    public TextView descText;
    public TextView ruleText;
    public TextView privilegeTitle;
    public TextView bonusText;
    public TextView noteText;
    public TextView tipText;
    public LoadingHelper loadingHelper;
    public CanListenYScrollView scrollView;
    public ImageView cardImage;
    public TextView introText;
    public RecyclerView privilegeRecycler;
    public RecyclerView optionRecycler;
    public VipPrivilegeAdapter privilegeAdapter;
    /**
     * Options from the last loaded VipInfo; updateOptionAdapter copies them into the option grid.
     */
    public List<VipOptionInfo> vipOptions;
    public AlphaButton linkButton;
    public AlphaButton payButton;
    /**
     * Set each time the pay button opens a dialog; dismissed when a successful payment result
     * comes back.
     */
    public VipPayDialog payDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setFullScreen(true, this);

        // Without a logged-in user the screen closes before any view is looked up or any data is
        // requested.
        if (!UserSession.isLoggedIn()) {
            finish();
            return;
        }

        setTitleText(getString(ResIds.StringIds.title_vip));
        initViews();
    }

    public final void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        imageLoader = new ImageLoader();

        //Top
        transparentBar = findViewById(ResIds.IdRes.view_transparent_bar);
        titleBar = findViewById(ResIds.IdRes.layout_title_bar);
        // mutate gives this bar its own drawable state, so the alpha changes below do not spread
        // to other drawables loaded from the same color resource.
        titleBackground = getResources().getDrawable(android.R.color.white).mutate();
        transparentBar.setBackgroundResource(android.R.color.transparent);
        titleBar.setBackground(titleBackground);
        titleBackground.setAlpha(0);            //初始透明度为0
        avatarView = findViewById(ResIds.IdRes.iv_avatar);

        scrollView = findViewById(ResIds.IdRes.scroll_view);
        scrollView.setOnScrollListener(new CanListenYScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int scrollY) {
                int titleBarHeight = DeviceInfo.dpToPx(60);
                // Alpha grows linearly over the first 60 dp of scroll. If 60 dp is 180 px, a
                // scroll of 90 px gives 0.5 and a background alpha of 127, and any scroll from 180
                // px on is held at 1.
                titleAlpha = scrollY * 1f / titleBarHeight;
                if (titleAlpha > 1) {
                    titleAlpha = 1;
                }
                // The title content appears only once the bar is fully opaque.
                titleContent.setVisibility(titleAlpha >= 1 ? View.VISIBLE : View.GONE);
                titleBackground.setAlpha((int) (titleAlpha * 255));
            }
        });

        int statusBarHeight = AppUtils.getStatusBarHeight(this);
        // The bar is 48 dp plus the status bar height, so in full-screen mode its content sits
        // below the status bar.
        titleBar.getLayoutParams().height = DeviceInfo.dpToPx(48) + statusBarHeight;

        titleContent = findViewById(ResIds.IdRes.layout_title_content);
        statusBarPlaceholder = findViewById(ResIds.IdRes.view_status_bar);
        statusBarPlaceholder.getLayoutParams().height = statusBarHeight;

        cardImage = findViewById(ResIds.IdRes.iv_vip_card);
        pointsText = findViewById(ResIds.IdRes.tv_points);
        bonusText = findViewById(ResIds.IdRes.tv_bonus);
        tipText = findViewById(ResIds.IdRes.tv_tip);
        expireText = findViewById(ResIds.IdRes.tv_expire);
        descText = findViewById(ResIds.IdRes.tv_desc);
        ruleText = findViewById(ResIds.IdRes.tv_rule);
        linkButton = findViewById(ResIds.IdRes.btn_link);
        introText = findViewById(ResIds.IdRes.tv_intro);
        noteText = findViewById(ResIds.IdRes.tv_note);
        priceText = findViewById(ResIds.IdRes.tv_price);
        optionRecycler = findViewById(ResIds.IdRes.recycler_view_option);
        privilegeRecycler = findViewById(ResIds.IdRes.recycler_view_privilege);
        privilegeTitle = findViewById(ResIds.IdRes.tv_privilege_title);
        payButton = findViewById(ResIds.IdRes.btn_pay);
        payButton.setOnClickListener(this);

        //RecyclerView
        privilegeRecycler.setHasFixedSize(false);
        // Both lists have nested scrolling turned off, so they move with the outer scroll view
        // instead of scrolling on their own.
        privilegeRecycler.setNestedScrollingEnabled(false);
        privilegeAdapter = new VipPrivilegeAdapter();
        privilegeRecycler.setLayoutManager(new LinearLayoutManager(this));
        privilegeRecycler.setAdapter(privilegeAdapter);

        optionRecycler.setHasFixedSize(false);
        optionRecycler.setNestedScrollingEnabled(false);
        optionAdapter = new VipOptionAdapter();
        optionRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        optionRecycler.setAdapter(optionAdapter);

        // Must exist before resetView runs, because resetView shows its loading state right away.
        loadingHelper = new LoadingHelper(scrollView);
        // Starts the first VIP load.
        resetView();
    }

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.activity_vip;
    }

    @Override
    public VipPresenter initPresenter() {
        return new VipPresenter(this);
    }

    @Override
    public void onVipLoaded(final VipInfo vipInfo) {
        // The result can arrive after the screen is gone, so views are only touched while the
        // activity is alive.
        if (AppUtils.isAlive(this)) {
            // Puts back the scroll-based title alpha, undoing the fully opaque background that
            // resetView set for the loading state.
            titleBackground.setAlpha((int) (titleAlpha * 255));
            titleContent.setVisibility(titleAlpha >= 1 ? View.VISIBLE : View.GONE);
            payButton.setVisibility(View.VISIBLE);
            loadingHelper.hide();

            // With a null result the loading view still hides and the pay button still shows, but
            // the content keeps whatever it held before.
            if (vipInfo != null) {
                String avatarUrl = UserSession.getUserEmail();

                imageLoader.displayImage(
                        avatarView,
                        ResIds.DrawableRes.ic_default_avatar,
                        ResIds.DrawableRes.ic_default_avatar,
                        avatarUrl
                );
                imageLoader.displayImage(
                        cardImage,
                        AppUtils.getGradeRes(UserSession.getVipLevel()),
                        AppUtils.getGradeRes(UserSession.getVipLevel()),
                        vipInfo.getVipIcon()
                );
                // Concatenation turns the score into a string, so a numeric score is not read by
                // setText as a resource id.
                pointsText.setText(UserSession.getCurrentUser().score + "");
                // An open type of 2 shows the price in grey; any other value shows it in gold.
                priceText.setTextColor(Color.parseColor(vipInfo.getOpenType() == 2 ? "#9e9e9e" : "#dab66f"));
                bonusText.setText(Html.fromHtml(
                        "您已额外获得 <font color='#DAB66F'>" + vipInfo.getAdditionScoreTotal() + "</font> 积分，" +
                                "价值 <font color='#DAB66F'>" + vipInfo.getVipReturn() + "</font> 元"
                ));
                // Concatenation with an empty string renders a null price or warning as the text
                // null instead of failing.
                priceText.setText(Html.fromHtml(vipInfo.getPrice() + ""));
                expireText.setText(Html.fromHtml(vipInfo.getVipExpireWarn() + ""));
                // The tip is hidden when empty or null, but its text is set either way.
                tipText.setVisibility(TextUtils.isEmpty(vipInfo.getQqVipTip2()) ? View.GONE : View.VISIBLE);
                tipText.setText(vipInfo.getQqVipTip2() + "");
                descText.setText(Html.fromHtml(vipInfo.getLevelDescription()));
                ruleText.setText(Html.fromHtml(vipInfo.getLevelContent()));
                introText.setText(Html.fromHtml(vipInfo.getIntroContent()));
                noteText.setText(Html.fromHtml(vipInfo.getQqVipTip()));
                privilegeTitle.setText(Html.fromHtml(vipInfo.getIntroTitle()));
                // The listener captures this load's VipInfo and is replaced on each successful
                // load.
                linkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.openQq(vipInfo.getQqVip(), vipInfo.getQqVipChatUrl());
                    }
                });

                vipOptions = vipInfo.getVipOptionInfos();
                updateOptionAdapter();
                List<VipPrivilegeInfo> privilegeList = vipInfo.getVipPrivilegeInfos();
                // The privilege title is hidden when the list is null or empty; the adapter is
                // cleared in both cases.
                privilegeTitle.setVisibility(privilegeList == null || privilegeList.size() == 0 ? View.GONE : View.VISIBLE);
                privilegeAdapter.clearDatas();
                if (privilegeList != null) {
                    privilegeAdapter.addDatas(privilegeList);
                    // The list cannot size itself inside the scroll view, so its height is fixed
                    // from the item count: 3 privileges give 288 dp. The cast requires the parent
                    // to be a LinearLayout.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) privilegeRecycler.getLayoutParams();
                    lp.height = DeviceInfo.dpToPx((privilegeList.size() * 96)); //96是item高度
                }
                privilegeAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onVipFailed() {
        if (AppUtils.isAlive(this)) {
            // Hiding the pay button keeps the user from paying while no options are loaded.
            payButton.setVisibility(View.GONE);
            // The error view's retry goes back through resetView, which starts a new load.
            loadingHelper.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingHelper.showLoading();
                    resetView();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results with request code 16 are handled. A pay_result of 1 is success, 2 shows
        // the returned message and 3 reports a cancel; any other value, including the default -1
        // when the extra is missing, does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 16) {
            int payResult = data.getIntExtra("pay_result", -1);
            String payMsg = data.getStringExtra("pay_msg");
            String outOrderId = data.getStringExtra("pay_outorderid");
            if (payResult == 1) {  //支付成功
                if (payDialog != null) {
                    payDialog.dismiss();
                }
                // The client-side success is confirmed by querying the order by its id before the
                // screen reports a purchase.
                queryPayResult(outOrderId); //查询支付结果
            } else if (payResult == 2) {
                ToastUtil.show(payMsg);
            } else if (payResult == 3) {
                ToastUtil.show("已取消支付");
            }
        }
    }

    public final void queryPayResult(final String outOrderId) {
        // Each call replaces orderQuery, and the callbacks below share progressDialog with any
        // earlier query.
        orderQuery = new OrderPresenter(new OrderPresenter.OrderView() {
            @Override
            public void showLoading() {
                progressDialog.setMessage("正在查询支付结果...");
                progressDialog.show();
            }

            @Override
            public void onOrderQueried(int payState, int money, String payTime, String message,
                                       DownloadAppTipInfo downloadAppTipInfo) {
                progressDialog.dismiss();
                // Only states 1 and 2 are paid. Otherwise the query's message is shown and the
                // option stays as it is. The success toast uses whatever option is selected.
                if (payState != 1 && payState != 2) {
                    showToast(message);
                    return;
                }
                VipOptionInfo optionInfo = optionAdapter.getSelectedOption();
                if (optionInfo != null) {
                    showToast("已成功购买" + optionInfo.getTitle() + "," + optionInfo.getRebateCoin() + ",已赠送到您的账户中");
                }
                // Reloads the whole screen so the new membership state replaces the old one.
                resetView();
            }

            @Override
            public void onOrderFailed(String errMsg) {
                // The dialog is dismissed after the toast, so both happen whatever the failure
                // message was.
                showToast("查询结果失败，请五分钟后在首页->我的界面下拉刷新");
                progressDialog.dismiss();
            }

            @Override
            public void onOrderNotFound() {
                progressDialog.dismiss();
                // Cancel closes the screen; confirm queries the same order id again through the
                // current orderQuery and leaves this dialog to its own handling.
                HtmlMessageDialog dialog = new HtmlMessageDialog(VipActivity.this, "查询支付结果超时，是否重新查询？");
                dialog.setPrimaryButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                dialog.setSecondaryButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderQuery.queryOrder(outOrderId);
                    }
                });
                dialog.show();
            }
        });
        // The query begins right away, once the callbacks are in place.
        orderQuery.queryOrder(outOrderId);
    }

    @Override
    public void onClick(View v) {
        if (v == payButton) {
            final VipOptionInfo optionInfo = optionAdapter.getSelectedOption();
            // Paying needs a selected option with a non-empty price.
            if (optionInfo == null || TextUtils.isEmpty(optionInfo.getPrice())) {
                showToast("数据异常，请退出该界面重进");
                return;
            }

            // The pay dialog opens only when at least one of the two payment types is available;
            // otherwise the user is told to retry later.
            if (PayTypeState.isWechatAvailable() || PayTypeState.isAlipayAvailable()) {
                payDialog = new VipPayDialog(this, optionInfo);
                payDialog.show();
            } else {
                showToast("目前无可用支付方式或数据异常，请重启APP五分钟后再尝试");
            }
        }

    }

    public final void updateOptionAdapter() {
        // Existing entries are cleared first, so repeated loads do not stack duplicate options.
        optionAdapter.getDatas().clear();
        if (vipOptions != null && vipOptions.size() > 0) {
            optionAdapter.addDatas(vipOptions);
            optionAdapter.notifyDataSetChanged();
        }
    }

    public final void resetView() {
        // Each load runs in this order: loading view, hidden pay button, presenter request, then
        // an opaque title so it stays readable until onVipLoaded restores the scroll-based alpha.
        loadingHelper.showLoading();
        payButton.setVisibility(View.GONE);
        mPresenter.loadVip();
        titleBackground.setAlpha(255);
    }

}
