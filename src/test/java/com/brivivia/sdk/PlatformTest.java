/*
 * Tests the platform plug-in the way a game drives it through a PluginHost, checking the host
 * callbacks, the requests the PlatformServer received, and the toasts, dialogs, started activities
 * and log lines that result. Each test restarts the host application, builds a new PluginHost
 * around SPlatformWrapper and calls the wrapper as a game would. A login is played by putting a
 * fresh server account into UserSession and firing CallbackNotifier as the SDK does; the wrapper
 * then verifies the token with the server. Static state outlives a test, so set-up and tear-down
 * reset it. Most steps finish on the main looper or after a server round trip, so tests poll with
 * await and drain with idle.
 */
package com.brivivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.os.Process;

import app.api.ApiHost;
import app.config.CallbackNotifier;
import app.config.SdkContext;

import com.brivivia.sdk.api.BTGoSDK;
import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.ui.activity.LoginActivity;
import com.brivivia.sdk.ui.activity.PayActivity;
import com.google.gson.JsonObject;
import com.s.core.common.SdkCore;
import com.s.core.plugin.PluginHost;
import com.s.plugin.platform.SPlatformApplication;
import com.s.plugin.platform.SPlatformWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.HostCommands;
import standin.PlatformServer;

/** The platform plug-in under a stand-in aggregating host: SPlatformApplication is the host app's Application. */
@Config(application = SPlatformApplication.class)
public class PlatformTest extends SdkTestBase {

    /**
     * Built fresh in startHost; its callbacks list records every callback in order, and the tests
     * read it by index.
     */
    private PluginHost host;
    private SPlatformWrapper wrapper;
    /**
     * A resumed plain Activity that serves as the game's screen; init2 adds its splash view to
     * this activity's content.
     */
    private Activity game;
    /**
     * Static because the server lives for the whole class, so each account made gets a username no
     * earlier test has used.
     */
    private static int players;

    /** Runs before each test's Application is made, so the host app's onCreate finds its config and the server. */
    @BeforeClass
    public static void configureHost() throws Exception {
        // JUnit runs the superclass's @BeforeClass first, so startServer has already made the
        // server whose host is read here.
        ApiHost.host = server.host();
        SdkCore.getInstance().setConfigJson(hostConfig(false));
    }

    @Before
    public void startHost() throws Exception {
        // The SDK start-up reads the phone state and storage, so these permissions are granted
        // before onCreate runs.
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both statics survive from the previous test; a set loginShowing flag is cleared wherever
        // a test needs LoginActivity to start again.
        LoginActivity.loginShowing = false;
        BTGoSDK.sFloatViewHelper = null;
        // SdkTestBase's set-up has reset the SDK: the host app starts again.
        application.onCreate();
        // onCreate's start-up finishes off the main thread; the plug-in is built only after the
        // server has the request labelled as the start-up stat.
        await("start-up stat", () -> !server.received(901).isEmpty());
        host = new PluginHost(SPlatformWrapper.class.getName());
        wrapper = (SPlatformWrapper) host.plugin;
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void resetHost() throws Exception {
        // invalidRoleIsRefusedAsWritten switches to the debug config, and the server fields
        // changed by the pay and anti-addiction tests would otherwise carry into the next test.
        SdkCore.getInstance().setConfigJson(hostConfig(false));
        server.host.certificationType = 0;
        server.host.payNotice = "";
    }

    @Test
    public void applicationInitsTheSdkFromTheHostConfig() throws Exception {
        assertTrue(application instanceof SPlatformApplication);
        assertEquals(APP_ID, SdkContext.getAppId());
        assertEquals(APP_KEY, SdkContext.getAppKey());
        assertEquals(0, SdkContext.getOrientation());
        // The app id reaches the server as a string field, 1001 becomes "1001".
        assertEquals(String.valueOf(APP_ID), server.received(901).get(0).get("appid").getAsString());

        // Clearing the flag lets onCreate initialise again. With "game-1" as app_id, the asserts
        // below show the id reading 0 and neither appkey nor game_direction 1 being taken,
        // although initialisation still counts as done.
        SdkContext.initialized = false;
        SdkCore.getInstance().setConfigJson(new JSONObject().put("app_id", "game-1").put("appkey", "k").put("game_direction", 1));
        application.onCreate();
        assertTrue(SdkContext.isInitialized());
        assertEquals(0, SdkContext.getAppId());
        assertNull(SdkContext.getAppKey());
        assertEquals(0, SdkContext.getOrientation());
    }

    @Test
    public void init2ReportsInitDone() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The splash that init2 adds is then the child at this index.
        int views = content.getChildCount();
        wrapper.init2(game);
        // One callback, code 1, with no info.
        assertEquals("[1 null]", host.callbacks.toString());
        View splash = content.getChildAt(views);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Advancing the looper clock by two seconds runs the delayed task that hides the splash.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, splash.getVisibility());
        assertTrue(logged("stat init"));
    }

    @Test
    public void loginVerifiesWithTheHostAndShowsTheFloatBall() {
        wrapper.init2(game);
        wrapper.doLogin();
        // started() drains the queue, so later calls see only new starts.
        assertEquals(LoginActivity.class.getName(), started().get(0).getComponent().getClassName());
        JsonObject alt = sdkLogin();

        // Callback 0 is the init code 1; the second is the login result.
        await("login callback", () -> host.callbacks.size() == 2);
        PluginHost.Callback login = host.callbacks.get(1);
        assertEquals(3, login.code);
        // The platform user id is the sub-account's cpuid, and the user id is the one the server's
        // host recorded for that cpuid.
        assertEquals(alt.get("cpuid").getAsString(), login.info.get("platformUserId"));
        assertEquals(server.host.users.get(alt.get("cpuid").getAsString()), login.info.get("userId"));
        assertEquals(login.info, wrapper.getUser());
        assertTrue(BTGoSDK.sFloatViewHelper.getBallView().isAttachedToWindow());
    }

    @Test
    public void loginVerifyErrorsFailOrRetryOnce() {
        wrapper.init2(game);
        wrapper.doLogin();
        PlatformServer.Account account = loggedIn("player" + ++players);
        String cpuid = account.info.getAsJsonArray("altlist").get(0).getAsJsonObject().get("cpuid").getAsString();
        // A null token makes the wrapper report failure code 4 with error 10001, without starting
        // a login screen.
        CallbackNotifier.notifyLoginSuccess(cpuid, null);
        await("missing token", () -> host.callbacks.size() == 2);
        assertEquals("4 {code=10001, message=参数错误}", host.callbacks.get(1).toString());

        started();
        LoginActivity.loginShowing = false; // the login screen has closed (its finish clears the flag)
        // The first rejection of a stale token only starts LoginActivity again, adding no
        // callback; the second rejection, below, reports failure. So verification retries once.
        CallbackNotifier.notifyLoginSuccess(cpuid, "stale-token");
        await("login again", () -> shadowOf(application).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), started().get(0).getComponent().getClassName());
        assertEquals(2, host.callbacks.size());
        LoginActivity.loginShowing = false;
        CallbackNotifier.notifyLoginSuccess(cpuid, "stale-token");
        await("second error", () -> host.callbacks.size() == 3);
        assertEquals("4 {code=30000, message=登录已失效，请重新登录}", host.callbacks.get(2).toString());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(wrapper.getUser());
    }

    @Test
    public void accountSwitchLogsOutThenLogsInAgain() {
        login();
        // Drains the LoginActivity start from login() and clears its flag so the switch can open
        // the login screen anew.
        started();
        LoginActivity.loginShowing = false;
        wrapper.doAccountSwitch();
        // Callbacks 0 and 1 are init and login; the switch adds code 5 and clears the user.
        assertEquals(5, host.callbacks.get(2).code);
        assertNull(wrapper.getUser());
        assertEquals(LoginActivity.class.getName(), started().get(0).getComponent().getClassName());
    }

    @Test
    public void roleReachesTheSdkReportAndTheHostStats() {
        login();
        wrapper.setRoleInfo(role("剑客", "30"));
        await("role report", () -> !server.received(10902).isEmpty());
        JsonObject sent = server.received(10902).get(0);
        // Five server fields are joined into one string so that one assert checks them all.
        assertEquals("r-1 剑客 30 s-9 九区", sent.get("role").getAsString() + " " + sent.get("rolename").getAsString() + " "
                + sent.get("rolelevel").getAsString() + " " + sent.get("serverid").getAsString() + " " + sent.get("servername").getAsString());
        assertTrue(logged("stat role", "isnew=1"));

        wrapper.onRoleLevelUpgrade(31);
        assertTrue(logged("stat gamelevelchange", "rolelevel=31"));
        wrapper.onRoleNameUpdate("刀客");
        assertTrue(logged("stat rolenamechange", "rolename=刀客"));
    }

    @Test
    public void invalidRoleIsRefusedAsWritten() throws Exception {
        login();
        // An empty name and level 0 both fail the checks.
        wrapper.setRoleInfo(role("", "0"));
        // Not in debug mode: the last problem found is shown and the role still goes on.
        assertEquals("角色信息->角色等级小于或等于0", ShadowToast.getTextOfLatestToast());
        await("role report", () -> !server.received(10902).isEmpty());
        Map<String, String> unsure = role("剑客", "30");
        unsure.remove("isNewRole");
        wrapper.setRoleInfo(unsure);
        assertEquals("角色信息->是否新角色为空", ShadowToast.getTextOfLatestToast());
        unsure.put("isNewRole", "是");
        wrapper.setRoleInfo(unsure);
        assertEquals("角色信息->是否新角色只能传0或1", ShadowToast.getTextOfLatestToast());
        // All three invalid roles were still sent to the server.
        await("three role reports", () -> server.received(10902).size() == 3);

        SdkCore.getInstance().setConfigJson(hostConfig(true));
        // A new host reads the debug config; its plug-in never logged in, so setRoleInfo throws
        // with the message asserted below. resetHost restores the non-debug config.
        PluginHost debugHost = new PluginHost(SPlatformWrapper.class.getName());
        debugHost.plugin.init2(game);
        try {
            ((SPlatformWrapper) debugHost.plugin).setRoleInfo(role("剑客", "30"));
            fail();
        } catch (RuntimeException expected) {
            assertEquals("还未登录成功?", expected.getMessage());
        }
    }

    @Test
    public void payOrdersWithTheHostThenPaysThePriceInFen() {
        login();
        wrapper.setRoleInfo(role("剑客", "30"));
        wrapper.doPay(pay("6.5"));
        await("pay screen", () -> shadowOf(application).peekNextStartedActivity() != null);
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        PayInfo payInfo = intent.getParcelableExtra("payinfo");
        // The price reaches PayActivity in fen: 6.5 × 100 = 650.
        assertEquals(650, payInfo.getMoney());
        // The order the wrapper placed with the host server is looked up by the order id that
        // PayActivity received.
        Map<String, String> order = server.host.orders.get(payInfo.getOrderId());
        assertEquals("fuligou 6.5 r-1 s-9 0", order.get("platform") + " " + order.get("amount") + " " + order.get("roleid") + " "
                + order.get("psid") + " " + order.get("paytype"));
        assertEquals(payInfo.getOrderId(), payInfo.getExt());

        // Pay results are delivered on the main looper, hence idle before each check: success is
        // code 7, failure and cancel are both code 8, told apart by -1 and -2.
        CallbackNotifier.notifyPaySuccess(payInfo.getOrderId());
        idle();
        assertEquals(7, last().code);
        CallbackNotifier.notifyPayFailed("支付失败");
        idle();
        assertEquals("8 {code=-1, message=支付失败}", last().toString());
        CallbackNotifier.notifyPayCancel();
        idle();
        assertEquals("8 {code=-2, message=支付已取消}", last().toString());
    }

    @Test
    public void payIsRefusedBeforeARoleAndStopsAtAHostNotice() {
        login();
        wrapper.doPay(pay("6"));
        // Without setRoleInfo the pay fails at once, before any order reaches the server.
        assertEquals("8 {code=-1, message=角色信息为空，未调用setRoleInfo?}", last().toString());
        assertTrue(server.host.orders.isEmpty());

        // With a pay notice set on the server, the wrapper shows it in a dialog instead of
        // starting PayActivity.
        server.host.payNotice = "充值维护中";
        wrapper.setRoleInfo(role("剑客", "30"));
        wrapper.doPay(pay("6"));
        await("notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("充值维护中", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void exitAsksTheSdkToConfirmAndReportsTheRole() {
        login();
        wrapper.setRoleInfo(role("剑客", "30"));
        await("role report", () -> !server.received(10902).isEmpty());
        // Clearing the earlier role report and the killed-process record means the checks below
        // see only what the exit did.
        server.received.clear();
        ShadowProcess.clearKilledProcesses();
        wrapper.doExit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出游戏吗？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the exit kills the process and sends the role report once more.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        await("role report", () -> !server.received(10902).isEmpty());
        assertEquals("剑客", server.received(10902).get(0).get("rolename").getAsString());
    }

    @Test
    public void antiAddictionQueryAnswersAfterTheLoginVerify() {
        // Before a login there is nothing to answer with, so no callback comes.
        wrapper.doAntiAddictionQuery();
        assertTrue(host.callbacks.isEmpty());
        server.host.certificationType = 1;
        login();
        wrapper.doAntiAddictionQuery();
        // With certificationType 1 on the server, the query answers result 2 and the stat logs
        // is_adult=2.
        assertEquals("13 {result=2}", last().toString());
        assertTrue(logged("stat certification", "is_adult=2"));
    }

    @Test
    public void lifecycleCallsForwardToTheSdk() {
        wrapper.init2(game);
        // Built but never set up; it only gives the context a different current activity.
        Activity other = Robolectric.buildActivity(Activity.class).get();
        Runnable[] calls = {host::onStart, host::onRestart, host::onResume, host::onPause, host::onStop, host::onDestroy,
                () -> host.onActivityResult(1, 2, null), () -> host.onNewIntent(new Intent()), host::onBackPressed};
        for (Runnable call : calls) {
            // Resetting before every call proves that each lifecycle call on its own puts the game
            // back as the current activity.
            SdkContext.setCurrentActivity(other);
            call.run();
            assertSame(game, SdkContext.getCurrentActivity());
        }
    }

    @Test
    public void dialogListenerReportsACancelledPay() throws Exception {
        wrapper.init2(game);
        // The listener class is not public, so its constructor taking the wrapper is reached by
        // reflection.
        Constructor<?> c = Class.forName("com.s.plugin.platform.SPlatformWrapperDialogListener")
                .getDeclaredConstructor(SPlatformWrapper.class);
        c.setAccessible(true);
        AlertDialog dialog = new AlertDialog.Builder(game).setMessage("支付中")
                .setNegativeButton("取消", (DialogInterface.OnClickListener) c.newInstance(wrapper)).show();
        // The negative click dismisses the dialog and reports a cancelled pay, code 8 with -2.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("8 {code=-2, message=支付已取消}", last().toString());
    }

    private static JSONObject hostConfig(boolean debug) throws Exception {
        // app_id goes in as a string, as the host's config has it, and server_url points at the
        // PlatformServer on its command path.
        return new JSONObject().put("app_id", String.valueOf(APP_ID)).put("appkey", APP_KEY).put("game_direction", 0)
                .put("debug", debug).put("server_url", "http://" + server.host() + HostCommands.PATH);
    }

    /** The SDK's side of a login: its session holds a new platform account, and it tells the listener the plug-in passed. */
    private JsonObject sdkLogin() {
        // Uses the first alt-list entry: its cpuid and apptoken are what the SDK would hand over.
        JsonObject alt = loggedIn("player" + ++players).info.getAsJsonArray("altlist").get(0).getAsJsonObject();
        CallbackNotifier.notifyLoginSuccess(alt.get("cpuid").getAsString(), alt.get("apptoken").getAsString());
        return alt;
    }

    /** init2, doLogin and the SDK's login, until the host has the verified user (callback 3). */
    private void login() {
        wrapper.init2(game);
        wrapper.doLogin();
        sdkLogin();
        // Waits for the last callback to be code 3, then drains the LoginActivity start so tests
        // see only their own starts.
        await("login callback", () -> last().code == 3);
        started();
    }

    private PluginHost.Callback last() {
        // Throws IndexOutOfBoundsException when no callback has come yet.
        return host.callbacks.get(host.callbacks.size() - 1);
    }

    private static Map<String, String> role(String name, String level) {
        Map<String, String> role = new HashMap<>();
        role.put("roleId", "r-1");
        role.put("roleName", name);
        role.put("roleLevel", level);
        role.put("serverId", "s-9");
        role.put("serverName", "九区");
        // "1" is a valid new-role flag; tests remove it or replace it to hit the role checks.
        role.put("isNewRole", "1");
        return role;
    }

    private static Map<String, String> pay(String price) {
        Map<String, String> pay = new HashMap<>();
        pay.put("productPrice", price);
        pay.put("productCount", "1");
        // With coinRate 10 and count 1, price is the only field the tests vary.
        pay.put("coinRate", "10");
        pay.put("payType", "0");
        pay.put("coinName", "元宝");
        return pay;
    }

    /** The activities started since the last call, oldest first. */
    private List<Intent> started() {
        List<Intent> list = new ArrayList<>();
        for (Intent i; (i = shadowOf(application).getNextStartedActivity()) != null; ) {
            // Inserting each at index 0 reverses the order getNextStartedActivity hands them out;
            // the loop also empties the queue.
            list.add(0, i);
        }
        return list;
    }

    /** Whether the host's log (its stats included) has a line containing all the texts. */
    private static boolean logged(String... texts) {
        // Only lines under the tag SCore count, and all the texts must be in the same line; with
        // no texts, any line there matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SCore")) {
            boolean all = true;
            for (String text : texts) {
                all &= item.msg.contains(text);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
