/*
 * Shows the user's profile screen and routes each row to another screen or action. onCreate reads
 * an optional RedPointInfo extra and sets the title, then initView looks up the views, wires
 * clicks, matches the float switch to FloatBallManager, fills user fields through updateUserInfo,
 * and decides the red dot and which rows show. onClick sends each row to JumpHelper, another
 * activity or a logout request. The activity is the view for its UserInfoPresenter and also for a
 * LogoutPresenter created on each logout tap; onUserInfoChanged refreshes the fields and
 * onLogoutDone ends the session and closes.
 */
package com.brivivia.sdk.ui.activity;

import app.config.ConfigStore;
import app.crash.StatReporter;
import app.floatview.FloatBallManager;
import app.floatview.JumpHelper;
import app.user.UserSession;
import app.util.DeviceInfo;
import app.util.ImageLoader;
import app.util.ResIds;
import app.util.AccountManager;
import app.util.AppUtils;
import app.presenter.LogoutPresenter;
import app.presenter.UserInfoPresenter;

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
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 类描述:个人中心
 */
public class PersonalCenterActivity extends BaseTitleActivity<UserInfoPresenter> implements UserInfoPresenter.UserInfoView, LogoutPresenter.LogoutView, View.OnClickListener {


    // 控件
    public RoundedImageView avatarImage;
    public TextView nickNameText, coinTitleText, accountText, rechargeText, rechargeRecordText;
    public TextView balanceText, phoneText, realNameText;
    public ImageView vipLevelImage, redPointImage;

    public LinearLayout gameRecordLayout;
    public LinearLayout subAccountLayout, switchAccountLayout, securityLayout, messageLayout, changePhoneLayout, identityLayout, modifyPwdLayout, floatLayout, logoutLayout;
    public View subAccountDivider;

    public SwitchButton floatSwitchButton;
    /**
     * May be null when the intent has no "KEY_DATA" extra. initView and the message-row branch
     * both check for that.
     */
    public RedPointInfo redPointInfo;
    public ImageLoader imageLoader;

    // 初始化数据
    public final void initData() {
        redPointInfo = getIntent().getParcelableExtra("KEY_DATA");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must come before initView, because initView reads redPointInfo to decide the
        // red dot.
        initData();
        setTitleText("个人中心");
        initView();
    }

    public final void initView() {
        imageLoader = new ImageLoader();
        avatarImage = findViewById(ResIds.id.iv_avatar);
        nickNameText = findViewById(ResIds.id.tv_nickname);
        coinTitleText = findViewById(ResIds.id.tv_coin_title);
        coinTitleText.setText(DeviceInfo.replaceBrandName(getString(ResIds.string.personal_coin_title)));
        vipLevelImage = findViewById(ResIds.id.iv_user_vip);
        // 设置用户信息
        accountText = findViewById(ResIds.id.tv_account);
        balanceText = findViewById(ResIds.id.tv_coin_balance);
        rechargeText = findViewById(ResIds.id.tv_recharge);
        rechargeRecordText = findViewById(ResIds.id.tv_recharge_record);
        gameRecordLayout = findViewById(ResIds.id.layout_game_record);
        subAccountLayout = findViewById(ResIds.id.layout_sub_account);
        switchAccountLayout = findViewById(ResIds.id.layout_switch_account);
        securityLayout = findViewById(ResIds.id.layout_security);
        messageLayout = findViewById(ResIds.id.layout_message);
        changePhoneLayout = findViewById(ResIds.id.layout_change_phone);
        identityLayout = findViewById(ResIds.id.layout_identity);
        modifyPwdLayout = findViewById(ResIds.id.layout_modify_pwd);
        floatLayout = findViewById(ResIds.id.layout_float);
        logoutLayout = findViewById(ResIds.id.layout_logout);
        redPointImage = findViewById(ResIds.id.iv_red_point);
        phoneText = findViewById(ResIds.id.tv_phone);
        realNameText = findViewById(ResIds.id.tv_real_name);
        floatSwitchButton = findViewById(ResIds.id.btn_float_switch);
        subAccountDivider = findViewById(ResIds.id.view_sub_account_divider);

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

        // The initial state is set before the listener below is attached, so opening the screen
        // sends no show/hide broadcast and no toast.
        boolean isShowFloat = FloatBallManager.isVisible();
        if (isShowFloat) {
            floatSwitchButton.setToggleOn(false);
        } else {
            floatSwitchButton.setToggleOff(false);
        }

        floatSwitchButton.setOnToggleChanged(new SwitchButton.OnToggleChangedListener() {

            @Override
            public void onToggleChanged(View v, boolean on) {
                if (on) {
                    // Visibility is changed by broadcast rather than through FloatBallManager
                    // directly. Tapping the float row toggles the switch, which lands here.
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
            int redPointState = redPointInfo.getState();
            String version = redPointInfo.getVersion();
            // The dot shows only when the state is 1 and the saved version differs from the info's
            // version. For example, saved "3" and info "4" shows it; opening messages saves "4",
            // so it stays hidden next time.
            if (redPointState == 1 && !AccountManager.getInstance().getPersonalRedPointVersion().equals(version)) {
                redPointImage.setVisibility(View.VISIBLE);
            }
        }

        // When UserSession.getAge() returns 0, both the switch-account row and the VIP icon are
        // hidden.
        if (UserSession.getAge() == 0) {
            switchAccountLayout.setVisibility(View.GONE);
            vipLevelImage.setVisibility(View.GONE);

        }

        // The sub-account row shows only when ConfigStore has alt intro info, and the divider
        // copies the row's visibility so the two never disagree.
        subAccountLayout.setVisibility(ConfigStore.getInstance().getAltIntroInfo() != null ? View.VISIBLE : View.GONE);
        subAccountDivider.setVisibility(subAccountLayout.getVisibility());
    }

    public final void updateUserInfo() {
        // 显示用户信息

        String imgUrl = UserSession.getUserEmail();
        // The image URL comes from UserSession.getUserEmail(), and the default avatar is passed
        // for both drawable arguments.
        imageLoader.displayImage(avatarImage, ResIds.drawable.ic_default_avatar, ResIds.drawable.ic_default_avatar, imgUrl);
        nickNameText.setText(UserSession.getNickname());
        accountText.setText("账号：" + UserSession.getUserName());
        balanceText.setText(UserSession.getBalanceText());
        // The phone number is masked by AppUtils.maskPhone before display.
        phoneText.setText(AppUtils.maskPhone(UserSession.getAccessToken()));
        // Shows "已实名" when UserSession.getPoints() is 1, and an empty text otherwise.
        realNameText.setText((UserSession.getPoints() == 1 ? "已实名" : ""));

        vipLevelImage.setImageResource(AppUtils.getGradeRes(UserSession.getVipLevel()));
    }

    @Override
    public int getLayoutResId() {
        return ResIds.layout.activity_personal_center;
    }

    @Override
    public UserInfoPresenter initPresenter() {
        return new UserInfoPresenter(this);
    }

    @Override
    public void onClick(View v) {
        // Recharge, recharge history and messages each report a fixed stat code: 15, 16 and 17.
        if (v == rechargeText) {
            JumpHelper.openCharge();
            StatReporter.report(15);

        } else if (v == rechargeRecordText) {
            JumpHelper.openChargeHistory();
            StatReporter.report(16);

        } else if (v == gameRecordLayout) {
            JumpHelper.openMyGiftList();

        } else if (v == subAccountLayout) {
            JumpHelper.openChooseSubAccount();

        } else if (v == switchAccountLayout) {
            AppUtils.openLoginActivity(this, false);

        } else if (v == securityLayout) {
            // The security row reuses the password branch by calling onClick with modifyPwdLayout.
            onClick(modifyPwdLayout);

        } else if (v == messageLayout) {
            JumpHelper.openPersonalMsg();
            // The dot is hidden in any case, but the version is saved only when redPointInfo
            // exists, so without it the dot may show again on the next open.
            redPointImage.setVisibility(View.GONE);
            if (redPointInfo != null) {
                // 保存已提示的版本号
                AccountManager.getInstance().setPersonalRedPointVersion(redPointInfo.getVersion());
            }
            StatReporter.report(17);

        } else if (v == changePhoneLayout) {
            // 更换手机号
            if (TextUtils.isEmpty(UserSession.getAccessToken())) {
                // 没有绑定手机号
                startActivity(new Intent(this, BindPhoneActivity.class));
            } else if (UserSession.getGender() == 1 || UserSession.getGender() == 3) {
                // Numbers bound where UserSession.getGender() is 1 or 3 cannot be rebound from
                // here; an empty UserSession.getAccessToken() goes to binding first.
                showToast("该账号无法换绑手机号，请联系客服处理");
            } else {
                // 更改手机
                JumpHelper.openRebindPhone();
            }

        } else if (v == identityLayout) {
            // 身份认证
            startActivity(new Intent(this, IdentityCollectNewActivity.class));

        } else if (v == modifyPwdLayout) {
            // 修改登录密码
            Intent intent;
            // Where UserSession.getCoupons() is 1 the password is changed through the phone flow,
            // and otherwise through the plain screen.
            if (UserSession.getCoupons() == 1) {
                intent = new Intent(this, ModifyPwdByPhoneActivity.class);
            } else {
                intent = new Intent(this, ModifyPwdActivity.class);
            }
            startActivity(intent);

        } else if (v == logoutLayout) {
            // 退出登录
            showToast("正在退出中，请稍候...");
            // The logout flag is set before the logout request runs.
            AccountManager.getInstance().setLogout(true);
            // Each tap creates a new LogoutPresenter and sends a new request, and the activity
            // receives its callbacks as the LogoutView.
            new LogoutPresenter(this).requestLogout();

        } else if (v == floatLayout) {
            // 切换悬浮图标开关
            floatSwitchButton.toggle();
        }
    }

    @Override
    public void onUserInfoChanged() {
        // Rereads every field from UserSession, so it reflects whatever the presenter has stored
        // there.
        updateUserInfo();
    }

    // The toast shown on the logout row stands for the loading state.
    @Override
    public void showLoading() {
    }

    @Override
    public void onLogoutDone() {
        // The session is cleared only once the request reports done; the logout flag was already
        // set at the tap.
        UserSession.logout();
        finish();
    }
}
