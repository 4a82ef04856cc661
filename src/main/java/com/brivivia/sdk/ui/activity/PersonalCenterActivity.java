package com.brivivia.sdk.ui.activity;

import sdklib.internal.impl.common.config.ChannelConfigManager;
import sdklib.internal.impl.common.stat.StatHelper;
import sdklib.internal.impl.common.ui.FloatViewManager;
import sdklib.internal.impl.common.ui.PageRouter;
import sdklib.internal.impl.common.user.UserHelper;
import sdklib.internal.impl.common.util.CommonUtil;
import app.util.ImageLoader;
import sdklib.internal.impl.common.util.Res;
import sdklib.internal.impl.common.util.SettingsManager;
import sdklib.internal.impl.common.util.UserUtil;
import sdklib.internal.impl.presenter.PersonalCenterPresenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.base.BaseTitleActivity;
import com.brivivia.sdk.common.entity.RedPointInfo;
import com.brivivia.sdk.ui.widget.button.SwitchButton;
import com.brivivia.sdk.ui.widget.roundimageview.RoundedImageView;

/**
 * 类描述:个人中心
 */
public class PersonalCenterActivity extends BaseTitleActivity<PersonalCenterPresenter> implements PersonalCenterPresenter.Callback, View.OnClickListener {


    // 控件
    public RoundedImageView avatarImage;
    public TextView nickNameText, coinTitleText, accountText, rechargeText, rechargeRecordText;
    public TextView balanceText, phoneText, realNameText;
    public ImageView vipLevelImage, redPointImage;

    public LinearLayout gameRecordLayout;
    public LinearLayout subAccountLayout, switchAccountLayout, securityLayout, messageLayout, changePhoneLayout, identityLayout, modifyPwdLayout, floatLayout, logoutLayout;
    public View subAccountDivider;

    public SwitchButton floatSwitchButton;
    public RedPointInfo redPointInfo;
    public ImageLoader imageLoader;

    // 初始化数据
    public final void initData() {
        redPointInfo = getIntent().getParcelableExtra("KEY_DATA");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because initView reads redPointInfo to decide on the
        // red dot.
        super.onCreate(savedInstanceState);
        initData();
        setTitleName("个人中心");
        initView();
    }

    public final void initView() {
        imageLoader = new ImageLoader();
        avatarImage = findViewById(Res.id.iv_avatar);
        nickNameText = findViewById(Res.id.tv_nickname);
        coinTitleText = findViewById(Res.id.tv_coin_title);
        coinTitleText.setText(CommonUtil.formatText(getString(Res.string.personal_coin_title)));
        vipLevelImage = findViewById(Res.id.iv_user_vip);
        // 设置用户信息
        accountText = findViewById(Res.id.tv_account);
        balanceText = findViewById(Res.id.tv_coin_balance);
        rechargeText = findViewById(Res.id.tv_recharge);
        rechargeRecordText = findViewById(Res.id.tv_recharge_record);
        gameRecordLayout = findViewById(Res.id.layout_game_record);
        subAccountLayout = findViewById(Res.id.layout_sub_account);
        switchAccountLayout = findViewById(Res.id.layout_switch_account);
        securityLayout = findViewById(Res.id.layout_security);
        messageLayout = findViewById(Res.id.layout_message);
        changePhoneLayout = findViewById(Res.id.layout_change_phone);
        identityLayout = findViewById(Res.id.layout_identity);
        modifyPwdLayout = findViewById(Res.id.layout_modify_pwd);
        floatLayout = findViewById(Res.id.layout_float);
        logoutLayout = findViewById(Res.id.layout_logout);
        redPointImage = findViewById(Res.id.iv_red_point);
        findViewById(Res.id.tv_float_label);
        phoneText = findViewById(Res.id.tv_phone);
        realNameText = findViewById(Res.id.tv_real_name);
        ImageView switchTip = findViewById(Res.id.iv_float_tip);
        floatSwitchButton = findViewById(Res.id.btn_float_switch);
        subAccountDivider = findViewById(Res.id.view_sub_account_divider);

        // 事件处理
        rechargeText.setOnClickListener(this);
        rechargeRecordText.setOnClickListener(this);
        gameRecordLayout.setOnClickListener(this);
        subAccountLayout.setOnClickListener(this);
        switchAccountLayout.setOnClickListener(this);
        securityLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        changePhoneLayout.setOnClickListener(this);
        identityLayout.setOnClickListener(this);
        modifyPwdLayout.setOnClickListener(this);
        floatLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);

        // The switch starts from the float view's actual visibility. It takes no stored
        // preference.
        boolean isShowFloat = FloatViewManager.isFloatShown();
        if (isShowFloat) {
            floatSwitchButton.setToggleOn();
        } else {
            floatSwitchButton.setToggleOff();
        }

        // Toggling only sends the show or hide broadcast. The float view itself is changed by
        // whoever receives it.
        floatSwitchButton.setOnToggleChanged(new SwitchButton.OnToggleChanged() {

            @Override
            public void onToggle(View v, boolean on) {
                if (on) {
                    BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.SHOW_FLOAT_VIEW"));
                    ToastUtil.show("悬浮图标已显示");
                } else {
                    BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.HIDE_FLOAT_VIEW"));
                    ToastUtil.show("悬浮图标已隐藏");
                }
            }
        });

        // 设置用户信息
        updateUserInfo();

        // 设置红点
        if (redPointInfo != null) {
            // The dot shows only for state 1 and a version that differs from the last one marked
            // as seen. Opening messages stores that version, so the same version stays hidden
            // afterwards.
            int isChange = redPointInfo.getState();
            String version = redPointInfo.getVersion();
            if (isChange == 1 && !SettingsManager.getInstance().getRedPointVersion().equals(version)) {
                redPointImage.setVisibility(View.VISIBLE);
            }
        }

        // Users of type 0 get neither account switching nor a VIP icon.
        if (UserHelper.getUserType() == 0) {
            switchAccountLayout.setVisibility(View.GONE);
            vipLevelImage.setVisibility(View.GONE);

        }

        subAccountLayout.setVisibility(ChannelConfigManager.getInstance().subAccountEnabled ? View.VISIBLE : View.GONE);
        // The divider mirrors the sub-account row's visibility so no stray divider shows when the
        // row is hidden.
        subAccountDivider.setVisibility(subAccountLayout.getVisibility());
    }

    /**
     * Runs on creation and again on every onUserInfoChanged callback, so every field here must be
     * safe to reapply.
     */
    public final void updateUserInfo() {
        // 显示用户信息

        String imgUrl = UserHelper.getAvatarUrl();
        imageLoader.load(avatarImage, Res.drawable.ic_default_avatar, Res.drawable.ic_default_avatar, imgUrl);
        nickNameText.setText(UserHelper.getNickName());
        accountText.setText("账号：" + UserHelper.getUserName());
        balanceText.setText(UserHelper.getCoinBalanceText());
        // The phone number is masked by UserUtil before display.
        phoneText.setText(UserUtil.maskPhone(UserHelper.getPhone()));
        realNameText.setText((UserHelper.getRealNameState() == 1 ? "已实名" : ""));

        vipLevelImage.setImageResource(UserUtil.getVipLevelIcon(UserHelper.getVipLevel()));
    }

    @Override
    public int getLayoutResId() {
        return Res.layout.activity_personal_center;
    }

    @Override
    public PersonalCenterPresenter initPresenter() {
        return new PersonalCenterPresenter(this);
    }

    @Override
    public void onClick(View v) {
        if (v == rechargeText) {
            PageRouter.toRecharge();
            StatHelper.record(15);

        } else if (v == rechargeRecordText) {
            PageRouter.toRechargeRecord();
            StatHelper.record(16);

        } else if (v == gameRecordLayout) {
            PageRouter.toGameRecord();

        } else if (v == subAccountLayout) {
            PageRouter.toSubAccount();

        } else if (v == switchAccountLayout) {
            PageRouter.toSwitchAccount();

        } else if (v == securityLayout) {
            PageRouter.toSecurityCenter();

        } else if (v == messageLayout) {
            PageRouter.toMessageCenter();
            redPointImage.setVisibility(View.GONE);
            if (redPointInfo != null) {
                // 保存已提示的版本号
                SettingsManager.getInstance().setRedPointVersion(redPointInfo.getVersion());
            }
            StatHelper.record(17);

        } else if (v == changePhoneLayout) {
            // 更换手机号
            if (TextUtils.isEmpty(UserHelper.getPhone())) {
                // 没有绑定手机号
                startActivity(new Intent(this, BindPhoneActivity.class));
            } else if (UserHelper.getAccountSource() == 1 || UserHelper.getAccountSource() == 3) {
                showToast("该账号无法换绑手机号，请联系客服处理");
            } else {
                // 更改手机
                PageRouter.toChangePhone();
            }

        } else if (v == identityLayout) {
            // 身份认证
            Intent authIntent = new Intent(this, IdentityCollectNewActivity.class);
            startActivity(authIntent);

        } else if (v == modifyPwdLayout) {
            // 修改登录密码
            Intent intent;
            // Modify-password type 1 uses the phone-based flow, and every other value uses the
            // plain password page.
            if (UserHelper.getModifyPwdType() == 1) {
                intent = new Intent(this, ModifyPwdByPhoneActivity.class);
            } else {
                intent = new Intent(this, ModifyPwdActivity.class);
            }
            startActivity(intent);

        } else if (v == logoutLayout) {
            // 退出登录
            showToast("正在退出中，请稍候...");
            // The logout flag is set before UserUtil.logout runs.
            SettingsManager.getInstance().setLogoutFlag(true);
            UserUtil.logout(this);

        } else if (v == floatLayout) {
            // 切换悬浮图标开关
            floatSwitchButton.toggle();
        }
    }

    @Override
    public void onUserInfoChanged() {
        updateUserInfo();
    }
}
