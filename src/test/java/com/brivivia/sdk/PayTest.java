/*
 * Drives BTGoSDK.pay from a plain host activity through the login, phone and real-name gates, the
 * PayActivity cashier, the PayOrderActivity order screen and each pay channel, checking what the
 * game's OnPayListener hears and what the shared server fixture recorded. Nothing launches
 * activities for real, so each test builds every screen the SDK started from the intent
 * Robolectric captured, then hands that screen's result back to its starter with receiveResult.
 * Asynchronous server calls are waited for with await, or with awaitTimed when delayed main-looper
 * work must also run. setUpGame resets static pay state and server switches before each test, and
 * resetConfig strips the gate flags afterwards, because both live on objects every test shares.
 */
package com.brivivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;

import app.api.request.LoginByPasswordTask;
import app.config.ConfigStore;
import app.data.FcmConfig;
import app.payment.dialog.RechargeResultDialog;
import app.user.UserSession;
import app.util.ResIds;
import app.util.StoragePaths;

import com.bramelio.plugin.conf.UrlConfig;
import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.sdk.api.BTGoSDK;
import com.brivivia.sdk.api.OnPayListener;
import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.common.entity.CouponInfo;
import com.brivivia.sdk.common.pay.activity.PayOrderActivity;
import com.brivivia.sdk.common.user.UserInfo;
import com.brivivia.sdk.ui.activity.BindPhoneDialogActivity;
import com.brivivia.sdk.ui.activity.CouponChooseActivity;
import com.brivivia.sdk.ui.activity.IdentityCollectActivity;
import com.brivivia.sdk.ui.activity.OfflineForceActivity;
import com.brivivia.sdk.ui.activity.OnlineControlActivity;
import com.brivivia.sdk.ui.activity.PayActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import payment.manager.PayTypeState;
import standin.PlatformServer;

/** BTGoSDK.pay: the gates, the cashier, the order screen and every channel, to the game's OnPayListener. */
public class PayTest extends SdkTestBase {

    /**
     * Each listener callback appends one entry in call order, so a comparison such as "[cancel]"
     * checks both which callback fired and that no other did.
     */
    private final List<String> results = new ArrayList<>();
    private final OnPayListener listener = new OnPayListener() {
        @Override
        public void onPaySuccess(String orderId) {
            // Prefixing the id lets assertions match the exact order id the server issued.
            results.add("success:" + orderId);
        }

        @Override
        public void onPayFailed(String msg) {
            results.add("failed:" + msg);
        }

        @Override
        public void onPayCancel() {
            results.add("cancel");
        }
    };
    /**
     * Host activity passed to BTGoSDK.pay, rebuilt before every test.
     */
    private Activity game;

    @Before
    public void setUpGame() {
        // setup() runs create, start and resume, so the activity is resumed before pay is called.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Static SDK state outlives a test; clearing the control info, pay types, coin state and
        // paying flag keeps an earlier test's config or unfinished order from changing this test's
        // gates and channels.
        ConfigStore.getInstance().setControlInfo(null);
        PayTypeState.setPayTypeList(null);
        PayTypeState.setCoinState(0);
        PayOrderActivity.paying = false;
        // Points the SDK's requests at the fixture's host.
        UrlConfig.host = server.host();
        // Drops any per-channel answer an earlier test set with routes.put.
        server.pay.routes.clear();
        server.pay.realNameRequired = false;
        // The wx plug-in switches go back to their base values because the wx test raises the
        // version, switches the file type and turns the download off.
        server.pay.wxPluginVersion = 3;
        server.pay.wxPluginDownload = true;
        server.pay.wxPluginFileType = "apk";
    }

    @After
    public void resetConfig() {
        // The gate flags are added to the fixture's shared start config, so they must be removed
        // or every later test would meet the bind and real-name screens.
        JsonObject control = server.start.config.getAsJsonObject("control_conf");
        control.remove("bindphonestate_pay");
        control.remove("realnameauth_pay");
    }

    @Test
    public void payAsksForALoginThenPassesTheGatesTheConfigSetsBeforeTheCashier() {
        JsonObject control = server.start.config.getAsJsonObject("control_conf");
        control.addProperty("bindphonestate_pay", 1);
        control.addProperty("realnameauth_pay", 1);
        startSdk();
        // pay reads the gates from ConfigStore, so it must wait until the config carrying the flag
        // has arrived; an earlier pay would see no gates.
        await("gates (802)", () -> ConfigStore.getInstance().getControlInfo().bindphonestate_pay == 1);
        // With no user yet, pay only shows the login toast and starts no screen.
        BTGoSDK.pay(game, order(600), listener);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(application).getNextStartedActivity());

        PlatformServer.Account account = loggedIn("gate1");
        // An empty phone is what makes the bind gate apply to this user.
        account.info.addProperty("phone", "");
        // Loading the edited info into the session lets the SDK see a logged-in user without a
        // phone.
        UserSession.setCurrentUser(UserInfo.fromJson(account.info.toString()));
        BTGoSDK.pay(game, order(600), listener);
        BindPhoneDialogActivity bind = startedActivity(BindPhoneDialogActivity.class);
        bind.phoneInput.setText("13900139001");
        bind.sendCodeButton.performClick();
        await("code sent (401)", () -> server.smsCodes.containsKey("13900139001"));
        assertEquals(4, server.received(401).get(0).get("optype").getAsInt());
        bind.smsCodeInput.setText(server.smsCodes.get("13900139001"));
        bind.submitButton.performClick();
        await("bound (111)", bind::isFinishing);
        assertEquals("13900139001", UserSession.getAccessToken());
        // Finishing the bind carries the same pay on: the cashier opens for 600 without another
        // pay call.
        assertEquals(600, loaded(startedActivity(PayActivity.class)).payInfo.getMoney());

        // The phone is bound now, so this pay meets the real-name gate instead.
        BTGoSDK.pay(game, order(600), listener);
        IdentityCollectActivity identity = startedActivity(IdentityCollectActivity.class);
        identity.nameEdit.setText("王五");
        identity.idCardEdit.setText("110101199001011234");
        identity.submitButton.performClick();
        await("real name (113)", identity::isFinishing);
        loaded(startedActivity(PayActivity.class));

        // Both gates are passed, so pay goes straight to the cashier; the amount is in fen, 1200
        // showing as "12元".
        BTGoSDK.pay(game, order(1200), listener);
        PayActivity cashier = loaded(startedActivity(PayActivity.class));
        assertEquals("12元", cashier.orderMoneyText.getText().toString());
        assertEquals("gate1", cashier.userNameText.getText().toString());
        // Opening the cashier alone reports nothing to the game.
        assertTrue(results.isEmpty());
    }

    @Test
    public void cashierFollowsTheChannelsAndCouponsAndTheChosenCouponLowersTheOrder() {
        startSdk();
        loggedIn("cash1");
        // Closing the second pay type only while logging in puts a closed channel into the list
        // the login hands the SDK; the finally restores the shared list for later tests.
        server.account.payTypes.get(1).getAsJsonObject().addProperty("state", 0);
        // Only one of the three coupons counts as usable for this 600 order, as the cashier text
        // shows; the first coupon's id is kept to check it reaches the order request.
        String coupon = server.welfare.addCoupon("cash1", 0, 100, 500).get("coupon").getAsString();
        server.welfare.addCoupon("cash1", 0, 300, 1000);
        server.welfare.addCoupon("cash1", 1, 200, 0);
        try {
            new LoginByPasswordTask().loginWithPassword("cash1", "pass1234");
        } finally {
            server.account.payTypes.get(1).getAsJsonObject().addProperty("state", 1);
        }
        BTGoSDK.pay(game, order(600), listener);
        PayActivity cashier = loaded(startedActivity(PayActivity.class));
        assertEquals("有 1 张可用代金券", cashier.couponText.getText().toString());
        assertEquals("6元", cashier.payMoneyText.getText().toString());
        // The closed channel's row stays unchecked and only toasts.
        cashier.wxpayLayout.performClick();
        assertFalse(cashier.wxpayCheckBox.isChecked());
        assertEquals("微信支付暂未开通，请使用支付宝或平台币支付", ShadowToast.getTextOfLatestToast());
        cashier.alipayLayout.performClick();
        assertTrue(cashier.alipayCheckBox.isChecked());

        cashier.couponText.performClick();
        // The coupon picker is started for a result, so it is built from the captured intent and
        // its result is fed back by hand.
        Intent intent = shadowOf(cashier).getNextStartedActivityForResult().intent;
        CouponChooseActivity chooser = Robolectric.buildActivity(CouponChooseActivity.class, intent).setup().get();
        // The coupon list loads asynchronously and may need delayed looper work, hence awaitTimed.
        awaitTimed("coupons (302)", () -> row(chooser.recyclerView, "满5减1") != null);
        assertEquals(1, chooser.adapter.getItemCount());
        row(chooser.recyclerView, "满5减1").findViewById(ResIds.IdRes.cb_choose).performClick();
        assertTrue(chooser.isFinishing());
        // The chooser's result intent goes back to the cashier as the picker's activity result.
        shadowOf(cashier).receiveResult(intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("满5减1代金券", cashier.couponText.getText().toString());
        // The chosen coupon takes 100 off 600, leaving 500 fen shown as "5元".
        assertEquals("5元", cashier.payMoneyText.getText().toString());

        cashier.payButton.performClick();
        runOrder(cashier);
        // Choosing a coupon makes the cashier load its info a second time; reloaded waits for
        // that.
        reloaded(cashier);
        JsonObject sent = server.received(201).get(0);
        assertEquals(coupon, sent.get("coupon").getAsString());
        // The server charged the lowered amount, 500, not 600.
        assertEquals(500, server.pay.lastOrder().get("money").getAsInt());
    }

    @Test
    public void alipayAnswersNotPaidAsAFailureAndClosingTheCashierCancels() {
        PayActivity cashier = cashier("ali1", 600);
        cashier.alipayLayout.performClick();
        cashier.payButton.performClick();
        // With no route set, the alipay order (paytype 2) comes back with pay_result 2 and a
        // failure toast.
        Intent result = runOrder(cashier);
        assertEquals(2, result.getIntExtra("pay_result", 0));
        assertEquals(2, server.received(201).get(0).get("paytype").getAsInt());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // A failed attempt leaves the cashier open for a retry, so the listener hears nothing yet.
        assertTrue(results.isEmpty());

        // Closing the cashier is what reports cancel to the game.
        cashier.closeImage.performClick();
        idle();
        assertTrue(cashier.isFinishing());
        assertEquals("[cancel]", results.toString());
    }

    @Test
    public void resultDialogAsksTheServerAndTellsTheGamePaidOrNot() {
        PayActivity cashier = cashier("res1", 600);
        // The alipay order's answer becomes 3, one of the answers payPage expects to open a pay
        // page.
        server.pay.routes.put(2, 3);
        cashier.alipayLayout.performClick();
        cashier.payButton.performClick();
        Intent orderIntent = shadowOf(application).getNextStartedActivity();
        PayOrderActivity order = Robolectric.buildActivity(PayOrderActivity.class, orderIntent).setup().get();
        Intent page = payPage(order);
        // The page address is built from the fixture host and the server's order id.
        assertEquals("http://" + server.host() + "/pay/" + server.pay.lastOrder().get("orderid").getAsString(), page.getDataString());
        // Cancelling the page finishes the order screen; its result is then forwarded to the
        // cashier.
        shadowOf(order).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertTrue(order.isFinishing());
        shadowOf(cashier).receiveResult(orderIntent, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        RechargeResultDialog dialog = (RechargeResultDialog) ShadowDialog.getLatestDialog();
        // A volume key neither closes the dialog nor the cashier.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(dialog.isShowing());
        assertFalse(cashier.isFinishing());
        // The result dialog asks the server for the order's state; the order was never marked
        // paid, so the failure view and the failed callback follow.
        await("order state (202)", () -> !dialog.querying);
        assertEquals(View.VISIBLE, dialog.failView.getVisibility());
        assertEquals("订单未支付", dialog.messageText.getText().toString());
        assertEquals(View.GONE, dialog.buttonLayout.getVisibility());
        assertEquals("[failed:订单未支付]", results.toString());

        // Cleared so the second round's callbacks are checked on their own.
        results.clear();
        cashier.payButton.performClick();
        orderIntent = shadowOf(application).getNextStartedActivity();
        PayOrderActivity second = Robolectric.buildActivity(PayOrderActivity.class, orderIntent).setup().get();
        page = payPage(second);
        String paid = server.pay.lastOrder().get("orderid").getAsString();
        // The order is marked paid before the page returns, so the dialog's state query finds it
        // paid.
        server.pay.markPaid(paid);
        shadowOf(second).receiveResult(page, Activity.RESULT_OK, null);
        shadowOf(cashier).receiveResult(orderIntent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        RechargeResultDialog paidDialog = (RechargeResultDialog) ShadowDialog.getLatestDialog();
        await("order state (202)", () -> !paidDialog.querying);
        assertEquals(View.VISIBLE, paidDialog.successView.getVisibility());
        assertEquals("[success:" + paid + "]", results.toString());
    }

    @Test
    public void pluginPayReportsAnUnpaidTradeAsNotPaidAndAPaidOneAsSuccess() {
        PayActivity cashier = cashier("plug1", 600);
        // Answer 12 for the alipay order ends with pay_result 2 and the not-paid toast.
        server.pay.routes.put(2, 12);
        cashier.alipayLayout.performClick();
        cashier.payButton.performClick();
        Intent result = runOrder(cashier);
        assertEquals(2, result.getIntExtra("pay_result", 0));
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());

        // Under answer 13 the order screen follows the trade itself; placedUnheard lets the order
        // be placed while the screen has not yet run its answer, so the trade can be marked paid
        // first and the screen then reports pay_result 1.
        server.pay.routes.put(2, 13);
        cashier.payButton.performClick();
        Intent intent = shadowOf(application).getNextStartedActivity();
        PayOrderActivity order = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
        String orderId = placedUnheard(13).get("orderid").getAsString();
        server.pay.markPaid(orderId);
        awaitTimed("plug-in result", order::isFinishing);
        assertEquals(1, shadowOf(order).getResultIntent().getIntExtra("pay_result", 0));
        shadowOf(cashier).receiveResult(intent, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        RechargeResultDialog dialog = (RechargeResultDialog) ShadowDialog.getLatestDialog();
        await("order state (202)", () -> !dialog.querying);
        assertEquals("[success:" + orderId + "]", results.toString());
    }

    @Test
    public void wechatPluginAppPaysThroughItsScreenAndBroadcastOrIsDownloaded() {
        PayActivity cashier = cashier("wx1", 600);
        // The wx app and the plug-in at the server's current version are installed, so no download
        // is needed.
        install("com.tencent.mm", 1);
        install(server.pay.wxPluginPackage, server.pay.wxPluginVersion);
        server.pay.routes.put(3, 16);
        // wx is the channel the cashier checks by default, so the alipay row is never clicked.
        assertTrue(cashier.wxpayCheckBox.isChecked());
        cashier.payButton.performClick();
        PayOrderActivity order = orderScreen();
        // The plug-in screen is started with a paytype action, and its payinfo carries the plug-in
        // version as plugcode.
        Intent plugin = awaitStarted();
        assertEquals(server.pay.wxPluginPackage + ".PayActivity", plugin.getComponent().getClassName());
        assertEquals("paytype.wx", plugin.getAction());
        assertTrue(plugin.getStringExtra("payinfo").contains("\"plugcode\":" + server.pay.wxPluginVersion));
        // The plug-in reports back by broadcast; resultCode -2 ends the order with pay_result 3.
        application.sendBroadcast(new Intent("pay.weixin.plugin.payresult").putExtra("resultCode", -2));
        awaitTimed("cancelled", order::isFinishing);
        assertEquals(3, shadowOf(order).getResultIntent().getIntExtra("pay_result", 0));

        cashier.payButton.performClick();
        order = orderScreen();
        awaitStarted();
        // resultCode 0 ends the order with pay_result 1.
        application.sendBroadcast(new Intent("pay.weixin.plugin.payresult").putExtra("resultCode", 0));
        awaitTimed("paid", order::isFinishing);
        assertEquals(1, shadowOf(order).getResultIntent().getIntExtra("pay_result", 0));

        // Answer 20 switches to the miniprogram action and its own result broadcast.
        server.pay.routes.put(3, 20);
        cashier.payButton.performClick();
        PayOrderActivity mini = orderScreen();
        assertEquals("paytype.wx.bramelio.miniprogram", awaitStarted().getAction());
        application.sendBroadcast(new Intent("pay.weixin.bramelio.miniprogram.plugin.payresult").putExtra("respCode", "01"));
        awaitTimed("failed", mini::isFinishing);
        // After the failed answer another PayOrderActivity start is queued, as the next started
        // intent shows.
        assertEquals(PayOrderActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        assertEquals("支付失败", shadowOf(mini).getResultIntent().getStringExtra("pay_msg"));

        // The server now offers version 4 while 3 is installed, so the screen downloads the
        // plug-in, ends with pay_result 4, writes the fixture's bytes to the app files dir and
        // toasts the parse error, since those bytes are no real package.
        server.pay.wxPluginVersion = 4;
        cashier.payButton.performClick();
        PayOrderActivity download = orderScreen();
        awaitTimed("plug-in downloaded", download::isFinishing);
        assertEquals(4, shadowOf(download).getResultIntent().getIntExtra("pay_result", 0));
        assertEquals("wxpay plug-in /plugin/wxpay-plugin-4.apk", read(new File(StoragePaths.appFilesDir, "wxpay-plugin-4.apk")));
        assertEquals(application.getString(ResIds.string.apkParseError), ShadowToast.getTextOfLatestToast());

        // A plug-in package (xapk) that can't be unpacked is reported, not just dropped after the copying toast.
        server.pay.wxPluginFileType = "xapk";
        // Reset so the await below cannot match the parse-error toast left by the apk round.
        ShadowToast.reset();
        cashier.payButton.performClick();
        download = orderScreen();
        awaitTimed("xapk downloaded", download::isFinishing);
        await("xapk refused", () -> application.getString(ResIds.string.apkParseError).equals(ShadowToast.getTextOfLatestToast()));

        // With no plug-in to download the order ends with pay_result 2.
        server.pay.wxPluginDownload = false;
        cashier.payButton.performClick();
        PayOrderActivity missing = orderScreen();
        awaitTimed("no plug-in to get", missing::isFinishing);
        assertEquals(2, shadowOf(missing).getResultIntent().getIntExtra("pay_result", 0));
    }

    @Test
    public void coinPayIsRefusedBeyondTheServerBalanceAndOtherwiseSpendsIt() {
        startSdk();
        loggedIn("coin1");
        // The balance is set before the login so the cashier shows 10.00.
        server.pay.setCoin("coin1", 10);
        new LoginByPasswordTask().loginWithPassword("coin1", "pass1234");
        BTGoSDK.pay(game, order(600), listener);
        PayActivity cashier = loaded(startedActivity(PayActivity.class));
        assertEquals("(余额:10.00)", cashier.balanceText.getText().toString());
        cashier.coinPayLayout.performClick();
        assertTrue(cashier.coinPayCheckBox.isChecked());

        // Lowering the balance after the cashier loaded shows the refusal comes from the server's
        // balance, not the 10 the cashier cached.
        server.pay.setCoin("coin1", 3);
        cashier.payButton.performClick();
        runOrder(cashier);
        assertEquals("平台币余额不足，请先充值", ShadowToast.getTextOfLatestToast());

        server.pay.setCoin("coin1", 10);
        cashier.payButton.performClick();
        Intent result = runOrder(cashier);
        assertEquals(1, result.getIntExtra("pay_result", 0));
        // Index 1 is the second 203 request, the first being the refused one; 600 fen is sent as 6
        // coins.
        assertEquals(6, server.received(203).get(1).get("coin").getAsInt());
        RechargeResultDialog dialog = (RechargeResultDialog) ShadowDialog.getLatestDialog();
        await("order state (202)", () -> !dialog.querying);
        assertEquals("[success:" + result.getStringExtra("pay_outorderid") + "]", results.toString());
        // 10 less 6 leaves 4 both in the session and on the server.
        assertEquals(4f, UserSession.getBalance(), 0);
        assertEquals(4f, server.accounts.get("coin1").info.get("coin").getAsFloat(), 0);
    }

    @Test
    public void coinPayOfAnOrderTheGameGaveNoExtraDataIsSent() {
        startSdk();
        loggedIn("coin2");
        server.pay.setCoin("coin2", 10);
        new LoginByPasswordTask().loginWithPassword("coin2", "pass1234");
        PayInfo info = order(600);
        // With ext null the coin request must still carry ext, sent as an empty string.
        info.setExt(null);
        BTGoSDK.pay(game, info, listener);
        PayActivity cashier = loaded(startedActivity(PayActivity.class));
        cashier.coinPayLayout.performClick();
        cashier.payButton.performClick();
        Intent result = runOrder(cashier);
        assertEquals(1, result.getIntExtra("pay_result", 0));
        assertEquals("", server.received(203).get(0).get("ext").getAsString());
        RechargeResultDialog dialog = (RechargeResultDialog) ShadowDialog.getLatestDialog();
        await("order state (202)", () -> !dialog.querying);
        assertEquals("[success:" + result.getStringExtra("pay_outorderid") + "]", results.toString());
    }

    @Test
    public void aCouponCoveringTheWholeOrderFinishesItWithoutPayment() {
        // A 600 coupon on a 600 order leaves nothing to pay.
        JsonObject coupon = server.welfare.addCoupon("zero1", 0, 600, 600);
        PayActivity cashier = cashier("zero1", 600);
        cashier.alipayLayout.performClick();
        cashier.couponText.performClick();
        CouponInfo chosen = server.gson.fromJson(coupon, CouponInfo.class);
        // The coupon is handed to the cashier as the picker's result directly, skipping the
        // chooser screen.
        shadowOf(cashier).receiveResult(shadowOf(cashier).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("couponinfo", chosen));
        // 600 less 600 shows "0元".
        assertEquals("0元", cashier.payMoneyText.getText().toString());
        cashier.payButton.performClick();
        Intent result = runOrder(cashier);
        // The order succeeds with pay_result 1 without any channel being paid.
        assertEquals(1, result.getIntExtra("pay_result", 0));
        RechargeResultDialog dialog = (RechargeResultDialog) ShadowDialog.getLatestDialog();
        await("order state (202)", () -> !dialog.querying);
        assertEquals("[success:" + result.getStringExtra("pay_outorderid") + "]", results.toString());
        // The server marks the very JsonObject it handed out, so state 1 shows the coupon was
        // used.
        assertEquals(1, coupon.get("state").getAsInt());
        reloaded(cashier);
    }

    @Test
    public void antiAddictionAnswersOpenTheControlScreenWithTheirType() {
        PayActivity cashier = cashier("fcm1", 600);
        cashier.alipayLayout.performClick();
        PlatformServer.Account account = server.accounts.get("fcm1");
        // With real name required, each order answer opens the control screen; fcmType pays once
        // and reads the type it carried, moving from 1 to 2 to 3 as isreg and idcard change.
        server.pay.realNameRequired = true;
        assertEquals(1, fcmType(cashier));
        account.info.addProperty("isreg", 2);
        assertEquals(2, fcmType(cashier));
        account.info.addProperty("isreg", 1);
        account.info.addProperty("idcard", "110101202001011234");
        assertEquals(3, fcmType(cashier));

        // isreg 0 opens the control screen with its form visible.
        account.info.addProperty("isreg", 0);
        cashier.payButton.performClick();
        runOrder(cashier);
        Intent intent = awaitStarted();
        OnlineControlActivity control = Robolectric.buildActivity(OnlineControlActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, control.formLayout.getVisibility());
        control.nameInput.setText("赵小六");
        control.idCardInput.setText("110101201501011234");
        // The first submission ends in the forced offline screen rather than a real-name request.
        control.rightButton.performClick();
        await("forced offline", control::isFinishing);
        assertEquals(OfflineForceActivity.class.getName(), awaitStarted().getComponent().getClassName());

        // A fresh control screen from the same intent takes the second submission, which the
        // server accepts.
        control = Robolectric.buildActivity(OnlineControlActivity.class, intent).setup().get();
        control.nameInput.setText("赵六");
        control.idCardInput.setText("110101199001011234");
        control.rightButton.performClick();
        await("real name (113)", control::isFinishing);
        assertEquals("已提交实名认证信息", ShadowToast.getTextOfLatestToast());
        cashier.payButton.performClick();
        // After the accepted submission the next order ends with pay_result 2.
        assertEquals(2, runOrder(cashier).getIntExtra("pay_result", 0));
    }

    @Test
    public void backTwiceOnTheOrderScreenCancelsThePayment() {
        PayActivity cashier = cashier("back1", 600);
        install("com.tencent.mm", 1);
        install(server.pay.wxPluginPackage, server.pay.wxPluginVersion);
        server.pay.routes.put(3, 16);
        cashier.payButton.performClick();
        PayOrderActivity order = orderScreen();
        // Waiting for the presenter means the order is under way and its progress dialog is up.
        awaitTimed("order (201)", () -> order.workerPresenter != null);
        assertTrue(order.progressDialog.isShowing());
        // The first back press only warns and keeps the screen; the second finishes it.
        order.progressDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(order.isFinishing());
        order.progressDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(order.isFinishing());
        shadowOf(cashier).receiveResult(order.getIntent(), shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        // The cashier turns the finished order into the cancel toast and clears isPaying.
        assertEquals("支付已取消（如果已调出支付界面，请不要支付以免出现掉单的情况~）", ShadowToast.getTextOfLatestToast());
        assertFalse(cashier.isPaying);
    }

    @Test
    public void aClosedCashierNoLongerFollowsUserInfoChanges() {
        startSdk();
        loggedIn("gone1");
        BTGoSDK.pay(game, order(600), listener);
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class,
                shadowOf(application).getNextStartedActivity()).setup();
        PayActivity cashier = loaded(controller.get());
        // Destroying the cashier must unregister its user-info receiver.
        controller.pause().stop().destroy();
        // Cleared so any reload caused by the broadcast would show up as new text.
        cashier.balanceText.setText("");
        BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.USER_INFO_CHANGED"));
        idle();
        // The text stays empty, so the destroyed cashier no longer reacted to the broadcast.
        assertEquals("", cashier.balanceText.getText().toString());
    }

    /** Init with the config loaded and a game activity current. */
    private void startSdk() {
        initSdk();
        // ConfigStore's control info is reset to null in setUpGame, so a non-null value means this
        // start's config arrived.
        await("config (802)", () -> ConfigStore.getInstance().getControlInfo() != null);
    }

    /** A logged-in user whose channels came from the login's 208, at the cashier for the amount. */
    private PayActivity cashier(String user, int fen) {
        startSdk();
        loggedIn(user);
        // Logging in again makes the channels come from this login's answer.
        new LoginByPasswordTask().loginWithPassword(user, "pass1234");
        BTGoSDK.pay(game, order(fen), listener);
        return loaded(startedActivity(PayActivity.class));
    }

    /** Waits for the cashier's balance and coupon load (301, 205, 206, 105). */
    private static PayActivity loaded(PayActivity cashier) {
        // contentLayout only gets a parent once the cashier info has loaded.
        await("cashier info", () -> cashier.contentLayout.getParent() != null);
        return cashier;
    }

    /** Waits for the cashier's reload after a result that had a coupon chosen (the info comes again). */
    private static void reloaded(PayActivity cashier) {
        // Counts exactly two 301 requests in the whole test, so it only fits a test that loaded
        // the cashier once before.
        await("cashier info again", () -> server.received(301).size() == 2 && cashier.contentLayout.getParent() != null);
    }

    /** Runs the order screen the cashier started and hands its result back; returns that result. */
    private Intent runOrder(PayActivity cashier) {
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), intent.getComponent().getClassName());
        PayOrderActivity order = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
        // The order screen's work includes delayed tasks, so the clock must move for it to finish.
        awaitTimed("order result", order::isFinishing);
        // Forwarding the result lets the cashier show its toast or result dialog.
        shadowOf(cashier).receiveResult(intent, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        return shadowOf(order).getResultIntent();
    }

    /** The pay page OtherPayPresenter opened for the order's paytype 3/7 answer. */
    private Intent payPage(PayOrderActivity order) {
        // peek leaves the intent queued, so the following get takes that same page intent.
        awaitTimed("pay page", () -> shadowOf(application).peekNextStartedActivity() != null);
        Intent page = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        return page;
    }

    /** Polls like await while letting Robolectric's clock move on, so the SDK's delayed work runs. */
    private static void awaitTimed(String what, BooleanSupplier condition) {
        await(what, () -> {
            // Each poll moves the main looper on by 100 ms before checking, so delayed SDK tasks
            // run between checks.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /**
     * Lets the order screen's background step place its order (201) without running the main looper, so the screen
     * has not heard the answer yet; returns the order.
     */
    private static JsonObject placedUnheard(int paytype) {
        // Waits up to 30 s of real time, sleeping 20 ms between looks; orders of any other paytype
        // are ignored.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; sleep(20)) {
            JsonObject order = server.pay.lastOrder();
            if (order != null && order.get("paytype").getAsInt() == paytype) {
                return order;
            }
            // Moves the clock without idling the main looper, so the background step can go on
            // while the screen's handling of the answer is still queued.
            ShadowSystemClock.advanceBy(100, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("timed out waiting for the order (201)");
    }

    /** The order screen the cashier started last, running. */
    private PayOrderActivity orderScreen() {
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
    }

    /** The next activity started, once there is one. */
    private Intent awaitStarted() {
        awaitTimed("a screen", () -> shadowOf(application).peekNextStartedActivity() != null);
        return shadowOf(application).getNextStartedActivity();
    }

    /** The anti-addiction type an order (201) answered for the user's state opens the control screen with. */
    private int fcmType(PayActivity cashier) {
        cashier.payButton.performClick();
        // A pay answered with the anti-addiction type ends with pay_result 4 before the control
        // screen opens.
        assertEquals(4, runOrder(cashier).getIntExtra("pay_result", 0));
        Intent intent = awaitStarted();
        assertEquals(OnlineControlActivity.class.getName(), intent.getComponent().getClassName());
        // The type rides in the control screen's intent as a serialized FcmConfig.
        return ((FcmConfig) intent.getSerializableExtra("key_fcminfo")).getFcmType();
    }

    private void install(String packageName, int version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = version;
        // Registers the package with the shadow package manager so the SDK's install and version
        // checks see it.
        shadowOf(application.getPackageManager()).installPackage(info);
    }

    private static String read(File file) {
        try {
            // The fixture writes the plug-in file as text, so it is read back as UTF-8 for a
            // direct comparison.
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // A plain runtime exception keeps the polling loop free of checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    private static PayInfo order(int fen) {
        PayInfo info = new PayInfo();
        info.setMoney(fen);
        // The game order id is derived from the amount, e.g. 600 gives "game-order-600".
        info.setOrderId("game-order-" + fen);
        info.setRoleId("r-1");
        info.setRoleName("剑客");
        info.setRoleLevel("30");
        info.setServerId("s-9");
        info.setServerName("九区");
        // Every order carries ext, so a test can null it to check what gets sent instead.
        info.setExt("ext");
        return info;
    }
}
