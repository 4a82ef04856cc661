/*
 * Drives the SDK's push popups, update download, message lists, jump routing, service centre, FAQ,
 * feedback form and in-app web screen under Robolectric, against the server object held by the
 * base class. Each test first queues data on server.start or server.message, then calls initSdk
 * and often loggedIn, and finally opens screens through JumpHelper or by building activities
 * directly. It checks what the screens show and the requests the server recorded, which
 * server.received returns by request code. AccountManager, ConfigStore and the server's start
 * config outlive a single test, so a test that changes shared config puts it back and waits for
 * fresh values before asserting. The helpers at the end build push and jump objects, lay out and
 * search view trees, fetch URLs and trigger pull-to-refresh without a gesture.
 */
package com.brivivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.account.ui.FaqFragment;
import app.config.ConfigStore;
import app.floatview.JumpHelper;
import app.payment.dialog.HtmlMessageDialog;
import app.ui.common.ListFragment;
import app.util.AccountManager;
import app.util.ResIds.IdRes;

import com.brivivia.sdk.common.entity.JumpInfo;
import com.brivivia.sdk.common.entity.PushInfo;
import com.brivivia.sdk.ui.activity.ChargeActivity;
import com.brivivia.sdk.ui.activity.CouponActivity;
import com.brivivia.sdk.ui.activity.FeedbackActivity;
import com.brivivia.sdk.ui.activity.GameWebActivity;
import com.brivivia.sdk.ui.activity.IdentityCollectNewActivity;
import com.brivivia.sdk.ui.activity.MessageActivity;
import com.brivivia.sdk.ui.activity.PersonalMsgActivity;
import com.brivivia.sdk.ui.activity.RebateListActivity;
import com.brivivia.sdk.ui.activity.ServiceCenterActivity;
import com.brivivia.sdk.ui.activity.ServiceDialogActivity;
import com.brivivia.sdk.ui.activity.ServiceMsgActivity;
import com.brivivia.sdk.ui.activity.ServiceqFaqActivity;
import com.brivivia.sdk.ui.activity.UpdateActivity;
import com.brivivia.sdk.ui.activity.VipActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uses server, application, initSdk, loggedIn, await, idle, startedActivity, assertStarted, texts,
 * row, clipboard and fill from the base class; await takes a label and a condition and is used
 * wherever a result arrives after a network reply or a looper turn.
 */
public class MessageTest extends SdkTestBase {

    @Test
    public void pendingPushesOpenTheirPopupsOnceAndAForcedOneOnlyExits() {
        // Push 7 is type 1 and unforced with bold markup in its content; push 8 is type 2 and
        // forced, because the last argument of push is the force flag.
        server.start.pushes.add(pushJson(push(7, 1, "系统公告", "今晚 <b>2 点</b>维护", 0)));
        server.start.pushes.add(pushJson(push(8, 2, "停服通知", "服务器已停服", 1)));
        initSdk();
        // Only waits until some start is recorded; both popups are then taken from the recorded
        // starts.
        await("push screens", () -> shadowOf(application).peekNextStartedActivity() != null);
        // Robolectric hands back the most recent start first, so the later push (id 8) comes out
        // before push 7.
        Intent second = shadowOf(application).getNextStartedActivity();
        Intent first = shadowOf(application).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), first.getComponent().getClassName());

        MessageActivity popup = Robolectric.buildActivity(MessageActivity.class, first).setup().get();
        // The bold tags do not appear in the shown text, so the content is rendered as HTML rather
        // than set raw.
        assertEquals("今晚 2 点维护", popup.contentText.getText().toString());
        popup.positiveButton.performClick();
        assertTrue(popup.isFinishing());
        // A type 1 push is remembered through the system message id, while the type 2 push below
        // is remembered through the notice id.
        assertEquals(7, AccountManager.getInstance().getSystemMsgId());
        // A second popup for the same intent closes on creation because push 7 is now stored as
        // acknowledged.
        assertTrue("acknowledged push shown again",
                Robolectric.buildActivity(MessageActivity.class, first).setup().get().isFinishing());

        // A forced popup offers only the exit button and swallows the back key, so the player
        // cannot dismiss it.
        MessageActivity forced = Robolectric.buildActivity(MessageActivity.class, second).setup().get();
        assertEquals("退出游戏", forced.positiveButton.getText().toString());
        assertEquals(View.GONE, forced.negativeButton.getVisibility());
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(forced.isFinishing());
        // Clears kills recorded by earlier tests so that wasKilled reports only this click.
        ShadowProcess.clearKilledProcesses();
        forced.positiveButton.performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(8, AccountManager.getInstance().getNoticeMsgId());
    }

    @Test
    public void updatePushDownloadsThePackageWithProgressAndOpensTheInstaller() throws Exception {
        // As on a device, the public Download folder lies under the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // 40 * 1024 = 40960 bytes, which the screens format as "40.0KB"; the content is all zeros
        // because only its length is checked.
        byte[] apk = new byte[40 * 1024];
        PushInfo update = push(9, 3, "发现新版本", "修复了若干问题", 0);
        update.downloadUrl = server.message.serve("/files/game.apk", "application/vnd.android.package-archive", apk);
        update.fileSize = apk.length;
        update.versionCode = 2;
        update.appName = "game";
        // appName, versionCode and fileHash together give the target file name game_V2_abc.apk
        // asserted below.
        update.fileHash = "abc";
        server.start.pushes.add(pushJson(update));
        initSdk();
        await("push screen", () -> shadowOf(application).peekNextStartedActivity() != null);
        MessageActivity popup = startedActivity(MessageActivity.class);
        // A type 3 push does not stay as a message popup; it closes and hands the push on to
        // UpdateActivity.
        assertTrue(popup.isFinishing());
        UpdateActivity screen = startedActivity(UpdateActivity.class);
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("发现新版本") && shown.contains("修复了若干问题") && shown.contains("下次再说"));

        // Not on Wi-Fi: the size is shown and the download waits for the user's yes.
        screen.findViewById(IdRes.btn_update).performClick();
        // Lets the click's work reach the main looper so the size dialog is showing before it is
        // inspected.
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog), texts(dialog).contains("40.0KB"));
        ((HtmlMessageDialog) ShadowDialog.getLatestDialog()).secondaryButton.performClick();

        // The system download manager (the host's part, played here) fetches the URL from the stand-in.
        DownloadManager manager = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(manager);
        // The SDK keeps the download id in AccountManager, which is how the request is found again
        // in the shadow manager.
        long id = AccountManager.getInstance().getUpdateDownloadId();
        DownloadManager.Request request = shadowManager.getRequest(id);
        ShadowDownloadManager.ShadowRequest download = shadowOf(request);
        assertEquals(update.downloadUrl, download.getUri().toString());
        assertTrue(download.getDestination().getPath().endsWith("/Download/game_V2_abc.apk"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, download.getNotificationVisibility());
        byte[] fetched = fetch(download.getUri().toString());
        File target = new File(download.getDestination().getPath());
        target.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(target);
        // Writes 20480 of the 40960 bytes, so the file on disk matches the half-way state reported
        // below.
        out.write(fetched, 0, fetched.length / 2);
        download.setTotalSize(fetched.length);
        download.setBytesSoFar(fetched.length / 2);
        // The screen learns progress by querying the manager, so these shadow values are what it
        // reads on its next poll.
        download.setStatus(DownloadManager.STATUS_RUNNING);
        ProgressBar bar = screen.findViewById(IdRes.progress_bar);
        // 20480 * 100 / 40960 = 50, the percentage the bar should reach.
        await("progress", () -> bar.getProgress() == 50);
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.layout_progress).getVisibility());
        assertEquals("20.0KB/40.0KB", ((TextView) screen.findViewById(IdRes.tv_progress)).getText().toString());

        // Writes length - length / 2 bytes so that an odd length would still add up to the full
        // file.
        out.write(fetched, fetched.length / 2, fetched.length - fetched.length / 2);
        out.close();
        download.setBytesSoFar(fetched.length);
        // Reporting success is what leads the screen to start the installer intent.
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        await("installer", () -> shadowOf(application).peekNextStartedActivity() != null);
        Intent install = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is exposed through the SDK's file provider under its external root instead of
        // as a file URI.
        assertEquals("content://com.brivivia.sdk.fileprovider/external/Download/game_V2_abc.apk", install.getData().toString());
        assertEquals(apk.length, target.length());
        // Once the installer is started, the progress row gives way to the buttons again.
        await("buttons back", () -> screen.findViewById(IdRes.layout_buttons).getVisibility() == View.VISIBLE);
    }

    @Test
    public void updateLaterClosesAndIsNotShownAgainButAForcedOneStays() {
        initSdk();
        PushInfo later = push(10, 3, "新版本", "可稍后更新", 0);
        // This push carries no download URL and the screen shows no update button for it.
        UpdateActivity screen = updateScreen(later);
        assertEquals(View.GONE, screen.findViewById(IdRes.btn_update).getVisibility());
        screen.findViewById(IdRes.btn_cancel).performClick();
        assertTrue(screen.isFinishing());
        // Choosing later is remembered for push 10, so another screen for it closes at once.
        assertTrue(updateScreen(later).isFinishing());

        // A forced update relabels the cancel button as exit and the back key does not close the
        // screen.
        UpdateActivity forced = updateScreen(push(11, 3, "必须更新", "旧版本已停用", 1));
        assertEquals("退出游戏", ((TextView) forced.findViewById(IdRes.btn_cancel)).getText().toString());
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(forced.isFinishing());
        ShadowProcess.clearKilledProcesses();
        forced.findViewById(IdRes.btn_cancel).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void popupsBeforeInitOrWithoutTheirMessageCloseQuietly() {
        // Before initSdk the update screen closes itself instead of showing the push.
        assertTrue(updateScreen(push(12, 3, "新版本", "内容", 0)).isFinishing());
        initSdk();
        // After init, a popup started without any push extra closes as well.
        assertTrue(Robolectric.buildActivity(MessageActivity.class, new Intent(application, MessageActivity.class))
                .setup().get().isFinishing());
    }

    @Test
    public void personalMessagesPageRefreshAndShowTheServiceBadge() throws Exception {
        initSdk();
        loggedIn("msg1");
        // The true flag marks a service message; the eleven others are personal messages, more
        // than fit on the first page.
        server.message.addMessage("msg1", true, "充值到账", "您的充值已到账");
        for (int i = 1; i <= 11; i++) {
            server.message.addMessage("msg1", false, "消息" + i, "内容" + i);
        }
        // A plain foreground activity is brought up before JumpHelper opens the screen.
        Robolectric.buildActivity(Activity.class).setup();
        JumpHelper.openPersonalMsg();
        PersonalMsgActivity screen = startedActivity(PersonalMsgActivity.class);
        RecyclerView list = list(screen);
        // layout is called inside the condition so each poll lets the list bind new rows before
        // the text is read.
        await("first page", () -> texts(layout(list)).contains("消息11"));
        await("service badge", () -> list.findViewById(IdRes.iv_sys_msg_badge).getVisibility() == View.VISIBLE);
        assertTrue(texts(list).contains("充值到账"));
        // The personal list is requested with code 501, page "1" and optype "0", and the header
        // with one request of code 502.
        assertEquals("1", server.received(501).get(0).get("page").getAsString());
        assertEquals("0", server.received(501).get(0).get("optype").getAsString());
        assertEquals(1, server.received(502).size());

        // Scrolling to the footer loads page 2; the last page ends with "没有更多了".
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The count reaches 14 only once page 2 is appended to page 1.
        await("second page", () -> list.getAdapter().getItemCount() == 14);
        assertEquals("2", server.received(501).get(1).get("page").getAsString());
        list.scrollToPosition(13);
        // Position 13 is the last item, where the end-of-list text appears after the final page.
        await("last rows", () -> texts(layout(list)).contains("没有更多了"));

        // Pull to refresh asks for page 1 again and keeps only it.
        SwipeRefreshLayout refresh = screen.findViewById(IdRes.k);
        assertTrue(refresh.isEnabled());
        // The refresh sends a third 501 request; the count dropping back to 12 shows page 2 was
        // discarded, not kept.
        pullToRefresh(refresh);
        await("refresh", () -> server.received(501).size() == 3);
        await("refreshed rows", () -> list.getAdapter().getItemCount() == 12);
        // A refresh restarts from lastid "0", so paging does not continue from the previous last
        // message.
        assertEquals("0", server.received(501).get(2).get("lastid").getAsString());
    }

    @Test
    public void recreatedMessagesScreenKeepsOneList() {
        initSdk();
        loggedIn("msg3");
        Robolectric.buildActivity(Activity.class).setup();
        JumpHelper.openPersonalMsg();
        ActivityController<PersonalMsgActivity> screen = Robolectric.buildActivity(PersonalMsgActivity.class,
                shadowOf(application).getNextStartedActivity()).setup();
        // After recreation the activity must reuse the restored fragment; adding another would
        // give two lists on one screen.
        screen.recreate();
        idle();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void messageButtonsOpenTheirTargetsAndTheHeaderOpensServiceMessages() {
        initSdk();
        loggedIn("msg2");
        JsonObject service = server.message.addMessage("msg2", true, "订单通知", "订单已处理");
        // actobj 4 on the service message becomes the action of its row in the service list below.
        service.add("actobj", actobj(4));
        JsonObject withButtons = server.message.addMessage("msg2", false, "福利", "领取福利");
        JsonArray buttons = new JsonArray();
        JsonObject button = new JsonObject();
        button.addProperty("buttontxt", "去充值");
        button.add("actobj", actobj(3));
        buttons.add(button);
        // buttonlist entries render as buttons with their own text and actobj.
        withButtons.add("buttonlist", buttons);
        JsonObject withJump = server.message.addMessage("msg2", false, "客服回复", "请联系客服");
        withJump.addProperty("acttxt", "联系客服");
        // acttxt gives a single action label whose actobj 51 leads to the service centre.
        withJump.add("actobj", actobj(51));
        Robolectric.buildActivity(Activity.class).setup();
        JumpHelper.openPersonalMsg();
        PersonalMsgActivity screen = startedActivity(PersonalMsgActivity.class);
        RecyclerView list = list(screen);
        // Waits for both the personal rows and the service header before any click.
        await("rows", () -> texts(layout(list)).contains("去充值") && texts(list).contains("订单通知"));

        click(list, "联系客服");
        assertStarted(ServiceCenterActivity.class);
        click(list, "去充值");
        assertStarted(ChargeActivity.class);

        // Tapping the header stores the service message's time as seen and opens the service
        // message list.
        click(list, "订单通知");
        assertEquals(service.get("time").getAsLong(), AccountManager.getInstance().getSysMsgTime());
        ServiceMsgActivity messages = startedActivity(ServiceMsgActivity.class);
        RecyclerView serviceList = messages.recyclerView;
        await("service rows", () -> texts(layout(serviceList)).contains("订单已处理"));
        assertTrue(texts(serviceList).contains(service.get("timestring").getAsString()));
        // The service list shows only service messages, so the personal message's content is
        // absent.
        assertFalse(texts(serviceList).contains("请联系客服"));
        // The second 501 request is the service list's, sent with optype "1" rather than "0".
        assertEquals("1", server.received(501).get(1).get("optype").getAsString());
        // The service row's action text opens the target of its actobj 4, the coupon screen.
        click(serviceList, "点击查看");
        assertStarted(CouponActivity.class);

        // Seen: the next visit asks with the saved time and shows no badge.
        JumpHelper.openPersonalMsg();
        RecyclerView again = list(startedActivity(PersonalMsgActivity.class));
        await("header again", () -> texts(layout(again)).contains("客服回复") && server.received(502).size() == 2);
        await("badge state", () -> again.findViewById(IdRes.iv_sys_msg_badge).getVisibility() == View.GONE);
        // The saved time is sent as stime in the next 502 request, and the badge stays hidden
        // after it.
        assertEquals(service.get("time").getAsString(), server.received(502).get(1).get("stime").getAsString());
    }

    @Test
    public void aRefreshedRowShowsNoContentOfTheMessageItShowedBefore() throws Exception {
        initSdk();
        loggedIn("msg3");
        server.message.addMessage("msg3", false, "旧消息", "旧内容");
        Robolectric.buildActivity(Activity.class).setup();
        JumpHelper.openPersonalMsg();
        PersonalMsgActivity screen = startedActivity(PersonalMsgActivity.class);
        RecyclerView list = list(screen);
        await("rows", () -> texts(layout(list)).contains("旧内容"));
        server.message.addMessage("msg3", false, "新消息", "");
        pullToRefresh(screen.findViewById(IdRes.k));
        await("refreshed rows", () -> texts(layout(list)).contains("新消息"));
        // row is given the list and a title, and the text under it must not include the earlier
        // message's content.
        assertFalse(texts(row(list, "新消息")).contains("旧内容"));

        server.message.addMessage("msg3", true, "服务通知", "旧服务内容");
        JumpHelper.openServiceMsg();
        ServiceMsgActivity messages = startedActivity(ServiceMsgActivity.class);
        await("service rows", () -> texts(layout(messages.recyclerView)).contains("旧服务内容"));
        // The new service message has empty content, so any old text in its row would show
        // through.
        server.message.addMessage("msg3", true, "新服务通知", "");
        pullToRefresh(messages.refreshLayout);
        await("refreshed service rows", () -> messages.adapter.getItemCount() == 2 && row(messages.recyclerView, "旧服务内容") != null);
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // occurrences; exactly one means the old content shows only in its own row.
        assertEquals(1, texts(messages.recyclerView).split("旧服务内容", -1).length - 1);
    }

    @Test
    public void handleJumpOpensTheScreenOrIntentOfEachType() {
        initSdk();
        Robolectric.buildActivity(Activity.class).setup();
        // Type 15 needs a login: without one it only shows a toast and starts nothing.
        JumpHelper.handleJump(jump(15, null, null));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(application).getNextStartedActivity());
        loggedIn("jump1");

        // Entries pair by index with types below; null means the jump is expected to open the URL
        // with ACTION_VIEW rather than an SDK screen.
        Class<?>[] screens = {null, GameWebActivity.class, ChargeActivity.class, CouponActivity.class,
                RebateListActivity.class, VipActivity.class, ServiceCenterActivity.class, IdentityCollectNewActivity.class};
        int[] types = {1, 2, 3, 4, 15, 18, 51, 57};
        for (int i = 0; i < types.length; i++) {
            JumpHelper.handleJump(jump(types[i], "http://127.0.0.1/page", "活动"));
            Intent intent = shadowOf(application).getNextStartedActivity();
            if (screens[i] == null) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals("http://127.0.0.1/page", intent.getDataString());
            } else {
                assertEquals("type " + types[i], screens[i].getName(), intent.getComponent().getClassName());
            }
            // Type 2 also passes the jump's title to the web screen as the "title" extra.
            if (types[i] == 2) {
                assertEquals("活动", intent.getStringExtra("title"));
            }
        }

        // Type 60 puts the id into a URL as the uin parameter.
        JumpHelper.handleJump(jumpId(60, "123456"));
        assertTrue(shadowOf(application).getNextStartedActivity().getDataString().contains("uin=123456"));
        JumpHelper.handleJump(jumpId(62, "4000012345"));
        Intent dial = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000012345", dial.getDataString());
        // Type 61 copies the id while type 22 copies data; only the copy of data is checked for a
        // toast here.
        JumpHelper.handleJump(jumpId(61, "wx-service"));
        assertEquals("wx-service", clipboard());
        JumpInfo copy = jump(22, null, null);
        copy.data = "GIFT-CODE";
        JumpHelper.handleJump(copy);
        assertEquals("GIFT-CODE", clipboard());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        // An unknown type ends in a toast and no start.
        JumpHelper.handleJump(jump(99, null, null));
        assertEquals("不支持的跳转类型", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceCentreShowsTheConfigAndItsRowsCallTheirIntents() {
        // Edits the shared start config before initSdk so this start returns these values.
        JsonObject conf = server.start.config.getAsJsonObject("service_conf");
        conf.addProperty("wechat_number", "btgo-kf");
        conf.addProperty("qqgroup", "66668888");
        conf.addProperty("qqgroupkey", "k123");
        conf.addProperty("qqtip", "在线客服QQ");
        initSdk();
        // an earlier test's service info stays in the store until this start's 802 is answered
        await("config", () -> ConfigStore.getInstance().getServiceInfo() != null
                && "btgo-kf".equals(ConfigStore.getInstance().getServiceInfo().getWechat()));
        Robolectric.buildActivity(Activity.class).setup();
        JumpHelper.openServiceCenter();
        ServiceCenterActivity centre = startedActivity(ServiceCenterActivity.class);
        String shown = texts(centre.getWindow().getDecorView());
        // The QQ and phone numbers are not set in this test; they come from the start config the
        // base class supplies.
        assertTrue(shown, shown.contains("在线客服QQ") && shown.contains("800012345") && shown.contains("4000012345")
                && shown.contains("66668888") && shown.contains("btgo-kf"));
        assertEquals(View.GONE, centre.findViewById(IdRes.layout_rebate_qq).getVisibility());

        centre.findViewById(IdRes.layout_qq).performClick();
        // The QQ row opens a chat URL with the configured number as uin.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", shadowOf(application).getNextStartedActivity().getDataString());
        centre.findViewById(IdRes.layout_phone).performClick();
        assertEquals("tel:4000012345", shadowOf(application).getNextStartedActivity().getDataString());
        centre.findViewById(IdRes.layout_qq_group).performClick();
        // The group key goes into the URL encoded, so "k=k123" appears as "k%3Dk123".
        assertTrue(shadowOf(application).getNextStartedActivity().getDataString().endsWith("k%3Dk123"));
        centre.findViewById(IdRes.btn_copy_wechat).performClick();
        assertEquals("btgo-kf", clipboard());
        centre.findViewById(IdRes.btn_open_wechat).performClick();
        // No WeChat app is installed under Robolectric, so the open attempt ends in a toast once
        // the looper runs.
        idle();
        assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());
        centre.findViewById(IdRes.layout_faq).performClick();
        assertStarted(ServiceqFaqActivity.class);
        centre.findViewById(IdRes.layout_feedback).performClick();
        assertStarted(FeedbackActivity.class);
    }

    @Test
    public void serviceCentreFetchesTheServiceInfoWhenTheConfigHadNone() {
        JsonObject conf = server.start.config.getAsJsonObject("service_conf");
        // Removes service_conf from the start reply so the store has no service info after init.
        server.start.config.remove("service_conf");
        try {
            initSdk();
            await("config without service info", () -> ConfigStore.getInstance().getServiceInfo() == null);
            // Restored before the centre opens, so the centre's own request is answered with the
            // full info.
            server.start.config.add("service_conf", conf);
            Robolectric.buildActivity(Activity.class).setup();
            JumpHelper.openServiceCenter();
            ServiceCenterActivity centre = startedActivity(ServiceCenterActivity.class);
            await("fetched", () -> texts(centre.getWindow().getDecorView()).contains("800012345"));
            // Two requests of code 802: one during init and one from the centre, which requests
            // the info because none was stored.
            assertEquals(2, server.received(802).size());
        } finally {
            // The start config is shared with later tests, so it is put back even when an
            // assertion fails.
            server.start.config.add("service_conf", conf);
        }
    }

    @Test
    public void faqRowsExpandAndTheHotListAsksForOptypeOne() {
        // Clears entries left by other tests so only these two FAQs are served.
        server.message.faqs.clear();
        // The third argument marks this entry as hot, and only hot entries appear in the hot list
        // later.
        server.message.addFaq("如何充值？", "在<b>充值中心</b>选择金额", true);
        server.message.addFaq("忘记密码？", "用手机号找回", false);
        initSdk();
        Robolectric.buildActivity(Activity.class).setup();
        JumpHelper.openServiceFaq();
        ServiceqFaqActivity faq = startedActivity(ServiceqFaqActivity.class);
        RecyclerView list = faq.recyclerView;
        await("faq rows", () -> texts(layout(list)).contains("忘记密码？"));
        // The FAQ screen asks for the full list with optype "0".
        assertEquals("0", server.received(806).get(0).get("optype").getAsString());
        // Answers are hidden until their question is tapped, and the shown answer has its tags
        // stripped.
        assertFalse(texts(list).contains("充值中心"));
        click(list, "如何充值？");
        assertTrue(texts(list).contains("在充值中心选择金额"));
        click(list, "如何充值？");
        assertFalse(texts(list).contains("在充值中心选择金额"));
        faq.findViewById(IdRes.btn_title_service).performClick();
        assertStarted(ServiceCenterActivity.class);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so it starts its request without a further looper
        // turn.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FaqFragment.newInstance()).commitNow();
        await("hot faq", () -> server.received(806).size() == 2);
        RecyclerView hot = list(host);
        await("hot rows", () -> texts(layout(hot)).contains("如何充值？"));
        // The hot list leaves out the entry not marked hot.
        assertFalse(texts(hot).contains("忘记密码？"));
        assertEquals("1", server.received(806).get(1).get("optype").getAsString());
    }

    @Test
    public void feedbackRefusesEmptyFieldsThenSubmitsAndCloses() {
        initSdk();
        loggedIn("fb1");
        Robolectric.buildActivity(Activity.class).setup();
        JumpHelper.openFeedback();
        FeedbackActivity form = startedActivity(FeedbackActivity.class);
        TextView content = form.findViewById(IdRes.et_content);
        TextView contact = form.findViewById(IdRes.et_contact);
        content.setText("充值没到账");
        form.findViewById(IdRes.btn_submit).performClick();
        // With content filled but no contact, the contact toast appears and nothing is sent.
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        content.setText("");
        contact.setText("13800138000");
        form.findViewById(IdRes.btn_submit).performClick();
        // With the contact filled but empty content, the content toast appears instead.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reached the server with code 807.
        assertTrue(server.received(807).isEmpty());

        content.setText("充值没到账");
        form.findViewById(IdRes.btn_submit).performClick();
        // The form closes only after the server accepts the submission.
        await("submitted", form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.message.feedbacks.get(server.message.feedbacks.size() - 1);
        assertEquals("13800138000", sent.get("contact").getAsString());
        assertEquals("充值没到账", sent.get("content").getAsString());
        // The logged-in user's name is added to the submission beside the two fields.
        assertEquals("fb1", sent.get("username").getAsString());
    }

    @Test
    public void serviceDialogContactsQqCallsAndCloses() {
        initSdk();
        // The dialog reads the service info from the store, so it waits for init to fill it.
        await("config", () -> ConfigStore.getInstance().getServiceInfo() != null);
        ServiceDialogActivity dialog = serviceDialog();
        assertEquals("客服", dialog.titleView.getText().toString());
        // The QQ label has two spaces between the letters, and the number follows the full-width
        // colon.
        assertEquals("Q  Q：800012345", dialog.qqText.getText().toString());
        dialog.qqButton.performClick();
        // Each contact button closes the dialog as it starts its intent.
        assertTrue(dialog.isFinishing());
        assertTrue(shadowOf(application).getNextStartedActivity().getDataString().endsWith("uin=800012345"));

        dialog = serviceDialog();
        dialog.callButton.performClick();
        assertTrue(dialog.isFinishing());
        assertEquals("tel:4000012345", shadowOf(application).getNextStartedActivity().getDataString());

        dialog = serviceDialog();
        assertEquals("关闭", dialog.positiveButton.getText().toString());
        // fill reads the button's background colour, expected to be opaque white.
        assertEquals(0xFFFFFFFF, fill(dialog.positiveButton));
        dialog.positiveButton.performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void webScreenLoadsTheStandInPageAndItsBridgeReachesTheSdk() throws Exception {
        String page = "<html><head><title>活动中心</title></head><body><a href=\"detail.html\">详情</a></body></html>";
        String url = server.message.serve("/files/index.html", "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        initSdk();
        loggedIn("web1");
        Robolectric.buildActivity(Activity.class).setup();
        JumpHelper.openWeb(url);
        GameWebActivity web = startedActivity(GameWebActivity.class);
        WebView view = web.findViewById(IdRes.web_view);
        // The first load uses the URL as given; the title shows the loading text until the page
        // reports its own.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals("加载中", web.titleText.getText().toString());
        // The shadow WebView records no history by itself, so each load the page would make is
        // pushed by hand to back the back-key checks.
        shadowOf(view).pushEntryToHistory(url);

        // The page engine's part (no engine under Robolectric): fetch the page, report its title, follow its link.
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(new String(fetch(url), StandardCharsets.UTF_8));
        assertTrue(title.find());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title.group(1));
        assertEquals("活动中心", web.titleText.getText().toString());
        String detail = url.replace("index.html", "detail.html");
        // A link on the same server is loaded in the same view, and true tells the view the client
        // handled it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, detail));
        assertEquals(detail, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory(detail);

        // The screen registers its bridge object under the name the page's script uses.
        GameWebActivity.JavaWebExternal bridge = (GameWebActivity.JavaWebExternal) shadowOf(view).getJavascriptInterface("BTGO");
        // The bridge takes the same actid JSON as message rows and routes it through the jump
        // handling.
        bridge.jumpToNativePage("{\"actid\":51}");
        assertStarted(ServiceCenterActivity.class);
        bridge.openUrl("http://127.0.0.1/other.html");
        Intent other = shadowOf(application).getNextStartedActivity();
        // openUrl opens another web screen with the address in its "web_url" extra.
        assertEquals("http://127.0.0.1/other.html", other.getStringExtra("web_url"));
        bridge.copyText("CODE-1");
        assertEquals("CODE-1", clipboard());
        bridge.callPhone("4000012345");
        assertEquals("tel:4000012345", shadowOf(application).getNextStartedActivity().getDataString());
        // The user info JSON carries the logged-in name.
        assertTrue(bridge.getUserInfo().contains("\"web1\""));

        // With two history entries, the first back goes to the index page and the second closes
        // the screen.
        web.onBackPressed();
        assertFalse(web.isFinishing());
        assertEquals(url, view.getUrl());
        web.onBackPressed();
        assertTrue(web.isFinishing());

        GameWebActivity second = Robolectric.buildActivity(GameWebActivity.class, other).setup().get();
        WebView secondView = second.findViewById(IdRes.web_view);
        ((GameWebActivity.JavaWebExternal) shadowOf(secondView).getJavascriptInterface("BTGO")).finish();
        assertTrue(second.isFinishing());
    }

    @Test
    public void webScreenSendsOutsideLinksToTheBrowserAndRunsBridgeCallsOnTheUiThread() throws Exception {
        // The query only names a host; the screen loads this URL without any added parameters.
        String url = server.message.serve("/files/share.html", "text/html; charset=utf-8", new byte[0]) + "?from=gamehost.example";
        initSdk();
        loggedIn("web2");
        Robolectric.buildActivity(Activity.class).setup();
        JumpHelper.openWeb(url);
        GameWebActivity web = startedActivity(GameWebActivity.class);
        WebView view = web.findViewById(IdRes.web_view);
        // Only naming the platform host in the query brings no common parameters.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory(url);

        // A link to another host goes to the browser as an ACTION_VIEW intent and the view stays
        // on its page.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://outside.example/news"));
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        Intent browser = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://outside.example/news", browser.getDataString());
        String detail = url.replace("share.html", "detail.html");
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, detail));
        assertEquals(detail, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory(detail);

        // The page's script reaches the bridge on the JavaBridge thread, not on the UI thread.
        GameWebActivity.JavaWebExternal bridge = (GameWebActivity.JavaWebExternal) shadowOf(view).getJavascriptInterface("BTGO");
        // Captures any exception from the background thread, since a failure there would not fail
        // the test by itself.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread script = new Thread(() -> {
            // Called off the main thread the way a page's script would call it; the work must be
            // posted to the UI thread.
            bridge.setTitle("分享");
            bridge.goBack();
        });
        script.setUncaughtExceptionHandler((thread, e) -> failure.set(e));
        script.start();
        script.join();
        assertNull(failure.get());
        // No goBack reaches the view before the main looper runs, showing the call was posted
        // rather than run on the calling thread.
        assertEquals(0, shadowOf(view).getGoBackInvocations());
        idle();
        assertEquals("分享", web.titleText.getText().toString());
        // After idle, goBack has taken the view from the detail page back to the first URL.
        assertEquals(url, view.getUrl());
    }

    // --- helpers

    private static PushInfo push(int id, int type, String title, String content, int force) {
        // showType is always 1 here; msgType, content and force vary between tests.
        PushInfo push = new PushInfo();
        push.msgId = id;
        push.msgType = type;
        push.title = title;
        push.content = content;
        push.isForce = force;
        push.showType = 1;
        return push;
    }

    private static JsonObject pushJson(PushInfo push) {
        // Serialises with the server's own Gson so field names match those the SDK reads back from
        // the start reply.
        return server.gson.toJsonTree(push).getAsJsonObject();
    }

    private UpdateActivity updateScreen(PushInfo push) {
        // The screen reads the push from the "pushinfo" extra; without it, it closes.
        return Robolectric.buildActivity(UpdateActivity.class,
                new Intent(application, UpdateActivity.class).putExtra("pushinfo", push)).setup().get();
    }

    private ServiceDialogActivity serviceDialog() {
        return Robolectric.buildActivity(ServiceDialogActivity.class).setup().get();
    }

    private static void pullToRefresh(SwipeRefreshLayout refresh) throws Exception {
        // Reads the support library's private mListener field and calls it directly, skipping the
        // gesture and spinner animation; it depends on that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    private static JsonObject actobj(int type) {
        JsonObject jump = new JsonObject();
        // Only actid is set, which is the key the message rows and the web bridge read.
        jump.addProperty("actid", type);
        return jump;
    }

    private static JumpInfo jump(int type, String url, String title) {
        JumpInfo info = new JumpInfo();
        info.type = type;
        info.url = url;
        info.title = title;
        return info;
    }

    private static JumpInfo jumpId(int type, String id) {
        JumpInfo info = jump(type, null, null);
        info.id = id;
        return info;
    }

    /** Lets the list lay out its rows (frames are due after a short while on Robolectric's clock). */
    private static View layout(View view) {
        // Runs the main looper for 50 ms so posted frame callbacks fire and the list binds its
        // rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return view;
    }

    /** Clicks the visible view in the tree whose text is the given one. */
    private static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view with text " + text + " in\n" + texts(root));
        }
        View target = view;
        // Climbs to the nearest ancestor with a click listener, since the matching text is often a
        // child of the clickable row; it stops at root.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View && target != root) {
            target = (View) target.getParent();
        }
        target.performClick();
        // Lays out afterwards so rows changed by the click are bound before the next lookup.
        layout(root);
    }

    private static View find(View view, String text) {
        // Skips hidden views and their whole subtree, so text in collapsed rows is never matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the full text exactly and returns the first hit in depth-first child order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Stops when read returns -1 at the end of the stream; the buffer is never empty, so 0
            // is not returned before then.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The fragment's own list: while a page loads, a status view stands in its place in the layout. */
    private static RecyclerView list(FragmentActivity screen) {
        // Takes the first fragment in the manager and assumes it is the ListFragment holding the
        // list.
        return ((ListFragment<?, ?>) screen.getSupportFragmentManager().getFragments().get(0)).recyclerView;
    }
}
