/*
 * Runs the login flow as one dialog activity that swaps seven fragments in a single container,
 * driven by AccountPresenter callbacks. onCreate adds every fragment hidden. checkAutoLogin then
 * either picks the first page or starts a token login from the saved user. showPage is where pages
 * change: it hides all fragments, shows the one for a numeric page id, sets the background and
 * back-key state, and fits the window height in landscape. Start callbacks show a progress page.
 * Login and register success broadcast LOGIN_SUCCESS and close, while failure or cancel callbacks
 * route back to an input page by account type. backEnabled, reset in finish, lets the loading page
 * block the back key.
 */
package com.brivivia.sdk.ui.activity;

import app.account.ui.LoginFragment;
import app.account.ui.PhoneLoginFragment;
import app.account.ui.RegisterFragment;
import app.account.ui.LoginNameFragment;
import app.account.ui.LoginRetryFragment;
import app.account.ui.ResetPasswordFragment;
import app.account.ui.TipFragment;
import app.floatview.JumpHelper;
import app.presenter.AccountPresenter;
import app.user.UserSession;
import app.user.UserStore;
import app.util.AccountManager;
import app.util.AppUtils;
import app.util.ResIds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.base.BaseDialogActivity;
import com.brivivia.sdk.common.user.UserInfo;

import java.util.List;

/**
 * 登录、注册、设置密码
 *
 */
public class LoginActivity extends BaseDialogActivity<AccountPresenter>
        implements AccountPresenter.AccountView {

    /**
     * Static, so it is shared by every instance; this class only clears it, in finish.
     */
    public static boolean loginShowing;
    /**
     * Back is swallowed only while this is false. showPage makes it false only for the loading
     * page, 23.
     */
    public boolean backEnabled = true;

    /**
     * Its background is swapped by showPage between the loading and dialog drawables.
     */
    public ViewGroup rootFrame;
    public TipFragment loadingFragment;
    public PhoneLoginFragment phoneLoginFragment;
    public LoginFragment loginFragment;
    /**
     * Backs page 19, which shows the account currently logging in.
     */
    public LoginNameFragment loggingInFragment;
    public LoginRetryFragment loginRetryFragment;
    public RegisterFragment registerFragment;
    public ResetPasswordFragment resetPasswordFragment;

    @Override
    public AccountPresenter initPresenter() {
        return new AccountPresenter(this);
    }

    @Override
    public View createContentView() {
        return View.inflate(this, ResIds.LayoutRes.activity_login, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootFrame = findViewById(ResIds.IdRes.root_layout);

        // 创建 Fragment
        initFragments();

        // 检查是否自动登录
        checkAutoLogin();

    }

    @Override
    public void finish() {
        super.finish();
        // Both flags are reset on close so a later launch starts with back enabled and the static
        // flag cleared.
        loginShowing = false;
        backEnabled = true;
    }

    /**
     * If there is no saved user or the user logged out, the phone login page (16) is shown. A saved
     * token either auto-logs in as type 3 or, when the intent turns that off, prefills the login
     * page (17). With no token, the login page gets only the username.
     */
    public void checkAutoLogin() {
        UserInfo userInfo = UserStore.loadLoggedInUser();
        boolean isLogout = AccountManager.getInstance().isLogout();
        // Defaults to true, so auto-login runs unless the caller passes false.
        boolean autoLoading = getIntent().getBooleanExtra("intent_key_isauto_loading", true);// 是否自动登录
        if (userInfo == null || isLogout) {
            // 显示手机号登录页
            showPage(16);
            return;
        }
        String userName = userInfo.getUserName();
        String token = userInfo.getToken();
        String userid = userInfo.getUserId();
        // 检查是否可以自动登录
        if (!TextUtils.isEmpty(token)) {
            // 使用保存的数据登录
            Bundle data = new Bundle();
            data.putString("username", userName);
            data.putString("token", token);
            data.putString("userid", userid);
            if (autoLoading) {
                // 自动登录
                getPresenter().startLogin(3, data);
            } else {
                // 设置数据并显示登录页
                loginFragment.getArguments().putString("username", userName);
                loginFragment.getArguments().putString("token", token);
                loginFragment.getArguments().putString("userid", userid);
                showPage(17);
            }
        } else {
            // 显示登录页
            loginFragment.getArguments().putString("username", userName);
            showPage(17);
        }
    }

    // 初始化 Fragment 集合
    public final void initFragments() {
        loadingFragment = TipFragment.newInstance();
        phoneLoginFragment = PhoneLoginFragment.newInstance();
        loginFragment = LoginFragment.newInstance();
        loggingInFragment = LoginNameFragment.newInstance();
        loginRetryFragment = LoginRetryFragment.newInstance();
        registerFragment = RegisterFragment.newInstance();
        resetPasswordFragment = ResetPasswordFragment.newInstance();

        // 添加到容器并隐藏
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(ResIds.IdRes.fragment_container, loadingFragment);
        transaction.add(ResIds.IdRes.fragment_container, phoneLoginFragment);
        transaction.add(ResIds.IdRes.fragment_container, loginFragment);
        transaction.add(ResIds.IdRes.fragment_container, loggingInFragment);
        transaction.add(ResIds.IdRes.fragment_container, loginRetryFragment);
        transaction.add(ResIds.IdRes.fragment_container, registerFragment);
        transaction.add(ResIds.IdRes.fragment_container, resetPasswordFragment);
        transaction.hide(phoneLoginFragment).hide(loginFragment).hide(loggingInFragment)
                .hide(loginRetryFragment).hide(registerFragment).hide(resetPasswordFragment)
                .hide(loadingFragment);

        // commitAllowingStateLoss commits even after the activity state is saved, at the cost of
        // the change possibly being lost on restore.
        transaction.commitAllowingStateLoss();
    }

    // 显示指定的页面
    public void showPage(int pageId) {
        // Once finishing has started, page switches are dropped, so no fragment transaction runs
        // on a closing activity.
        if (isFinishing()) {
            return;
        }

        // Only the loading page (23) gets the loading background and sets backEnabled to false.
        this.backEnabled = 23 != pageId;
        if (23 == pageId) {
            rootFrame.setBackgroundResource(ResIds.ColorRes.loading_background);
        } else {
            rootFrame.setBackgroundResource(ResIds.DrawableRes.dialog_background);
        }

        // 隐藏所有 Fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(phoneLoginFragment).hide(loginFragment).hide(loggingInFragment)
                .hide(loginRetryFragment).hide(registerFragment).hide(resetPasswordFragment)
                .hide(loadingFragment);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = dm.widthPixels; // 宽度
        int h = dm.heightPixels; // 高度
        // 横屏时高度自适应
        if (w > h) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }

        // 显示目标 Fragment
        switch (pageId) {
            // Page ids: 16 phone login, 17 login, 19 logging in, 20 login retry, 21 register, 22
            // reset password, 23 loading. Any other id falls through to default.
            case 16:
                transaction.show(phoneLoginFragment);
                break;
            case 17:
                transaction.show(loginFragment);
                break;
            case 19:
                // The user name is read from the presenter when the page is shown, so it matches
                // the login in progress.
                loggingInFragment.setUserName(getPresenter().getLoginUserName());
                transaction.show(loggingInFragment);
                break;
            case 20:
                loginRetryFragment.setUserName(getPresenter().getLoginUserName());
                transaction.show(loginRetryFragment);
                break;
            case 21:
                transaction.show(registerFragment);
                break;
            case 22:
                transaction.show(resetPasswordFragment);
                break;
            case 23:
                transaction.show(loadingFragment);
                break;
            // Ids outside the list, such as 18, leave every page hidden.
            default:
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onLoginStart() {
        // A saved-account (token) login shows "logging in as X" with a cancel button.
        if (3 == getPresenter().getAccountType()) {
            showPage(19);
            return;
        }
        // showPage(23) makes the loading fragment visible first, then its text is set.
        showPage(23);
        loadingFragment.showTips("正在登录，请稍候...");
    }

    @Override
    public void onLoginCancelled() {
        // Type 1 goes to the phone login page. Any other type shows the login page, and type 3 also
        // refills the saved account from the login extras.
        int loginType = getPresenter().getAccountType();
        if (1 == loginType) {
            // 显示手机号登录页
            showPage(16);
        } else {
            // 显示用户名登录页
            showPage(17);
            if (3 == loginType) {
                // 填入已保存的账号信息
                Bundle data = getPresenter().getLoginExtras();
                String username = data.getString("username");
                String token = data.getString("token");
                String currUid = data.getString("userid");
                loginFragment.fillAccount(username, token, currUid);
            }
        }
    }

    @Override
    public void onLoginSuccess() {
        // Clearing the logout flag lets the next checkAutoLogin use the saved user instead of
        // showing the phone login page.
        AccountManager.getInstance().setLogout(false);
        notifyLoginSuccess();
        finish();
    }

    @Override
    public void onLoginFailed() {
        // A failed saved-account login offers retry and cancel; cancel then routes as below.
        if (3 == getPresenter().getAccountType()) {
            showPage(20);
            return;
        }
        // Same routing as onLoginCancelled.
        int loginType = getPresenter().getAccountType();
        if (1 == loginType) {
            // 显示手机号登录页
            showPage(16);
        } else {
            // 显示用户名登录页
            showPage(17);
            if (3 == loginType) {
                // 填入已保存的账号信息
                Bundle data = getPresenter().getLoginExtras();
                String username = data.getString("username");
                String token = data.getString("token");
                String currUid = data.getString("userid");
                loginFragment.fillAccount(username, token, currUid);
            }
        }
    }

    @Override
    public void onTokenInvalid() {
        // loginFragment is null only before initFragments has run.
        if (loginFragment != null) {
            loginFragment.clearSavedToken();
        }
    }

    @Override
    public void onRegisterStart() {
        showPage(23);
        loadingFragment.showTips("正在注册，请稍候...");
    }

    @Override
    public void onRegisterSuccess() {
        // Register success goes through the same notification and close as login success.
        notifyLoginSuccess();
        finish();
    }

    @Override
    public void onRegisterFailed() {
        // Failure goes back to the register page, 21.
        showPage(21);
    }

    @Override
    public void onResetStart() {
        showPage(23);
        loadingFragment.showTips("正在重置密码，请稍候...");
    }

    @Override
    public void onResetSuccess() {
        ToastUtil.show("已更改密码");
        // AppUtils.autoLogin is called with this activity before it closes.
        AppUtils.autoLogin(this);
        finish();
    }

    @Override
    public void onResetFailed() {
        showPage(22);
    }

    @Override
    public void onUsersLoaded(List<UserInfo> userInfos, int requestType) {
        // requestType 0 fills the login page's account list; every other value fills the phone
        // login page's history.
        if (requestType == 0) {
            loginFragment.setAccounts(userInfos);
        } else {
            phoneLoginFragment.setHistoryAccounts(userInfos);
        }
    }

    @Override
    public boolean isOrientationLocked() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed only while backEnabled is false, which showPage sets only while page
        // 23 is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && !backEnabled) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public RegisterFragment getRegisterFragment() {
        return registerFragment;
    }

    public final void notifyLoginSuccess() {
        // Sub-account selection opens only when a current user is set; the LOGIN_SUCCESS broadcast
        // is sent in either case.
        UserInfo userInfo = UserSession.getCurrentUser();
        if (null != userInfo) {
            JumpHelper.openChooseSubAccount();
        }
        BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.LOGIN_SUCCESS"));
    }

}
