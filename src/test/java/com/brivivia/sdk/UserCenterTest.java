/*
 * Exercises the logged-in parts of the SDK through real views under Robolectric. The float ball
 * comes from showFloatView, and its windows are found through the activity's
 * ShadowWindowManagerImpl. Its menu opens the personal centre, whose rows lead to the password,
 * phone, real-name and gift screens. Login success, sent through CallbackNotifier, starts the
 * anti-addiction polling, the identity guide and the speed button. Most flows send a request and
 * then await the server's recorded command (401, 107 to 113, 1101) or a toast. Singletons such as
 * FloatButtonManager.instance and FcmPushPresenter.instance are nulled before login so they are
 * rebuilt for the test. Any change to the shared start config is undone in finally blocks.
 */
package com.brivivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.config.CallbackNotifier;
import app.config.ConfigStore;
import app.data.FcmConfig;
import app.floatview.FloatBallManager;
import app.floatview.FloatButtonManager;
import app.floatview.JumpHelper;
import app.payment.dialog.ImageDialog;
import app.payment.dialog.SpeedDialog;
import app.presenter.FcmPushPresenter;
import app.user.UserSession;
import app.util.AccountManager;
import app.util.ResIds;

import com.brivivia.sdk.api.BTGoSDK;
import com.brivivia.sdk.common.entity.OtherScatteredConfigInfo;
import com.brivivia.sdk.common.entity.RedPointInfo;
import com.brivivia.sdk.common.user.UserInfo;
import com.brivivia.sdk.ui.activity.BindPhoneActivity;
import com.brivivia.sdk.ui.activity.GameWebActivity;
import com.brivivia.sdk.ui.activity.GetRebateTipActivity;
import com.brivivia.sdk.ui.activity.IdentityCollectNewActivity;
import com.brivivia.sdk.ui.activity.IdentityGuideDialogActivity;
import com.brivivia.sdk.ui.activity.ModifyPwdActivity;
import com.brivivia.sdk.ui.activity.ModifyPwdByPhoneActivity;
import com.brivivia.sdk.ui.activity.MyGiftListActivity;
import com.brivivia.sdk.ui.activity.OnlineControlActivity;
import com.brivivia.sdk.ui.activity.PersonalCenterActivity;
import com.brivivia.sdk.ui.activity.PersonalMsgActivity;
import com.brivivia.sdk.ui.activity.ReBindPhoneActivity;
import com.brivivia.sdk.ui.activity.RebateListActivity;
import com.brivivia.sdk.ui.activity.ServiceCenterActivity;
import com.brivivia.sdk.ui.widget.RedPointImageView;
import com.brivivia.sdk.ui.widget.button.SwitchButton;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.PlatformServer;

/** Float ball, personal centre, account security, real name, anti-addiction, identity guide and speed button. */
public class UserCenterTest extends SdkTestBase {

    /**
     * Several checks happen in order. No ball appears before login. Repeated showFloatView calls
     * add exactly one ball. A drag snaps the ball to the edge and later half-hides it. The menu
     * clears the ball's red point and sends stats 11 to 14.
     */
    @Test
    public void floatBallShowsOnceSnapsHalfHidesAndItsMenuOpensTheScreens() {
        initSdk();
        // News for module 1 at version v2 lights the second (personal centre) menu item. Later, v2
        // is also the RedPointInfo passed in the centre's intent.
        server.center.news.put(1, "v2");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BTGoSDK.showFloatView(game);
        idle();
        assertEquals(0, balls(game).size());

        loggedIn("ball1");
        // onCreate and onResume of the game may both ask for it before the main thread runs.
        BTGoSDK.showFloatView(game);
        // This second call comes before any idle, imitating onCreate and onResume both asking. The
        // third call, after idle, checks that an existing ball is reused.
        BTGoSDK.showFloatView(game);
        idle();
        BTGoSDK.showFloatView(game);
        idle();
        assertEquals(1, balls(game).size());
        FloatBallManager manager = BTGoSDK.sFloatViewHelper;
        RedPointImageView ball = manager.getBallView();
        await("red points (801)", ball::isShowRedPoint);

        int width = manager.screenSize[0];
        // The drag starts near the left edge and is released 60 px from the right edge. The ball
        // then sits flush against the right edge: for example, with width 320 and a 40 px ball, x
        // is 280.
        touch(ball, MotionEvent.ACTION_DOWN, 20, 200);
        touch(ball, MotionEvent.ACTION_MOVE, width - 60, 220);
        touch(ball, MotionEvent.ACTION_UP, width - 60, 220);
        assertEquals(width - ball.getMeasuredWidth(), manager.getBallParams().x);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After three idle seconds the ball half-hides. In the same example, x moves to 320 - 20 =
        // 300, leaving half the ball off screen.
        assertEquals(width - ball.getMeasuredWidth() / 2, manager.getBallParams().x);

        View menu = tap(game, ball);
        assertEquals("返利\n个人中心\n客服\n", texts(menu));
        // Opening the menu moves the red point from the ball to the item it belongs to. The third
        // item has no news, so it shows none.
        assertFalse(ball.isShowRedPoint());
        assertTrue(((RedPointImageView) menu.findViewById(ResIds.IdRes.secondMenuItemId)).isShowRedPoint());
        assertFalse(((RedPointImageView) menu.findViewById(ResIds.IdRes.thirdMenuItemId)).isShowRedPoint());
        await("menu stat", () -> stats().contains(11));

        // A click both starts the screen and closes the menu, as the empty menu list right after
        // shows.
        menu.findViewById(ResIds.IdRes.firstMenuItemId).performClick();
        assertStarted(RebateListActivity.class);
        assertTrue(menus(game).isEmpty());
        // Once the scattered config names a package, the rebate item starts GetRebateTipActivity
        // instead of RebateListActivity.
        JsonObject other = new JsonObject();
        other.addProperty("android_btgo_pkgname", "com.btgo.box");
        other.addProperty("apply_fanli_tips", "去盒子申请返利");
        other.addProperty("apply_fanli_downloadtips", "下载盒子申请返利");
        ConfigStore.getInstance().setScatteredConfigInfo(OtherScatteredConfigInfo.fromJson(other.toString()));
        tap(game, ball).findViewById(ResIds.IdRes.firstMenuItemId).performClick();
        assertStarted(GetRebateTipActivity.class);
        tap(game, ball).findViewById(ResIds.IdRes.secondMenuItemId).performClick();
        Intent personal = assertStarted(PersonalCenterActivity.class);
        assertEquals("v2", ((RedPointInfo) personal.getParcelableExtra("KEY_DATA")).getVersion());
        tap(game, ball).findViewById(ResIds.IdRes.thirdMenuItemId).performClick();
        assertStarted(ServiceCenterActivity.class);
        await("item stats", () -> stats().containsAll(Arrays.asList(12, 13, 14)));
    }

    /**
     * Neither a logout with the menu open nor the destruction of the activity that holds them may
     * leave a ball, menu or speed button attached.
     */
    @Test
    public void logoutWithTheMenuOpenOrAClosedGameLeavesNoBallOrSpeedButtonBehind() {
        initSdk();
        loggedIn("ball2");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BTGoSDK.showFloatView(game);
        idle();
        tap(game, BTGoSDK.sFloatViewHelper.getBallView());
        UserSession.logout();
        // Removal runs through the main looper. Three seconds also covers the delayed half-hide
        // that the ball schedules.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(balls(game).isEmpty() && menus(game).isEmpty());

        loggedIn("speed2");
        // The speed button manager is a singleton. Nulling it makes this login build a new one on
        // the resumed activity.
        FloatButtonManager.instance = null;
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        BTGoSDK.onResume(first.get());
        CallbackNotifier.notifyLoginSuccess("cp2", "token2");
        BTGoSDK.showFloatView(first.get());
        idle();
        assertEquals(1, balls(first.get()).size());
        assertEquals(1, speedButtons(first.get()).size());
        // Both the SDK hook and the real activity destruction run before the check. Only together
        // do they remove the ball and the speed button.
        BTGoSDK.onDestroy(first.get());
        first.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(balls(first.get()).isEmpty() && speedButtons(first.get()).isEmpty());

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        BTGoSDK.onResume(next);
        CallbackNotifier.notifyLoginSuccess("cp2", "token2");
        idle();
        // After a new login, the button must attach to the newly resumed activity, not to the
        // destroyed one, which is why its context is compared.
        assertEquals(1, speedButtons(next).size());
        assertEquals(next, speedButtons(next).get(0).getContext());
    }

    /**
     * The centre shows the user's data. Its switch toggles the ball, each row opens its screen,
     * the message row clears news by storing the version, and logout ends the session.
     */
    @Test
    public void personalCentreShowsTheUserTogglesTheBallOpensRowsAndLogsOut() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        initSdk();
        PlatformServer.Account account = loggedIn("center1");
        account.info.addProperty("headurl", server.center.imageUrl("avatar-center1"));
        account.info.addProperty("nickname", "小明");
        // A coin value of 12.5 is shown with two decimals as 12.50. The phone is shown masked,
        // keeping the first 3 and last 4 digits.
        account.info.addProperty("coin", 12.5);
        account.info.addProperty("vip", 2);
        account.info.addProperty("official", 1);
        account.info.addProperty("isreg", 1);
        // The session user is replaced with the edited account info, so the centre reads these
        // extra fields.
        UserSession.setCurrentUser(UserInfo.fromJson(account.info.toString()));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BTGoSDK.showFloatView(game);
        idle();
        View ball = BTGoSDK.sFloatViewHelper.getBallView();
        RedPointInfo news = RedPointInfo.parseList("[{\"modid\":1,\"state\":1,\"version\":\"v7\"}]").get(0);

        JumpHelper.openPersonalCenter(game, news);
        PersonalCenterActivity centre = startedActivity(PersonalCenterActivity.class);
        String shown = texts(centre.getWindow().getDecorView());
        for (String text : new String[]{"小明", "账号：center1", "12.50", "138****8000", "已实名"}) {
            assertTrue(shown, shown.contains(text));
        }
        // vip 2 maps to the ic_vip_grade_2 drawable. getCreatedFromResId checks which resource the
        // image was loaded from.
        assertEquals(ResIds.DrawableRes.ic_vip_grade_2, shadowOf(centre.vipLevelImage.getDrawable()).getCreatedFromResId());
        await("avatar from the stand-in", () -> centre.avatarImage.getDrawable() instanceof RoundedDrawable
                && ((RoundedDrawable) centre.avatarImage.getDrawable()).getSourceBitmap().getWidth() == 64);

        // Each click flips the ball's visibility. idle() lets the change reach the ball before it
        // is read.
        centre.floatLayout.performClick();
        idle();
        assertEquals(View.GONE, ball.getVisibility());
        centre.floatLayout.performClick();
        idle();
        assertEquals(View.VISIBLE, ball.getVisibility());

        assertEquals(View.VISIBLE, centre.redPointImage.getVisibility());
        // Opening messages hides the centre's red point and stores v7 in AccountManager. A centre
        // built again with the same news therefore shows no point.
        opens(centre.messageLayout, PersonalMsgActivity.class);
        assertEquals(View.GONE, centre.redPointImage.getVisibility());
        assertEquals("v7", AccountManager.getInstance().getPersonalRedPointVersion());
        opens(centre.gameRecordLayout, MyGiftListActivity.class);
        opens(centre.identityLayout, IdentityCollectNewActivity.class);
        opens(centre.changePhoneLayout, ReBindPhoneActivity.class);
        opens(centre.modifyPwdLayout, ModifyPwdActivity.class);
        // The security row also leads to ModifyPwdActivity while the login type is unset. Login
        // type 1 switches the password row to the phone-based screen.
        opens(centre.securityLayout, ModifyPwdActivity.class);
        UserSession.getCurrentUser().setLoginType(1);
        opens(centre.modifyPwdLayout, ModifyPwdByPhoneActivity.class);
        PersonalCenterActivity again = Robolectric.buildActivity(PersonalCenterActivity.class, personalIntent(news)).setup().get();
        assertEquals(View.GONE, again.redPointImage.getVisibility());

        centre.logoutLayout.performClick();
        await("logout", () -> !UserSession.isLoggedIn() && centre.isFinishing());
        // Logout finishes asynchronously. The extra idle lets the ball removal run before the
        // window check.
        idle();
        assertTrue(AccountManager.getInstance().isLogout());
        assertTrue(balls(game).isEmpty());
    }

    /**
     * When the avatar request fails once, the centre must retry it. The 64 px bitmap only arrives
     * on the second request.
     */
    @Test
    public void anAvatarWhoseFirstDownloadFailsIsFetchedAgain() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        initSdk();
        PlatformServer.Account account = loggedIn("center2");
        account.info.addProperty("headurl", server.center.imageUrl("avatar-center2"));
        UserSession.setCurrentUser(UserInfo.fromJson(account.info.toString()));
        server.center.failOnce("avatar-center2");
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class, personalIntent(null)).setup().get();
        await("avatar on the second try", () -> centre.avatarImage.getDrawable() instanceof RoundedDrawable
                && ((RoundedDrawable) centre.avatarImage.getDrawable()).getSourceBitmap().getWidth() == 64);
    }

    /**
     * The server rejects a wrong old password with a toast. A too-short new one is refused
     * locally. A valid change updates the stored password and the session token.
     */
    @Test
    public void changePasswordChecksTheOldOneAndKeepsTheUserWithTheNewToken() {
        initSdk();
        PlatformServer.Account account = loggedIn("pwd1");
        ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(screen.oldPwdInput, "wrong99");
        type(screen.newPwdInput, "newpass1");
        screen.submitButton.performClick();
        await("107 refused", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(screen.oldPwdInput, "pass1234");
        // "abc" has 3 characters, below the 4 to 16 range. The single 107 request checked next
        // shows it never reached the server.
        type(screen.newPwdInput, "abc");
        screen.submitButton.performClick();
        assertEquals("请输入4-16位新密码", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received(107).size());

        String oldToken = UserSession.getUserToken();
        type(screen.newPwdInput, "newpass1");
        screen.submitButton.performClick();
        await("password changed", screen::isFinishing);
        assertEquals("newpass1", account.password);
        assertNotEquals(oldToken, UserSession.getUserToken());
        // The new token is the one the server now holds for the account. The session therefore
        // stays logged in.
        assertEquals(account.get("token"), UserSession.getUserToken());
    }

    /**
     * The 401 request uses optype 2 and sends the code to the phone already bound, without any
     * phone input. Command 108 then sets the new password and the token.
     */
    @Test
    public void passwordByPhoneSendsTheCodeToTheBoundPhone() {
        initSdk();
        PlatformServer.Account account = withPhone(loggedIn("pwd2"), "13700000002");
        ModifyPwdByPhoneActivity screen = Robolectric.buildActivity(ModifyPwdByPhoneActivity.class).setup().get();
        screen.sendCodeButton.performClick();
        await("code (401)", () -> server.smsCodes.containsKey("13700000002") && !screen.sendCodeButton.isEnabled());
        assertEquals(2, server.received(401).get(0).get("optype").getAsInt());
        type(screen.codeInput, server.smsCodes.get("13700000002"));
        type(screen.pwdInput, "phonepass");
        screen.submitButton.performClick();
        await("108", screen::isFinishing);
        assertEquals("phonepass", account.password);
        assertEquals(account.get("token"), UserSession.getUserToken());
    }

    /**
     * Binding works from an empty phone. A wrong code keeps the screen open. A correct one stores
     * the phone and refreshes an open centre.
     */
    @Test
    public void bindPhoneShowsTheNewPhoneInThePersonalCentre() {
        initSdk();
        // An empty phone is what makes the centre's phone row open BindPhoneActivity rather than
        // ReBindPhoneActivity.
        withPhone(loggedIn("bind1"), "");
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        opens(centre.changePhoneLayout, BindPhoneActivity.class);
        BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(screen.phoneInput, "13900001111");
        screen.sendCodeButton.performClick();
        await("code (401)", () -> server.smsCodes.containsKey("13900001111"));
        assertEquals(4, server.received(401).get(0).get("optype").getAsInt());
        // Appending a digit makes the code wrong while keeping the phone, so only the code check
        // can fail.
        type(screen.smsCodeInput, server.smsCodes.get("13900001111") + "9");
        screen.submitButton.performClick();
        await("wrong code (111)", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        type(screen.smsCodeInput, server.smsCodes.get("13900001111"));
        screen.submitButton.performClick();
        await("bound (111)", screen::isFinishing);
        // After a successful bind, getAccessToken returns the bound phone number.
        assertEquals("13900001111", UserSession.getAccessToken());
        await("centre refreshed", () -> "139****1111".equals(centre.phoneText.getText().toString()));
    }

    /**
     * Both old and new phones get codes, with optype 3 and 4. Swapped codes are refused; matching
     * codes move the binding.
     */
    @Test
    public void rebindPhoneNeedsTheCodesOfTheOldAndTheNewPhone() {
        initSdk();
        withPhone(loggedIn("rebind1"), "13700000003");
        ReBindPhoneActivity screen = Robolectric.buildActivity(ReBindPhoneActivity.class).setup().get();
        assertEquals("原手机号：13700000003", screen.oldPhoneText.getText().toString());
        screen.sendOldCodeButton.performClick();
        type(screen.newPhoneInput, "13700000004");
        screen.sendNewCodeButton.performClick();
        await("codes (401)", () -> server.smsCodes.containsKey("13700000003") && server.smsCodes.containsKey("13700000004"));
        List<JsonObject> sent = server.received(401);
        // The two 401 requests are sent independently and can arrive in either order, so their
        // optypes are checked as a sum of 7.
        assertEquals(3 + 4, sent.get(0).get("optype").getAsInt() + sent.get(1).get("optype").getAsInt());
        type(screen.oldCodeInput, server.smsCodes.get("13700000004"));
        type(screen.newCodeInput, server.smsCodes.get("13700000003"));
        screen.confirmButton.performClick();
        // showedToast searches every toast, not just the latest, so a later toast cannot hide the
        // refusal.
        await("swapped codes refused (109)", () -> ShadowToast.showedToast("验证码错误"));

        type(screen.oldCodeInput, server.smsCodes.get("13700000003"));
        type(screen.newCodeInput, server.smsCodes.get("13700000004"));
        screen.confirmButton.performClick();
        await("rebound (109)", screen::isFinishing);
        assertEquals("13700000004", UserSession.getAccessToken());
    }

    /**
     * The form becomes usable after status command 112. A 10-character ID is refused. An
     * 18-character ID succeeds, sets points to 1 and the card name, and a reopened form is shown
     * locked.
     */
    @Test
    public void realNameSubmitsUpdatesTheUserAndThenShowsTheLockedForm() {
        initSdk();
        loggedIn("real1");
        IdentityCollectNewActivity screen = Robolectric.buildActivity(IdentityCollectNewActivity.class).setup().get();
        // The status request starts after a delay. One second of looper time lets it go out before
        // the await.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await("status (112)", () -> !server.received(112).isEmpty());
        assertTrue(screen.submitButton.isEnabled());
        type(screen.nameEdit, "张三");
        type(screen.idCardEdit, "1101011990");
        screen.submitButton.performClick();
        await("refused (113)", () -> "身份证号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));

        type(screen.idCardEdit, "110101199001011234");
        screen.submitButton.performClick();
        await("submitted (113+117)", screen::isFinishing);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, UserSession.getPoints());
        assertEquals("张三", UserSession.getCurrentUser().cardName);

        IdentityCollectNewActivity again = Robolectric.buildActivity(IdentityCollectNewActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await("verified form", () -> !again.submitButton.isEnabled());
        assertEquals("已实名认证", again.submitButton.getText().toString());
        assertEquals("110101199001011234", again.idCardEdit.getText().toString());
        assertFalse(again.nameEdit.isEnabled());
    }

    /**
     * With anti-addiction on and a 120-second interval, the first 1101 poll comes after 59 and
     * before 62 seconds. It opens the control screen with a real-name form. Once verified, the
     * next poll opens nothing, and a minor's ID leads to the offline screen.
     */
    @Test
    public void antiAddictionPollsOnItsScheduleAndOpensTheControlScreen() {
        // This config object is shared with other tests, so the finally block removes both added
        // properties.
        JsonObject control = server.start.config.getAsJsonObject("control_conf");
        control.addProperty("fcmstate", 1);
        control.addProperty("fcminterval", 120);
        try {
            initSdk();
            await("config (802)", () -> ConfigStore.getInstance().getFcmState() == 1);
            loggedIn("fcm1");
            // The presenter is a singleton. Nulling it makes this login start a fresh poll
            // schedule.
            FcmPushPresenter.instance = null;
            CallbackNotifier.notifyLoginSuccess("cp1", "token1");
            ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
            assertTrue(server.received(1101).isEmpty());
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            await("1101", () -> shadowOf(application).peekNextStartedActivity() != null);
            Intent intent = assertStarted(OnlineControlActivity.class);
            assertEquals(1, ((FcmConfig) intent.getSerializableExtra("key_fcminfo")).getFcmType());
            OnlineControlActivity screen = Robolectric.buildActivity(OnlineControlActivity.class, intent).setup().get();
            assertEquals("提交信息", screen.rightButton.getText().toString());
            assertEquals(View.VISIBLE, screen.formLayout.getVisibility());
            assertTrue(texts(screen.tipView).contains("实名认证"));

            type(screen.nameInput, "李四");
            type(screen.idCardInput, "110101199001015678");
            screen.rightButton.performClick();
            await("real name (113)", screen::isFinishing);
            // 121 seconds passes the 120-second interval after the form closes, so exactly one
            // more poll is due.
            ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
            await("next 1101", () -> server.received(1101).size() == 2);
            idle();
            assertNull(shadowOf(application).peekNextStartedActivity());

            // a verified minor is sent offline
            server.accounts.get("fcm1").info.addProperty("idcard", "110101201501015678");
            // the next poll is counted from when the second answer is handled, so the clock moves on in steps
            await("third 1101", () -> {
                // The clock moves in 10-second steps inside the await, so the poll scheduled after
                // the second answer fires whenever that answer was handled.
                ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
                return shadowOf(application).peekNextStartedActivity() != null;
            });
            screen = Robolectric.buildActivity(OnlineControlActivity.class, assertStarted(OnlineControlActivity.class)).setup().get();
            assertEquals("下线休息", screen.leftButton.getText().toString());
            assertEquals(View.GONE, screen.formLayout.getVisibility());
        } finally {
            control.remove("fcmstate");
            control.remove("fcminterval");
        }
    }

    /**
     * After login, the guide image opens as a dialog. Tapping the image opens the configured page.
     * Whether the dialog can close depends on realnameauth_loginafter: 1 allows it, 2 hides the
     * close button and ignores the tap and back.
     */
    @Test
    public void identityGuideImageOpensThePrivacyPageAndFollowsTheCloseRule() {
        JsonObject control = server.start.config.getAsJsonObject("control_conf");
        control.addProperty("realnameauth_loginafter", 1);
        control.addProperty("realnameauth_guide", server.center.imageUrl("guide"));
        control.addProperty("realnameauth_introduce", "https://privacy.example/realname");
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            initSdk();
            await("config (802)", () -> ConfigStore.getInstance().getRealNameAuthLoginAfter() == 1);
            loggedIn("guide1");
            FcmPushPresenter.instance = null;
            CallbackNotifier.notifyLoginSuccess("cp1", "token1");
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            await("guide image", () -> shadowOf(application).peekNextStartedActivity() != null);
            Intent intent = assertStarted(IdentityGuideDialogActivity.class);
            IdentityGuideDialogActivity screen = Robolectric.buildActivity(IdentityGuideDialogActivity.class, intent).setup().get();
            // The dialog is read from a static instance because it is created inside the activity.
            ImageDialog dialog = ImageDialog.instance;
            assertTrue(dialog.isShowing());
            assertEquals(View.VISIBLE, dialog.closeButton.getVisibility());
            dialog.imageView.performClick();
            assertEquals("https://privacy.example/realname", assertStarted(GameWebActivity.class).getStringExtra("web_url"));
            assertFalse(dialog.isShowing());
            idle();
            assertTrue(screen.isFinishing());
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
            // fcmstate is not set in this test, so no 1101 poll is sent even after 61 seconds.
            assertTrue("anti-addiction is off", server.received(1101).isEmpty());

            // The value is changed on the loaded config. The next guide screen reads it without
            // restarting the SDK.
            ConfigStore.getInstance().getControlInfo().realnameauth_loginafter = 2;
            Robolectric.buildActivity(IdentityGuideDialogActivity.class, intent).setup();
            ImageDialog forced = ImageDialog.instance;
            assertEquals(View.GONE, forced.closeButton.getVisibility());
            forced.imageView.performClick();
            forced.onBackPressed();
            assertTrue(forced.isShowing());
        } finally {
            control.remove("realnameauth_loginafter");
            control.remove("realnameauth_guide");
            control.remove("realnameauth_introduce");
        }
    }

    /**
     * After login the level defaults to 1. Choosing 3 and then 5 stores each in preferences and
     * leaves only the chosen button white (0xffffffff), with the rest grey (0xff666666).
     */
    @Test
    public void speedButtonAfterLoginStoresTheChosenLevelAndHighlightsOnlyIt() {
        initSdk();
        loggedIn("speed1");
        FloatButtonManager.instance = null;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BTGoSDK.onResume(game);
        CallbackNotifier.notifyLoginSuccess("cp1", "token1");
        idle();
        assertEquals(1, speedLevel());
        View button = null;
        for (View window : windows(game)) {
            // Only the first window holding the speed button's view is kept, and later windows do
            // not replace it.
            button = button != null ? button : window.findViewById(R.id.ppx_float_view_menu);
        }
        // A down and up at the same point counts as a tap, which opens the speed dialog.
        touch(button, MotionEvent.ACTION_DOWN, 10, 300);
        touch(button, MotionEvent.ACTION_UP, 10, 300);
        SpeedDialog dialog = (SpeedDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        Button[] levels = {dialog.speed1Button, dialog.speed2Button, dialog.speed3Button, dialog.speed4Button, dialog.speed5Button};
        for (int chosen : new int[]{3, 5}) {
            levels[chosen - 1].performClick();
            assertEquals(chosen, speedLevel());
            for (int i = 0; i < levels.length; i++) {
                // Index chosen - 1 maps level 1 to 5 onto the array positions 0 to 4.
                assertEquals(i == chosen - 1 ? 0xffffffff : 0xff666666, levels[i].getCurrentTextColor());
            }
        }
    }

    // --- helpers ---

    private PlatformServer.Account withPhone(PlatformServer.Account account, String phone) {
        // The phone is written into the account and the session user is rebuilt from it. Screens
        // read the session, so both must change.
        account.info.addProperty("phone", phone);
        UserSession.setCurrentUser(UserInfo.fromJson(account.info.toString()));
        return account;
    }

    private Intent personalIntent(RedPointInfo news) {
        return new Intent(application, PersonalCenterActivity.class).putExtra("KEY_DATA", news);
    }

    /**
     * Clicking the row must start the given screen; assertStarted consumes that intent.
     */
    private void opens(View row, Class<?> screen) {
        row.performClick();
        assertStarted(screen);
    }

    /** Taps the ball (down and up on the spot) and returns the menu it opened. */
    private View tap(Activity game, View ball) {
        // Down and up land on the same point, so the ball treats it as a tap, not a drag. The
        // assertion then requires exactly one menu.
        touch(ball, MotionEvent.ACTION_DOWN, 30, 200);
        touch(ball, MotionEvent.ACTION_UP, 30, 200);
        List<View> menus = menus(game);
        assertEquals(1, menus.size());
        return menus.get(0);
    }

    private static void touch(View view, int action, float x, float y) {
        // The event is recycled after dispatch, so the obtained MotionEvent goes back to the pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static List<View> windows(Activity game) {
        // Float views are added through the activity's WindowManager. Its shadow lists every view
        // currently attached there.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        return windows.getViews();
    }

    /**
     * A SwitchButton built in code must measure, lay out, draw into a bitmap of its own size, and
     * toggle on click. ResIds.init comes first so its resource ids are ready.
     */
    @Test
    public void aSwitchMadeInCodeDrawsAndToggles() {
        ResIds.init(application);
        SwitchButton button = new SwitchButton(application);
        button.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        button.layout(0, 0, button.getMeasuredWidth(), button.getMeasuredHeight());
        button.draw(new Canvas(Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888)));
        button.performClick();
        assertTrue(button.checked);
    }

    @Test
    public void aMedalKeepsItsSmallIconThroughAParcel() {
        UserInfo user = UserInfo.fromJson("{\"medallist\":[{\"level\":2,\"title\":\"勇者\",\"icon\":\"m.png\",\"smallicon\":\"s.png\"}]}");
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        // The position is rewound to 0 so createFromParcel reads from the start of what
        // writeToParcel wrote.
        parcel.setDataPosition(0);
        assertEquals("s.png", UserInfo.CREATOR.createFromParcel(parcel).medalList.get(0).smallIcon);
        parcel.recycle();
    }

    /**
     * Balls are the only windows that are RedPointImageView instances.
     */
    private static List<View> balls(Activity game) {
        List<View> balls = new ArrayList<>();
        for (View view : windows(game)) {
            if (view instanceof RedPointImageView) {
                balls.add(view);
            }
        }
        return balls;
    }

    /**
     * Speed buttons are found by their view id, since their class is not tied to a type check.
     */
    private static List<View> speedButtons(Activity game) {
        List<View> buttons = new ArrayList<>();
        for (View view : windows(game)) {
            if (view.findViewById(R.id.ppx_float_view_menu) != null) {
                buttons.add(view);
            }
        }
        return buttons;
    }

    /**
     * Menus are recognized by the second menu item, which every open menu contains.
     */
    private static List<View> menus(Activity game) {
        List<View> menus = new ArrayList<>();
        for (View view : windows(game)) {
            if (view.findViewById(ResIds.IdRes.secondMenuItemId) != null) {
                menus.add(view);
            }
        }
        return menus;
    }

    /**
     * This collects the id of every 901 report in the order received. That lets tests check which
     * stats were sent.
     */
    private List<Integer> stats() {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject stat : server.received(901)) {
            ids.add(stat.get("id").getAsInt());
        }
        return ids;
    }

    /**
     * 0 is returned when no level has been stored, which keeps "never stored" apart from level 1.
     */
    private int speedLevel() {
        return application.getSharedPreferences(AccountManager.PREFS_NAME, Context.MODE_PRIVATE).getInt("speed_level", 0);
    }

    private static void type(EditText input, String text) {
        input.setText(text);
    }
}
