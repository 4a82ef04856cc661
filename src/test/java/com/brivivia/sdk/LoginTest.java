/*
 * Drives the SDK's login flow under Robolectric, from BTGoSDK.login through the phone, password,
 * register, reset and retry pages to the sub-account screen. Each test checks both the UI and what
 * the PlatformServer from SdkTestBase received or stored. A test sets the server config first,
 * then calls startGame, then login or loggedIn, and it polls with await for results that arrive
 * after a click. resetLoginState undoes the shared static and server state a test may leave, and
 * listener records every login callback for the assertions.
 */
package com.brivivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.account.ui.LoginFragment;
import app.config.ConfigStore;
import app.floatview.JumpHelper;
import app.user.UserSession;
import app.user.UserStore;
import app.util.AccountManager;
import app.util.ResIds;
import app.util.StoragePaths;

import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.sdk.api.BTGoSDK;
import com.brivivia.sdk.api.OnLoginListener;
import com.brivivia.sdk.common.user.UserInfo;
import com.brivivia.sdk.permission.PermissionActivity;
import com.brivivia.sdk.ui.activity.ChooseSubAccountActivity;
import com.brivivia.sdk.ui.activity.LoginActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.PlatformServer;

public class LoginTest extends SdkTestBase {

    /**
     * login() grants these up front; the first test starts without them, grants them, then reports
     * the result.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Activity game;
    /** What the game's OnLoginListener heard: "uid/token" per call, and whether it ran on the main thread. */
    private final List<String> logins = new ArrayList<>();
    /**
     * Assertions compare the whole string, so a callback that came off the main thread fails
     * through the suffix.
     */
    private final OnLoginListener listener = (uid, token) ->
            logins.add(uid + "/" + token + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));

    @Before
    public void resetLoginState() {
        // A static flag left true by an earlier test would make BTGoSDK.login start nothing, as
        // the last test shows.
        LoginActivity.loginShowing = false;
        // Releases anything still waiting on a latch an earlier test left behind, before dropping
        // it.
        if (server.account.hold != null) {
            server.account.hold.countDown();
            server.account.hold = null;
        }
        // The server config is shared between tests; keys that tests add are removed, so each test
        // starts from the base config.
        JsonObject config = server.start.config;
        config.getAsJsonObject("control_conf").remove("realnameauth_reg");
        config.getAsJsonObject("control_conf").remove("realnameauth_regtips");
        config.remove("alt_intro");
        config.remove("other_conf");
    }

    /** Init, no saved accounts, the game's activity in front. */
    private void startGame() {
        initSdk();
        // Emptying both cache directories removes saved accounts, so login() lands on the phone
        // page rather than a token login.
        for (String dir : new String[]{StoragePaths.ucacheDir, StoragePaths.filesUcacheDir}) {
            File[] files = new File(dir).listFiles();
            // listFiles gives null for a missing directory, which the loop condition handles.
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        // setup() takes the activity through create, start and resume, so it is the front activity
        // the SDK starts from.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** BTGoSDK.login with the permissions already granted: the login screen it opens. */
    private LoginActivity login() {
        // The permissions are granted before the call, so no permission screen comes first and
        // LoginActivity is the next started activity.
        shadowOf(application).grantPermissions(PERMISSIONS);
        BTGoSDK.login(game, listener);
        LoginActivity login = startedActivity(LoginActivity.class);
        assertEquals("no dead button bar", View.GONE, login.buttonBar.getVisibility());
        return login;
    }

    /** A saved account, as a finished login leaves it, with no session. */
    private PlatformServer.Account savedAccount(String username, String phone) {
        PlatformServer.Account account = server.account.open(username, "pass1234", phone);
        // setCurrentUser leaves the account saved, as the dropdown test later finds through
        // UserStore; nulling currentUser right after ends only the live session.
        UserSession.setCurrentUser(UserInfo.fromJson(account.info.toString()));
        UserSession.currentUser = null;
        return account;
    }

    private static void awaitPage(String what, Fragment page) {
        // An added fragment may still be hidden, so visibility and a created view are checked too.
        await(what, () -> page.isAdded() && !page.isHidden() && page.getView() != null);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Runs the main-looper work the click posted before the caller asserts.
        idle();
    }

    private static void awaitToast(String text) {
        // Only the latest toast counts, so the await succeeds once the expected text is the newest
        // one.
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A list row, laying the list out if it has not been yet. */
    private static View row(RecyclerView list, int position) {
        await("row " + position, () -> {
            // A list that has never been laid out has no view holders; measuring at exactly 480 by
            // 800 and laying out creates the visible rows.
            if (list.findViewHolderForAdapterPosition(position) == null) {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
            }
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private ChooseSubAccountActivity awaitChooser() {
        // Waits until some start is queued, then startedActivity takes it as the chooser.
        await("sub-account screen", () -> shadowOf(application).peekNextStartedActivity() != null);
        return startedActivity(ChooseSubAccountActivity.class);
    }

    @Test
    public void firstLoginBySmsCodeEndsInTheChosenSubAccount() {
        startGame();
        // No permissions are granted yet, so the SDK shows PermissionActivity first.
        BTGoSDK.login(game, listener);
        PermissionActivity permissions = startedActivity(PermissionActivity.class);
        shadowOf(application).grantPermissions(PERMISSIONS);
        // Grants all three and delivers the result the system would, which moves the flow on to
        // LoginActivity.
        permissions.onRequestPermissionsResult(PermissionActivity.REQUEST_PERMISSION_CODE, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        LoginActivity login = startedActivity(LoginActivity.class);
        shadowOf(application).getNextStartedActivity(); // the system's permission request
        awaitPage("phone page", login.phoneLoginFragment);
        View page = login.phoneLoginFragment.getView();
        TextView send = page.findViewById(ResIds.IdRes.tv_send_code);

        // Empty and short numbers are refused by toasts; only the 11-digit number starts the
        // countdown.
        click(page, ResIds.IdRes.tv_send_code);
        awaitToast("请输入手机号");
        type(page, ResIds.IdRes.et_phone, "1391234");
        click(page, ResIds.IdRes.tv_send_code);
        awaitToast("手机号格式不正确");
        type(page, ResIds.IdRes.et_phone, "13912345678");
        click(page, ResIds.IdRes.tv_send_code);
        // Sending starts the countdown at 59s with the button disabled. The server's first 401
        // request carries optype 1, where the reset tests expect 2.
        await("countdown", () -> "59s".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        assertEquals(1, server.received(401).get(0).get("optype").getAsInt());
        String code = server.smsCodes.get("13912345678");
        // Advancing the clock 60 seconds runs the whole countdown, which re-enables the button
        // with its retry text.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取", send.getText().toString());
        assertTrue(send.isEnabled());

        // Picks a code certain to be wrong: if the server's code is 000000 the test types 111111,
        // otherwise it types 000000.
        type(page, ResIds.IdRes.et_sms_code, code.equals("000000") ? "111111" : "000000");
        click(page, ResIds.IdRes.btn_login);
        awaitToast("请先阅读并勾选同意《用户协议与隐私政策》哦～");
        // The unchecked agreement stops the login before any 101 request is sent.
        assertTrue(server.received(101).isEmpty());
        ((CheckBox) page.findViewById(ResIds.IdRes.cb_agree)).setChecked(true);
        click(page, ResIds.IdRes.btn_login);
        awaitToast("验证码错误");
        awaitPage("phone page again", login.phoneLoginFragment);
        // A wrong code keeps the user on the phone page and starts no activity.
        assertNull(shadowOf(application).peekNextStartedActivity());

        type(page, ResIds.IdRes.et_sms_code, code);
        click(page, ResIds.IdRes.btn_login);
        // The right code finishes the login screen, starts the chooser and stores the user with
        // the bound phone.
        ChooseSubAccountActivity chooser = awaitChooser();
        assertTrue(login.isFinishing());
        assertEquals("13912345678", UserStore.loadLoggedInUser().getBindPhoneNum());

        // The first entry of the account's altlist on the server is the sub-account that the first
        // row shows.
        JsonObject alt = server.account.byPhone("13912345678").info.getAsJsonArray("altlist").get(0).getAsJsonObject();
        View first = row(chooser.subAccountList, 0);
        assertEquals("小号①：小号1", ((TextView) first.findViewById(ResIds.IdRes.tvName)).getText().toString());
        first.performClick();
        await("login callback", () -> !logins.isEmpty());
        // The callback carries that sub-account's cpuid and apptoken with no off-main suffix; the
        // session then holds its altid, and the chooser finishes.
        assertEquals(alt.get("cpuid").getAsString() + "/" + alt.get("apptoken").getAsString(), logins.get(0));
        assertEquals(alt.get("altid").getAsString(), UserSession.getSubAccountId());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void passwordLoginRefusesAWrongPassword() {
        startGame();
        server.account.open("player01", "right-pw", "");
        LoginActivity login = login();
        awaitPage("phone page", login.phoneLoginFragment);
        // The phone page is the default; this link switches to the password page.
        click(login.phoneLoginFragment.getView(), ResIds.IdRes.tv_switch_login_mode);
        awaitPage("password page", login.loginFragment);
        View page = login.loginFragment.getView();
        assertEquals(0xFFFF7A00, fill(page.findViewById(ResIds.IdRes.btn_login)));

        type(page, ResIds.IdRes.et_username, "player01");
        type(page, ResIds.IdRes.et_pwd, "wrong-pw");
        click(page, ResIds.IdRes.btn_login);
        awaitToast("账号或密码错误");
        // A refused password leaves the password page in place for a second try with the same
        // form.
        awaitPage("password page again", login.loginFragment);

        type(page, ResIds.IdRes.et_pwd, "right-pw");
        click(page, ResIds.IdRes.btn_login);
        awaitChooser();
        assertEquals("player01", UserSession.getUserName());
        // A successful password login clears the logout flag.
        assertFalse(AccountManager.getInstance().isLogout());
    }

    @Test
    public void registerWithRealNameThenChooseASubAccount() {
        // Set before startGame so the config the SDK fetches at init carries it; the await below
        // confirms it has been stored.
        server.start.config.getAsJsonObject("control_conf").addProperty("realnameauth_reg", 1);
        server.start.config.getAsJsonObject("control_conf").addProperty("realnameauth_regtips", "请填写实名信息");
        startGame();
        await("config", () -> ConfigStore.getInstance().getRealNameAuthReg() == 1);
        LoginActivity login = login();
        awaitPage("phone page", login.phoneLoginFragment);
        click(login.phoneLoginFragment.getView(), ResIds.IdRes.btn_register);
        awaitPage("register page", login.registerFragment);
        View page = login.registerFragment.getView();
        // With mode 1, the real-name fields show on the register page.
        assertEquals(View.VISIBLE, page.findViewById(ResIds.IdRes.realNameContainer).getVisibility());

        // Fields are checked in order, each failure giving a toast: first a 3-character username,
        // then a 3-character password, then a missing ID number.
        type(page, ResIds.IdRes.usernameInput, "abc");
        click(page, ResIds.IdRes.loginButton);
        awaitToast("请输入4-16位数字/字母账号");
        type(page, ResIds.IdRes.usernameInput, "newbie01");
        type(page, ResIds.IdRes.passwordInput, "abc");
        click(page, ResIds.IdRes.loginButton);
        awaitToast("请输入4-16位数字/字母密码");
        type(page, ResIds.IdRes.passwordInput, "secret99");
        // The name is typed with an inner space.
        type(page, ResIds.IdRes.nameInput, "张 三");
        click(page, ResIds.IdRes.loginButton);
        awaitToast("请输入身份证号码");
        type(page, ResIds.IdRes.idCardInput, "110101199001011234");
        ((CheckBox) page.findViewById(ResIds.IdRes.agreeCheckBox)).setChecked(true);
        click(page, ResIds.IdRes.loginButton);

        awaitChooser();
        PlatformServer.Account account = server.accounts.get("newbie01");
        // The server holds exactly the typed password and the name without its space, marked isreg
        // "1".
        assertEquals("secret99", account.password);
        assertEquals("张三", account.get("name"));
        assertEquals("1", account.get("isreg"));
        assertEquals("newbie01", UserSession.getUserName());
    }

    @Test
    public void forcedRealNameWithoutNoticeOpensTheFields() {
        // Mode 2 with no regtips key set: both the real-name section and its fields must be
        // visible.
        server.start.config.getAsJsonObject("control_conf").addProperty("realnameauth_reg", 2);
        startGame();
        await("config", () -> ConfigStore.getInstance().getRealNameAuthReg() == 2);
        LoginActivity login = login();
        awaitPage("phone page", login.phoneLoginFragment);
        click(login.phoneLoginFragment.getView(), ResIds.IdRes.btn_register);
        awaitPage("register page", login.registerFragment);
        View page = login.registerFragment.getView();
        assertEquals(View.VISIBLE, page.findViewById(ResIds.IdRes.realNameSection).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(ResIds.IdRes.realNameContainer).getVisibility());
    }

    @Test
    public void resetAndRegisterKeepAPasswordWithASemicolon() {
        // Mode 1 makes the register step below ask for a name and an ID number as well.
        server.start.config.getAsJsonObject("control_conf").addProperty("realnameauth_reg", 1);
        startGame();
        server.account.open("semi01", "old-pass", "13700002222");
        await("config", () -> ConfigStore.getInstance().getRealNameAuthReg() == 1);
        LoginActivity login = login();
        awaitPage("phone page", login.phoneLoginFragment);
        click(login.phoneLoginFragment.getView(), ResIds.IdRes.tv_switch_login_mode);
        awaitPage("password page", login.loginFragment);
        click(login.loginFragment.getView(), ResIds.IdRes.tv_help);
        awaitPage("reset page", login.resetPasswordFragment);
        View reset = login.resetPasswordFragment.getView();
        type(reset, ResIds.IdRes.et_phone, "13700002222");
        click(reset, ResIds.IdRes.tv_get_code);
        await("sms code", () -> server.smsCodes.containsKey("13700002222"));
        type(reset, ResIds.IdRes.et_code, server.smsCodes.get("13700002222"));
        // A semicolon inside the new password must reach the server unchanged.
        type(reset, ResIds.IdRes.et_pwd, "new;pass");
        click(reset, ResIds.IdRes.btn_submit);
        awaitToast("已更改密码");
        assertEquals("new;pass", server.accounts.get("semi01").password);

        // A finished reset leads to a new LoginActivity, which is used here to register.
        LoginActivity again = startedActivity(LoginActivity.class);
        awaitPage("phone page", again.phoneLoginFragment);
        click(again.phoneLoginFragment.getView(), ResIds.IdRes.btn_register);
        awaitPage("register page", again.registerFragment);
        View page = again.registerFragment.getView();
        type(page, ResIds.IdRes.usernameInput, "semi02");
        type(page, ResIds.IdRes.passwordInput, "pa;ss99");
        type(page, ResIds.IdRes.nameInput, "李四");
        type(page, ResIds.IdRes.idCardInput, "110101199001011234");
        ((CheckBox) page.findViewById(ResIds.IdRes.agreeCheckBox)).setChecked(true);
        click(page, ResIds.IdRes.loginButton);
        awaitChooser();
        PlatformServer.Account account = server.accounts.get("semi02");
        // The registration password keeps its semicolon too.
        assertEquals("pa;ss99", account.password);
        assertEquals("李四", account.get("name"));
    }

    @Test
    public void savedAccountLogsInByTokenAndCanBeCancelled() throws Exception {
        startGame();
        // The saved account makes login() start a token login, shown on the logging-in page.
        savedAccount("saved01", "");
        // The latch is counted down only after back is pressed, so the cancel happens while the
        // first token request is still open.
        server.account.hold = new CountDownLatch(1);
        LoginActivity login = login();
        awaitPage("logging-in page", login.loggingInFragment);
        View page = login.loggingInFragment.getView();
        assertEquals("saved01", ((TextView) page.findViewById(ResIds.IdRes.tv_user_name)).getText().toString());

        // Back from the logging-in page opens the password form instead.
        click(page, ResIds.IdRes.tv_back);
        awaitPage("password page", login.loginFragment);
        server.account.hold.countDown();
        LoginFragment form = login.loginFragment;
        assertEquals("saved01", form.userNameInput.getText().toString());
        // The form keeps the saved name and stays in token mode, so no password is needed.
        assertTrue(form.tokenLogin);

        // Cleared so this second attempt does not wait on a latch.
        server.account.hold = null;
        click(form.getView(), ResIds.IdRes.btn_login);
        awaitChooser();
        // Two 103 requests: the cancelled one and this one.
        assertEquals(2, server.received(103).size());
        assertEquals("saved01", UserSession.getUserName());
    }

    @Test
    public void staleTokenLandsOnRetryPage() {
        startGame();
        PlatformServer.Account account = savedAccount("saved02", "");
        // Changing the server's token makes the saved one stale.
        account.info.addProperty("token", "renewed-elsewhere");
        LoginActivity login = login();
        awaitPage("retry page", login.loginRetryFragment);
        View page = login.loginRetryFragment.getView();
        awaitToast("登录已失效，请重新登录");
        assertEquals("saved02", ((TextView) page.findViewById(ResIds.IdRes.tv_user_name)).getText().toString());
        // The refused token is cleared from the stored user.
        assertEquals("", UserStore.loadLoggedInUser().getToken());

        click(page, ResIds.IdRes.tv_retry);
        // Retry sends a second 103 request, which fails the same way and returns to the retry
        // page.
        await("second try", () -> server.received(103).size() == 2);
        awaitPage("retry page again", login.loginRetryFragment);

        click(page, ResIds.IdRes.tv_back);
        awaitPage("password page", login.loginFragment);
        assertEquals("saved02", login.loginFragment.userNameInput.getText().toString());
        assertEquals("", login.loginFragment.pwdInput.getText().toString());
        // Back from here gives an empty password in password mode, unlike the cancel test, where
        // token mode stays on.
        assertFalse(login.loginFragment.tokenLogin);
    }

    @Test
    public void savedAccountsDropdownFillsAndDeletes() {
        startGame();
        savedAccount("first01", "");
        savedAccount("second02", "");
        // With the logout flag set, login() opens the phone page instead of logging in with the
        // saved token.
        AccountManager.getInstance().setLogout(true);
        LoginActivity login = login();
        awaitPage("phone page", login.phoneLoginFragment);
        click(login.phoneLoginFragment.getView(), ResIds.IdRes.tv_switch_login_mode);
        LoginFragment form = login.loginFragment;
        awaitPage("password page", form);
        // Both saved accounts must be loaded before the arrow can list them.
        await("saved accounts", () -> form.accounts.size() == 2);

        click(form.getView(), ResIds.IdRes.iv_account_arrow);
        // Advances the main-looper clock 300 ms, letting delayed work from the click run before
        // the popup is checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        PopupWindow popup = form.accountPopup;
        assertTrue(popup.isShowing());
        View second = rowNamed(form.accountPopup.recyclerView, "second02");
        second.performClick();
        idle();
        assertFalse(popup.isShowing());
        assertEquals("second02", form.userNameInput.getText().toString());
        // Picking a row closes the popup, fills in the name and switches to token login.
        assertTrue(form.tokenLogin);

        click(form.getView(), ResIds.IdRes.iv_account_arrow);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Deleting a row removes that account from storage and from the form's list, leaving the
        // other one.
        rowNamed(form.accountPopup.recyclerView, "first01").findViewById(ResIds.IdRes.ivDelete).performClick();
        idle();
        List<UserInfo> left = UserStore.loadUsers();
        assertEquals(1, left.size());
        assertEquals("second02", left.get(0).getUserName());
        assertEquals(1, form.accounts.size());
    }

    private static View rowNamed(RecyclerView list, String name) {
        // Checks each adapter position in turn, laying the list out as needed; if no row matches,
        // the test fails with the name.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (name.equals(((TextView) row.findViewById(ResIds.IdRes.tvAccount)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void resetPasswordBySmsThenOnlyTheNewPasswordWorks() {
        startGame();
        server.account.open("forgetful", "old-pass", "13700001111");
        // Waits for the service info from the config, so the service dialog below has content.
        await("config", () -> ConfigStore.getInstance().getServiceInfo() != null);
        LoginActivity login = login();
        awaitPage("phone page", login.phoneLoginFragment);
        click(login.phoneLoginFragment.getView(), ResIds.IdRes.tv_switch_login_mode);
        awaitPage("password page", login.loginFragment);
        click(login.loginFragment.getView(), ResIds.IdRes.tv_help);
        awaitPage("reset page", login.resetPasswordFragment);
        View page = login.resetPasswordFragment.getView();

        // The service icon opens a dialog with the service contact line.
        click(page, ResIds.IdRes.iv_service);
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service.isShowing());
        assertTrue(texts(service.getWindow().getDecorView()).contains("Q  Q：800012345"));
        service.dismiss();

        type(page, ResIds.IdRes.et_phone, "13700001111");
        click(page, ResIds.IdRes.tv_get_code);
        await("sms code", () -> server.smsCodes.containsKey("13700001111"));
        // The code request goes out under 401 with optype 2, where the phone page's request used
        // 1.
        assertEquals(2, server.received(401).get(0).get("optype").getAsInt());
        type(page, ResIds.IdRes.et_code, server.smsCodes.get("13700001111"));
        type(page, ResIds.IdRes.et_pwd, "new-pass");
        click(page, ResIds.IdRes.btn_submit);
        awaitToast("已更改密码");
        // A successful reset finishes the login screen and starts a new one.
        assertTrue(login.isFinishing());

        LoginActivity again = startedActivity(LoginActivity.class);
        awaitPage("phone page", again.phoneLoginFragment);
        click(again.phoneLoginFragment.getView(), ResIds.IdRes.tv_switch_login_mode);
        View form = again.loginFragment.getView();
        awaitPage("password page", again.loginFragment);
        type(form, ResIds.IdRes.et_username, "forgetful");
        type(form, ResIds.IdRes.et_pwd, "old-pass");
        click(form, ResIds.IdRes.btn_login);
        // After the reset the old password is refused, and only the new one logs in.
        awaitToast("账号或密码错误");
        awaitPage("password page again", again.loginFragment);
        type(form, ResIds.IdRes.et_pwd, "new-pass");
        click(form, ResIds.IdRes.btn_login);
        awaitChooser();
        assertEquals("forgetful", UserSession.getUserName());
    }

    @Test
    public void subAccountScreenAddsUpToTheLimitAndShowsTheIntro() {
        JsonObject intro = new JsonObject();
        intro.addProperty("brief", "小号之间数据独立");
        intro.addProperty("note", "每个账号最多两个小号");
        // upperlimit is 2, and the account from loggedIn shows one sub-account, so exactly one
        // more can be added.
        intro.addProperty("upperlimit", 2);
        server.start.config.add("alt_intro", intro);
        startGame();
        await("config", () -> ConfigStore.getInstance().getAltIntroInfo() != null);
        PlatformServer.Account account = loggedIn("owner01");
        JumpHelper.openChooseSubAccount();
        ChooseSubAccountActivity chooser = awaitChooser();
        // The screen shows the intro note itself; the brief appears only in the dialog the link
        // opens.
        assertEquals("每个账号最多两个小号", chooser.introText.getText().toString());

        chooser.addButton.performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        EditText name = add.findViewById(ResIds.id.et_sub_account_input);
        // The left dialog button submits; with an empty name it only shows a toast.
        add.findViewById(ResIds.id.btn_base_dialog_left).performClick();
        awaitToast("请输入小号名称");
        name.setText("一二三四五六七八九十");
        // The input keeps at most eight characters, so ten typed come back as the first eight.
        assertEquals("一二三四五六七八", name.getText().toString());
        add.findViewById(ResIds.id.btn_base_dialog_left).performClick();
        await("new sub-account", () -> chooser.subAccountAdapter.getItemCount() == 2);
        assertFalse(add.isShowing());
        // The server gets the shortened name in its 122 request and now lists two sub-accounts,
        // with the new one shown second.
        assertEquals("一二三四五六七八", server.received(122).get(0).get("nickname").getAsString());
        assertEquals(2, account.info.getAsJsonArray("altlist").size());
        assertEquals("小号②：一二三四五六七八", ((TextView) row(chooser.subAccountList, 1).findViewById(ResIds.IdRes.tvName)).getText().toString());

        int dialogs = ShadowDialog.getShownDialogs().size();
        chooser.addButton.performClick();
        awaitToast("小号数量已达上限");
        // At the limit the add button shows a toast and opens no dialog, so the shown-dialog count
        // is unchanged.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        chooser.introLink.performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertTrue(texts(message.getWindow().getDecorView()).contains("小号之间数据独立"));
    }

    @Test
    public void subAccountScreenServiceRowsAndBackToLogin() {
        JsonObject service = new JsonObject();
        service.addProperty("service_qq", "55667788");
        service.addProperty("service_wx", "btgo-kefu");
        service.addProperty("service_nickname", "小美");
        JsonObject other = new JsonObject();
        other.add("vip_service_conf", service);
        // The service contact settings go into the config under other_conf before init, so the
        // chooser can show its service panel.
        server.start.config.add("other_conf", other);
        startGame();
        loggedIn("owner02");
        JumpHelper.openChooseSubAccount();
        ChooseSubAccountActivity chooser = awaitChooser();
        await("service panel", () -> chooser.servicePanel.getVisibility() == View.VISIBLE);

        chooser.openQqButton.performClick();
        Intent qq = shadowOf(application).getNextStartedActivity();
        // The first button starts a chat intent built from the configured number.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=55667788", qq.getDataString());
        chooser.copyWxButton.performClick();
        // The copy button puts the configured account ID on the clipboard.
        assertEquals("btgo-kefu", clipboard());

        final List<String> broadcasts = new ArrayList<>();
        // Registered before the back click, to count logout-success broadcasts.
        BroadcastUtil.registerMultiReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.brivivia.sdk.LOGOUT_SUCCESS"));
        chooser.backText.performClick();
        idle();
        assertEquals(1, broadcasts.size());
        assertFalse(UserSession.isLoggedIn());
        assertTrue(chooser.isFinishing());
        Intent reopened = shadowOf(application).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), reopened.getComponent().getClassName());
        // Back sends one logout broadcast, ends the session, finishes the chooser and reopens
        // login. The extra's default here is true, so the test also fails when the extra is
        // missing.
        assertFalse(reopened.getBooleanExtra("intent_key_isauto_loading", true));
    }

    @Test
    public void secondLoginWhileOneIsShowingIsIgnored() {
        startGame();
        // login() leaves LoginActivity showing, so the second call below must start nothing.
        login();
        BTGoSDK.login(game, listener);
        idle();
        assertNull(shadowOf(application).getNextStartedActivity());
    }
}
