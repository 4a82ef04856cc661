/*
 * Drives the VIP centre, coin top-up, top-up history and download-tip screens end to end under
 * Robolectric against the test server. Each test calls start to log in a fresh user with a chosen
 * pay-channel list and put a game activity in front. It then opens a screen through JumpHelper and
 * moves through it with click, which idles the main looper after every tap. Payments follow one
 * path: pay taps a pay button and captures the PayOrderActivity intent, order runs that screen
 * until the server holds the order, and markPaid settles it on the server. The result is then fed
 * back with receiveResult, so the screen queries the order and reacts.
 */
package com.brivivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.api.ApiHost;
import app.floatview.JumpHelper;
import app.payment.dialog.HtmlMessageDialog;
import app.payment.dialog.RechargeResultDialog;
import app.payment.dialog.VipPayDialog;
import app.user.UserSession;
import app.util.AccountManager;
import app.util.ResIds;
import payment.manager.PayManager;
import payment.manager.PayTypeState;

import com.brivivia.sdk.common.pay.activity.PayOrderActivity;
import com.brivivia.sdk.common.pay.entity.PayTypeInfo;
import com.brivivia.sdk.ui.activity.ChargeActivity;
import com.brivivia.sdk.ui.activity.ChargeHistoryActivity;
import com.brivivia.sdk.ui.activity.DownloadAppTipActivity;
import com.brivivia.sdk.ui.activity.VipActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/** VIP centre, coin top-up, top-up history and the download-app tip (on a phone-sized screen: the option grid fills the view's height). */
@Config(qualifiers = "w360dp-h720dp")
public class VipTest extends SdkTestBase {

    /**
     * A one-entry pay-channel list in the JSON form PayTypeInfo.parsePayTypes reads. The start
     * calls that pass it leave only this entry in PayTypeState, so each pay dialog and charge
     * screen has a single channel to offer.
     */
    private static final String ALIPAY = "[{\"paytype\":2,\"state\":1}]";

    /**
     * Buys the second VIP option through the full paid-order path and expects the screen to reload
     * with level 2. Along the way it checks that the title content is hidden at the top of the
     * page and shows once the scroll view is moved 400 down.
     */
    @Test
    public void vipCentreBuysAnOptionAndReloadsWithTheNewLevel() {
        start(ALIPAY);
        JumpHelper.openVip();
        VipActivity vip = startedActivity(VipActivity.class);
        // The pay button's visibility is the signal the test waits on before reading any screen
        // text. Reading the text earlier could miss the level line and the option labels.
        await("803", () -> vip.payButton.getVisibility() == View.VISIBLE);
        String shown = texts(vip.getWindow().getDecorView());
        assertTrue(shown, shown.contains("您还不是VIP会员") && shown.contains("VIP2·3个月") && shown.contains("充值返利"));
        assertEquals(View.GONE, vip.titleContent.getVisibility());
        vip.scrollView.scrollTo(0, 400);
        assertEquals(View.VISIBLE, vip.titleContent.getVisibility());

        // Position 1 is the second option in the grid. Its price, 88, shows in the dialog and
        // reaches PayManager multiplied by 100 as 8800. Its ext, "2", is carried through
        // unchanged.
        click(option(vip, 1));
        click(vip.payButton);
        VipPayDialog dialog = (VipPayDialog) ShadowDialog.getLatestDialog();
        assertEquals("88", dialog.priceText.getText().toString());
        // With only the single channel in the list, the dialog preselects that channel's layout,
        // so the pay button can be tapped without choosing a channel first.
        assertSame(dialog.alipayPayLayout, dialog.selectedPayView);
        ShadowActivity.IntentForResult pay = pay(vip, dialog.payButton);
        // The VIP purchase sets pay target 6, while a coin top-up sets 2, as
        // topUpPaidRaisesTheBalanceAndOpensHistory asserts. markPaid is given this same target and
        // ext, so the server applies the VIP effect for this order.
        assertEquals(6, PayManager.getPayTarget());
        assertEquals(8800, PayManager.getPayInfo().getMoney());
        assertEquals("2", PayManager.getPayInfo().getExt());

        // The order is placed through a separately built PayOrderActivity and marked paid on the
        // server before the result reaches the VIP screen. Because of that order of steps, the
        // follow-up order query finds the order already paid.
        String orderId = order(pay);
        markPaid(orderId, 6, "2");
        // result(1, orderId) is the success answer. It is expected to close the pay dialog at once
        // and to start the order query, whose paid answer reloads the page with the new level, the
        // gift toast and UserSession level 2.
        shadowOf(vip).receiveResult(pay.intent, Activity.RESULT_OK, result(1, orderId));
        assertFalse(dialog.isShowing());
        await("order query and reload", () -> texts(vip.getWindow().getDecorView()).contains("您当前是VIP2"));
        assertEquals("已成功购买VIP2·3个月,赠送1000积分,已赠送到您的账户中", ShadowToast.getTextOfLatestToast());
        assertEquals(2, UserSession.getVipLevel());
    }

    /**
     * Covers three outcomes of one VIP order. First, a pay screen answers on its own with failure.
     * Second, a pay page is left without paying, and the order query reports it unpaid. Third, the
     * order query cannot reach the host, which ends in the time-out dialog and, after a retry, in
     * leaving the screen.
     */
    @Test
    public void vipOrderNotPaidOrNotAnsweredTakesTheFailureAndTimeOutPaths() {
        start(ALIPAY);
        JumpHelper.openVip();
        VipActivity vip = startedActivity(VipActivity.class);
        await("803", () -> vip.payButton.getVisibility() == View.VISIBLE);
        click(vip.payButton);
        VipPayDialog dialog = (VipPayDialog) ShadowDialog.getLatestDialog();
        ShadowActivity.IntentForResult pay = pay(vip, dialog.payButton);
        // Run for real here, the pay screen finishes by itself. Its own result code and result
        // intent are then handed back to the VIP screen, which is expected to show the failure
        // toast.
        PayOrderActivity payScreen = Robolectric.buildActivity(PayOrderActivity.class, pay.intent).setup().get();
        ticking("the pay app's answer", payScreen::isFinishing);
        shadowOf(vip).receiveResult(pay.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // a pay page (paytype 3) left without paying: its return counts as paid until cmd 202 says otherwise
        pay = pay(vip, dialog.payButton);
        // Cleared so that the peek below sees only what the pay page starts, not the pay-screen
        // intent left over from the tap.
        shadowOf(application).clearNextStartedActivities();
        // The route entry is set only while the pay page starts, so the screen opens a browser
        // page for this order. The finally block empties the routes again so later orders take the
        // plain channel.
        server.pay.routes.put(2, 3);
        PayOrderActivity page = Robolectric.buildActivity(PayOrderActivity.class, pay.intent).setup().get();
        try {
            ticking("the pay page", () -> shadowOf(application).peekNextStartedActivity() != null);
        } finally {
            server.pay.routes.clear();
        }
        Intent browser = shadowOf(application).getNextStartedActivity();
        // The page address ends with the out-order id PayManager holds for this order, so the
        // browser intent belongs to the order just placed.
        assertTrue(browser.getDataString().endsWith("/pay/" + PayManager.getOutOrderId()));
        // The browser page is cancelled, and the result is passed back through the pay page to the
        // VIP screen. The server still has the order unpaid, so the query ends in the not-paid
        // toast and the VIP level stays at 0.
        shadowOf(page).receiveResult(browser, Activity.RESULT_CANCELED, null);
        shadowOf(vip).receiveResult(pay.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        await("order query", () -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, UserSession.getVipLevel());

        // Pointing ApiHost at port 1 on the loopback address makes every order query fail to
        // connect, so even a success result ends in the time-out dialog. The finally block
        // restores the host for later tests.
        String host = ApiHost.host;
        ApiHost.host = "127.0.0.1:1";
        try {
            shadowOf(vip).receiveResult(pay.intent, Activity.RESULT_OK, result(1, PayManager.getOutOrderId()));
            HtmlMessageDialog timeOut = timeOutDialog(null);
            // The secondary button queries again, which fails the same way and shows a fresh
            // time-out dialog. timeOutDialog is therefore given the old dialog so it waits past
            // that one. The primary button on the new dialog gives up and finishes the VIP screen.
            click(timeOut.secondaryButton);
            HtmlMessageDialog again = timeOutDialog(timeOut);
            click(again.primaryButton);
            assertTrue(vip.isFinishing());
        } finally {
            ApiHost.host = host;
        }
    }

    /**
     * Checks the pay rules one step at a time: no channels at all, a channel listed with state 0,
     * the 3000 limit on one channel, and that channel's app not being installed.
     */
    @Test
    public void vipPayChecksChannelsAndTheWechatLimit() {
        // With an empty channel list, the pay button shows the no-channel toast instead of opening
        // the dialog.
        start("[]");
        // Option 2's price is raised to 3000.01 only while the screen loads the options, then set
        // back to 328 on the server. The screen keeps the price it loaded, which later goes over
        // the 3000 limit.
        JsonObject big = server.vip.options.get(2).getAsJsonObject();
        big.addProperty("price", "3000.01");
        JumpHelper.openVip();
        VipActivity vip = startedActivity(VipActivity.class);
        await("803", () -> vip.payButton.getVisibility() == View.VISIBLE);
        big.addProperty("price", "328");
        click(vip.payButton);
        assertEquals("目前无可用支付方式或数据异常，请重启APP五分钟后再尝试", ShadowToast.getTextOfLatestToast());

        // The new list offers paytype 13 and lists paytype 2 with state 0. Tapping the state-0
        // layout only shows a toast and leaves the wechat layout selected.
        PayTypeState.setPayTypeList(PayTypeInfo.parsePayTypes("[{\"paytype\":13,\"state\":1},{\"paytype\":2,\"state\":0}]"));
        click(option(vip, 2));
        click(vip.payButton);
        VipPayDialog dialog = (VipPayDialog) ShadowDialog.getLatestDialog();
        click(dialog.alipayPayLayout);
        assertEquals("支付宝支付暂未开通，请使用微信支付", ShadowToast.getTextOfLatestToast());
        assertSame(dialog.wechatPayLayout, dialog.selectedPayView);
        // The loaded 3000.01 is over the 3000 limit, so paying is refused with the limit toast and
        // no pay screen starts.
        click(dialog.payButton);
        assertEquals("微信支付单笔限额3000，请使用支付宝充值", ShadowToast.getTextOfLatestToast());

        dialog.dismiss();
        // Option 1 is below the limit, so the tap gets past the limit check to the app check. With
        // no such app installed, the app-missing toast shows and no activity is started.
        click(option(vip, 1));
        click(vip.payButton);
        click(((VipPayDialog) ShadowDialog.getLatestDialog()).payButton);
        assertEquals("手机没有安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    /**
     * Tops up 100 through the same paid-order path as the VIP test. It expects the balance to go
     * from 0.00 to 100.00, the confirm button to finish the screen, and the title action to open
     * the history screen.
     */
    @Test
    public void topUpPaidRaisesTheBalanceAndOpensHistory() {
        PlatformServer.Account account = start(ALIPAY);
        JumpHelper.openCharge();
        ChargeActivity charge = startedActivity(ChargeActivity.class);
        assertEquals(account.get("username"), charge.userNameText.getText().toString());
        assertEquals("0.00", charge.balanceText.getText().toString());
        // With only the single channel listed, the 10000 tile shows and the 3000 tile is hidden.
        // With two channels, topUpAmountAndChannelChecks sees a different set of tiles.
        assertEquals(View.VISIBLE, charge.amount10000Layout.getVisibility());
        assertEquals(View.GONE, charge.amount3000Layout.getVisibility());

        RechargeResultDialog dialog = paidTopUp(charge);
        // A top-up sets target 2, and money 10000 is the 100 tile multiplied by 100.
        assertEquals(2, PayManager.getPayTarget());
        assertEquals(10000, PayManager.getPayInfo().getMoney());
        await("balance", () -> "100.00".equals(charge.balanceText.getText().toString()));
        click(dialog.confirmButton);
        assertTrue(charge.isFinishing());
        // No download tip was enabled for this account, so confirming the result dialog starts
        // nothing.
        assertNull("no download tip is set", shadowOf(application).peekNextStartedActivity());

        charge.findViewById(ResIds.id.sdk_iv_title_action).performClick();
        startedActivity(ChargeHistoryActivity.class);
    }

    /**
     * With two channels listed, the wechat layout starts selected and the amount tiles follow it.
     * Custom amounts are checked for being present and against that channel's limit before any pay
     * screen starts.
     */
    @Test
    public void topUpAmountAndChannelChecks() {
        start("[{\"paytype\":3,\"state\":1},{\"paytype\":2,\"state\":1}]");
        JumpHelper.openCharge();
        ChargeActivity charge = startedActivity(ChargeActivity.class);
        assertSame(charge.wechatLayout, charge.selectedPayTypeView);
        assertEquals(View.VISIBLE, charge.amount3000Layout.getVisibility());
        assertEquals(View.GONE, charge.amount5000Layout.getVisibility());

        // Tapping the custom field and paying with nothing typed gives the empty-amount toast.
        // 3001 then trips the 3000 limit.
        click(charge.customEdit);
        click(charge.payButton);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        charge.customEdit.setText("3001");
        click(charge.payButton);
        assertEquals("微信支付单笔限额3000，请使用支付宝充值", ShadowToast.getTextOfLatestToast());

        // Switching channel clears the custom amount, shows the re-select toast and brings in the
        // 5000 tile. The same 3001 now passes and reaches PayManager multiplied by 100 as 300100.
        click(charge.alipayLayout);
        assertEquals("请重新选择充值金额", ShadowToast.getTextOfLatestToast());
        assertEquals("", charge.customEdit.getText().toString());
        assertEquals(View.VISIBLE, charge.amount5000Layout.getVisibility());
        click(charge.customEdit);
        charge.customEdit.setText("3001");
        ShadowActivity.IntentForResult pay = pay(charge, charge.payButton);
        assertEquals(300100, PayManager.getPayInfo().getMoney());

        // A pay_result of 3 in the extras is expected to read as a cancelled payment, even though
        // the activity result code is RESULT_OK.
        shadowOf(charge).receiveResult(pay.intent, Activity.RESULT_OK, result(3, "x"));
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Twelve paid records make the history list load a first page of ten. Scrolling to position 10
     * then loads a second page of two, and the second list request carries page 2.
     */
    @Test
    public void topUpHistoryPagesAndExpandsARow() {
        PlatformServer.Account account = start(ALIPAY);
        for (int i = 1; i <= 12; i++) {
            // Record i has money i*100 and order id "H" + i. The first row is expected to be H12,
            // with its 1200 shown as 12.
            server.vip.paid(account, "H" + i, 2, 2, i * 100, "");
        }
        // The history screen is started directly, from an intent built on a plain activity, rather
        // than through JumpHelper.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ChargeHistoryActivity history = Robolectric.buildActivity(ChargeHistoryActivity.class,
                new Intent(game, ChargeHistoryActivity.class)).setup().get();
        RecyclerView list = history.recyclerView;
        await("first page", () -> history.adapter.getItemCount() == 10);
        list.scrollToPosition(10);
        await("second page", () -> history.adapter.getItemCount() == 12);
        // get(1) is the second recorded list request, the one that the scroll to position 10
        // caused.
        assertEquals("2", server.received(207).get(1).get("page").getAsString());

        list.scrollToPosition(0);
        // Idling after scrolling back lets the recycler bind position 0 again. Without it,
        // findViewHolderForAdapterPosition could return no holder.
        idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("12", ((TextView) row.findViewById(ResIds.IdRes.tv_money)).getText().toString());
        View detail = row.findViewById(ResIds.IdRes.layout_detail);
        assertEquals(View.GONE, detail.getVisibility());
        // Tapping the record area toggles its detail. The first tap shows it with the order id,
        // and the second tap hides it again.
        click(row.findViewById(ResIds.IdRes.layout_record));
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("订单号：H12", ((TextView) row.findViewById(ResIds.IdRes.tv_order_id)).getText().toString());
        click(row.findViewById(ResIds.IdRes.layout_record));
        assertEquals(View.GONE, detail.getVisibility());
    }

    /**
     * The download tip opens after a paid top-up's result dialog is dismissed, when both the
     * account flag and the server's tip entry for APP_ID are set. Round one: the download button
     * opens the short URL. Round two: never-show clears the flag, so the next paid top-up opens
     * nothing. Round three: the flag is back on, the entry has is_mailiang_channel 1 and the
     * package is installed, so the contact row shows instead.
     */
    @Test
    public void downloadTipOpensAfterAPaidOrdersResultAndRemembersNeverShow() {
        start(ALIPAY);
        AccountManager.getInstance().setDownloadTipEnabled(true);
        // The tip entry is keyed by the app id. The finally block empties the map so later tests
        // get no tip.
        server.pay.downloadTips.put((long) APP_ID, JsonParser.parseString("{\"android_btgo_pkgname\":\"com.btgo.box\","
                + "\"is_mailiang_channel\":0,\"tips\":\"下载盒子领福利\",\"button_label\":\"立即下载\","
                + "\"download_url\":{\"shorturl\":\"http://d.example/box\"}}").getAsJsonObject());
        try {
            JumpHelper.openCharge();
            paidTopUp(startedActivity(ChargeActivity.class)).dismiss();
            DownloadAppTipActivity tip = startedActivity(DownloadAppTipActivity.class);
            assertEquals(View.VISIBLE, tip.appRow.getVisibility());
            assertEquals("下载盒子领福利", tip.appTitle.getText().toString());
            // The button starts a view of the entry's short URL and finishes the tip screen.
            click(tip.appButton);
            assertEquals("http://d.example/box", shadowOf(application).getNextStartedActivity().getDataString());
            assertTrue(tip.isFinishing());

            JumpHelper.openCharge();
            paidTopUp(startedActivity(ChargeActivity.class)).dismiss();
            // never-show writes false to the account flag, which the following round reads back
            // before starting another paid top-up.
            click(startedActivity(DownloadAppTipActivity.class).appNeverShowText);
            assertFalse(AccountManager.getInstance().isDownloadTipEnabled());
            JumpHelper.openCharge();
            paidTopUp(startedActivity(ChargeActivity.class)).dismiss();
            assertNull(shadowOf(application).getNextStartedActivity());

            AccountManager.getInstance().setDownloadTipEnabled(true);
            server.pay.downloadTips.put((long) APP_ID, JsonParser.parseString("{\"android_btgo_pkgname\":\"com.btgo.box\","
                    + "\"is_mailiang_channel\":1,\"service_qq\":\"800012345\",\"tips\":\"联系客服领福利\","
                    + "\"download_url\":{\"shorturl\":\"http://d.example/box\"}}").getAsJsonObject());
            // The package named in the entry is installed. The tip is expected to hide its own
            // download button, and the contact button opens a link whose data carries service_qq
            // as uin.
            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.btgo.box";
            shadowOf(application.getPackageManager()).installPackage(installed);
            JumpHelper.openCharge();
            paidTopUp(startedActivity(ChargeActivity.class)).dismiss();
            tip = startedActivity(DownloadAppTipActivity.class);
            assertEquals(View.VISIBLE, tip.mailingRow.getVisibility());
            assertEquals(View.GONE, tip.mailingButton.getVisibility());
            click(tip.contactButton);
            assertTrue(shadowOf(application).getNextStartedActivity().getDataString().contains("uin=800012345"));
        } finally {
            server.pay.downloadTips.clear();
        }
    }

    /** A logged-in user with the pay channels a login's cmd 208 reply would have set, and a running game. */
    private PlatformServer.Account start(String payTypes) {
        // The nanoTime suffix gives each test a username that no earlier test has registered, so
        // its balance, level and orders start fresh.
        initSdk();
        PlatformServer.Account account = loggedIn("vip" + System.nanoTime());
        // Setting the list here replaces whatever list the login left in PayTypeState.
        PayTypeState.setPayTypeList(PayTypeInfo.parsePayTypes(payTypes));
        // The SDK screens open from this game activity. Clearing the started activities afterwards
        // leaves only what the test's own steps start.
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(application).clearNextStartedActivities();
        return account;
    }

    /** Clicks a pay button and returns the pay screen it started for its result. */
    private static ShadowActivity.IntentForResult pay(Activity activity, View button) {
        // Both the component and the request code 16 are asserted, so a button that started some
        // other screen fails here rather than later.
        click(button);
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayOrderActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(16, pay.requestCode);
        return pay;
    }

    /** Runs the pay screen until it has placed its order (cmd 201) and returns the order id. */
    private String order(ShadowActivity.IntentForResult pay) {
        // Built with the captured intent, the pay screen places its order on a delayed background
        // step. ticking advances the clock until the server has recorded an order request and the
        // screen has finished; only then does PayManager hold the out-order id returned here.
        PayOrderActivity payScreen = Robolectric.buildActivity(PayOrderActivity.class, pay.intent).setup().get();
        ticking("order", () -> !server.received(201).isEmpty() && payScreen.isFinishing());
        return PayManager.getOutOrderId();
    }

    /**
     * The test's own call that an order was paid, with its target's effect (VipCommands.paid: once per order, so this
     * second call does nothing once PayCommands.markPaid makes it itself).
     */
    private void markPaid(String orderId, int target, String ext) {
        // Marks the server order paid, then reads its username and money back from the stored
        // order. These apply the target's effect with paytype 2 and the given ext.
        server.pay.markPaid(orderId);
        JsonObject order = server.pay.orders.get(orderId);
        server.vip.paid(server.accounts.get(order.get("username").getAsString()), orderId, 2, target, order.get("money").getAsInt(), ext);
    }

    /** Polls like await, moving the clock on, for the pay screen's delayed background steps. */
    private static void ticking(String what, BooleanSupplier condition) {
        // Each poll moves the main looper clock on by 50 ms, so that posts delayed on the main
        // looper come due between checks.
        await(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * Builds the extras a pay screen's result carries. In these tests, pay_result 1 is read as
     * paid and 3 as cancelled, and pay_msg is left empty.
     */
    private static Intent result(int payResult, String orderId) {
        return new Intent().putExtra("pay_result", payResult).putExtra("pay_outorderid", orderId).putExtra("pay_msg", "");
    }

    private static HtmlMessageDialog timeOutDialog(HtmlMessageDialog previous) {
        // Waits for a showing HtmlMessageDialog that is not previous, since each retry shows a
        // fresh dialog. Passing null accepts the first such dialog.
        await("time-out dialog", () -> ShadowDialog.getLatestDialog() instanceof HtmlMessageDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        HtmlMessageDialog dialog = (HtmlMessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("查询支付结果超时，是否重新查询？", dialog.contentText.getText().toString());
        return dialog;
    }

    /** Tops up 100 yuan, the test's own call marks the order paid, and returns the result dialog once cmd 202 answered. */
    private RechargeResultDialog paidTopUp(ChargeActivity charge) {
        // The 100 tile gives money 10000. The order is placed and then marked paid with target 2
        // before the success result is delivered.
        click(charge.amount100Layout);
        ShadowActivity.IntentForResult pay = pay(charge, charge.payButton);
        String orderId = order(pay);
        markPaid(orderId, 2, "");
        shadowOf(charge).receiveResult(pay.intent, Activity.RESULT_OK, result(1, orderId));
        RechargeResultDialog dialog = (RechargeResultDialog) ShadowDialog.getLatestDialog();
        // The success view shows once the order query has answered paid. Clearing the started
        // activities then drops the pay-screen intents, so callers see only what happens after the
        // dialog.
        await("order query", () -> dialog.successView.getVisibility() == View.VISIBLE);
        shadowOf(application).clearNextStartedActivities();
        return dialog;
    }

    private static View option(VipActivity vip, int position) {
        // Idles 100 ms so the option grid has bound its rows. findViewHolderForAdapterPosition
        // finds only bound rows, so the positions asked for must be on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return vip.optionRecycler.findViewHolderForAdapterPosition(position).itemView.findViewById(ResIds.IdRes.layoutItem);
    }

    private static void click(View view) {
        // Idles after every tap, so posted UI work and dialogs settle before the next assertion.
        view.performClick();
        idle();
    }
}
