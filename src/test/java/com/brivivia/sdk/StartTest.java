/*
 * Robolectric tests for start-up and the basics of BTGoSDK: init, push messages, crash reporting,
 * the exit dialog, permission requests and the reflection helpers in MultiDexInstaller. Each test
 * builds on SdkTestBase, whose `server` records every request by command number. `initSdk()` and
 * `idle()` come from that base. Each test first arranges server answers or static SDK state. It
 * then drives the SDK through its public entry points and asserts on the recorded requests,
 * started intents, shadows or static fields. Command 901 carries reports told apart by their `id`
 * field (1 at start-up, 2 for a crash). Command 10902 carries role reports.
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
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;

import app.config.ConfigStore;
import app.config.MultiDexInstaller;
import app.config.SdkContext;
import app.floatview.OaidHelper;
import app.crash.CrashHandler;

import com.brivivia.sdk.api.BTGoSDK;
import com.brivivia.sdk.api.RoleInfo;
import com.brivivia.sdk.api.SdkParams;
import com.brivivia.sdk.common.entity.PushInfo;
import com.brivivia.sdk.permission.OnPermissionListener;
import com.brivivia.sdk.permission.PermissionActivity;
import com.brivivia.sdk.ui.activity.MessageActivity;
import com.brivivia.sdk.ui.activity.OfflineForceActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tests share static SDK singletons. Any test that needs a clean singleton resets it itself rather
 * than relying on test order.
 */
public class StartTest extends SdkTestBase {

    /**
     * Start-up must do four things together: report id 1 under command 901, load the start config
     * into ConfigStore, open a queued push as MessageActivity, and install CrashHandler as the
     * default handler.
     */
    @Test
    public void initLoadsConfigPushesAndReportsStart() {
        // The push is queued on the server before init, so the start answer already carries it.
        // The title is then checked on the PushInfo parcelled into the MessageActivity intent.
        JsonObject push = new JsonObject();
        push.addProperty("msgid", 7);
        push.addProperty("msgtype", 1);
        push.addProperty("title", "停服维护");
        push.addProperty("content", "今晚 2 点维护");
        server.start.pushes.add(push);
        // Only the qq value is overridden. The await on it proves the service config came from
        // this server answer and not from an earlier state.
        server.start.config.getAsJsonObject("service_conf").addProperty("qq", "12345678");

        initSdk();

        assertTrue(SdkContext.isInitialized());
        // This is read without awaiting. The test therefore expects the start report to be
        // recorded by the time initSdk returns.
        assertEquals(1, server.received(901).get(0).get("id").getAsInt());
        await("config", () -> ConfigStore.getInstance().getServiceInfo() != null
                && "12345678".equals(ConfigStore.getInstance().getServiceInfo().getQq()));
        // This test sets no coin name, so the expected value is whatever the server's start config
        // already carries in its channel config.
        assertEquals("平台币", ConfigStore.getInstance().getChlConfInfo().coinName);
        // The push screen is opened asynchronously. Peeking first keeps the intent in the queue
        // for the getNextStartedActivity call below.
        await("push screen", () -> shadowOf(application).peekNextStartedActivity() != null);
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("停服维护", ((PushInfo) intent.getParcelableExtra("pushinfo")).getTitle());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    /**
     * The callback must run exactly once, even when the device-id answer and the 2-second timeout
     * both call finish.
     */
    @Test
    public void deviceIdCallbackRunsOnceWhenTheAnswerMeetsTheTimeout() {
        AtomicInteger calls = new AtomicInteger();
        OaidHelper.getInstance().init(application, calls::incrementAndGet);
        // The device-id SDK has answered in init; the 2 s timeout's finish comes before the main thread ran the answer's.
        OaidHelper.getInstance().finish(false);
        // Three seconds of main-looper time lets both the answer's pending finish and the
        // timeout's finish run. A count of 1 shows the second one is ignored.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(1, calls.get());
    }

    /**
     * Null arguments are rejected with a RuntimeException and exact messages. An app targeting SDK
     * 27 gets an IllegalArgumentException.
     */
    @Test
    public void initRefusesNullArgumentsAndNewTargets() {
        try {
            BTGoSDK.init(null, new SdkParams());
            fail();
        } catch (RuntimeException expected) {
            assertEquals("context can't be null.", expected.getMessage());
        }
        try {
            BTGoSDK.init(application, null);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("sdkParams can't be null.", expected.getMessage());
        }
        // This lowers the target SDK below what init accepts. The final check shows init throws
        // before marking SdkContext as initialized.
        application.getApplicationInfo().targetSdkVersion = 27;
        try {
            BTGoSDK.init(application, new SdkParams());
            fail();
        } catch (IllegalArgumentException expected) {
            assertFalse(SdkContext.isInitialized());
        }
    }

    /**
     * onResume stores the activity as SdkContext's current activity. Calling a lifecycle hook from
     * another thread must throw IllegalStateException instead of touching that state.
     */
    @Test
    public void lifecycleHooksRecordTheActivityOnTheMainThreadOnly() throws Exception {
        initSdk();
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BTGoSDK.onResume(game);
        assertSame(game, SdkContext.getCurrentActivity());
        // An exception thrown on the worker thread would not fail the test by itself, so it is
        // captured here. join() makes sure the value is set before it is read.
        final AtomicReference<Throwable> offMain = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                BTGoSDK.onPause(game);
            } catch (Throwable t) {
                offMain.set(t);
            }
        });
        thread.start();
        thread.join();
        assertTrue(offMain.get() instanceof IllegalStateException);
    }

    /**
     * The role built by role() must reach command 10902 with each field mapped to its request key:
     * role, rolename, rolelevel, serverid, servername.
     */
    @Test
    public void reportRoleInfoReachesTheServer() {
        initSdk();
        BTGoSDK.reportRoleInfo(role());
        await("role report", () -> !server.received(10902).isEmpty());
        JsonObject sent = server.received(10902).get(0);
        assertEquals("r-1", sent.get("role").getAsString());
        assertEquals("剑客", sent.get("rolename").getAsString());
        assertEquals("30", sent.get("rolelevel").getAsString());
        assertEquals("s-9", sent.get("serverid").getAsString());
        assertEquals("九区", sent.get("servername").getAsString());
    }

    /**
     * exitSdk first shows a confirmation dialog. The negative button only dismisses it. The
     * positive button clears sFloatViewHelper, kills the process and still sends a role report.
     */
    @Test
    public void exitAsksFirstThenReportsAndEndsTheProcess() {
        initSdk();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // ShadowProcess keeps killed pids in static state. Clearing it keeps a kill from another
        // test from making wasKilled true here.
        ShadowProcess.clearKilledProcesses();
        BTGoSDK.exitSdk(game, role());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // After cancelling, the process must still be alive, so a later exit starts from a fresh
        // dialog.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        BTGoSDK.exitSdk(game, role());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(BTGoSDK.sFloatViewHelper);
        // The role report is awaited after the kill check. The kill is recorded at once, while the
        // report is sent asynchronously.
        await("role report", () -> !server.received(10902).isEmpty());
    }

    @Test
    public void getOaidReturnsWhatTheDeviceIdSdkReported() {
        initSdk();
        assertEquals("", BTGoSDK.getOaid());
    }

    /**
     * CrashHandler sends the throwable's stack under 901 with id 2, after the start report with id
     * 1. It then leaves no default handler installed.
     */
    @Test
    public void crashIsReportedWithItsStack() {
        initSdk();
        // The handler is called directly rather than by throwing. That way the test thread
        // survives and can inspect the report.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        await("crash report", () -> server.received(901).size() > 1);
        JsonObject report = server.received(901).get(1);
        assertEquals(2, report.get("id").getAsInt());
        assertTrue(report.get("errorlog").getAsString().contains("IllegalStateException: boom"));
        // Besides the stack text, the error log is expected to contain the string 2.1.5.
        assertTrue(report.get("errorlog").getAsString().contains("2.1.5"));
        assertNull(Thread.getDefaultUncaughtExceptionHandler());
    }

    /**
     * The same listener sees four requests in a row, so the accumulated string records the exact
     * order and number of callbacks.
     */
    @Test
    public void permissionsGrantedDeniedAndAskedAgain() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder result = new StringBuilder();
        OnPermissionListener listener = new OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                result.append("granted;");
            }

            @Override
            public void onPermissionDenied() {
                result.append("denied;");
            }
        };
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        // a permission the test never grants until it says so
        String[] denied = {Manifest.permission.READ_EXTERNAL_STORAGE};

        PermissionActivity.checkAndRequestPermissions(game, permissions, false, listener);
        PermissionActivity screen = startedActivity(PermissionActivity.class);
        // The permission is granted in the shadow before the result is delivered. Either the grant
        // or the result can therefore be what makes the screen report success.
        shadowOf(application).grantPermissions(permissions);
        screen.onRequestPermissionsResult(PermissionActivity.REQUEST_PERMISSION_CODE, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted;", result.toString());
        assertTrue(screen.isFinishing());

        // With force set to false, a denial is passed to the listener once and the screen does not
        // insist.
        PermissionActivity.checkAndRequestPermissions(game, denied, false, listener);
        screen = startedActivity(PermissionActivity.class);
        screen.onRequestPermissionsResult(PermissionActivity.REQUEST_PERMISSION_CODE, denied, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("granted;denied;", result.toString());

        // a cancelled request answers with empty arrays: nothing was granted
        PermissionActivity.checkAndRequestPermissions(game, denied, false, listener);
        // Empty permission and result arrays count as a denial, so a cancelled system dialog still
        // ends in onPermissionDenied.
        startedActivity(PermissionActivity.class).onRequestPermissionsResult(PermissionActivity.REQUEST_PERMISSION_CODE, new String[0], new int[0]);
        assertEquals("granted;denied;denied;", result.toString());

        // With force set to true, a denial keeps the screen open. Once the permission is granted,
        // the screen finishes within three seconds without calling the listener again, as the
        // unchanged string shows.
        PermissionActivity.checkAndRequestPermissions(game, denied, true, listener);
        screen = startedActivity(PermissionActivity.class);
        screen.onRequestPermissionsResult(PermissionActivity.REQUEST_PERMISSION_CODE, denied, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(screen.isFinishing());
        shadowOf(application).grantPermissions(denied);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        assertEquals("granted;denied;denied;", result.toString());

        // recreated by the system in a new process, where the request held in the static fields is gone
        PermissionActivity.sPermissions = null;
        // With both static fields cleared, the recreated PermissionActivity has no request to
        // serve and must finish right away.
        PermissionActivity.sOnPermissionListener = null;
        assertTrue(Robolectric.buildActivity(PermissionActivity.class).setup().get().isFinishing());
    }

    /**
     * OfflineForceActivity is built without initSdk. It must finish instead of failing on missing
     * SDK state.
     */
    @Test
    public void aDialogScreenRecreatedBeforeTheSdkIsStartedFinishesQuietly() {
        assertTrue(Robolectric.buildActivity(OfflineForceActivity.class).setup().get().isFinishing());
    }

    /**
     * appendArrayField and findField are run on Holder, which declares nothing itself. The lookups
     * must therefore search the superclass, and they find private members.
     */
    @Test
    public void multiDexHelpersWorkOnALiveObject() throws Exception {
        Holder holder = new Holder();
        // The existing {"a"} plus {"b","c"} gives a,b,c. New elements go after the old ones, and
        // the array keeps its String[] type rather than becoming Object[].
        MultiDexInstaller.appendArrayField(holder, "names", new Object[]{"b", "c"});
        Object names = MultiDexInstaller.findField(holder, "names").get(holder);
        assertEquals(String[].class, names.getClass());
        assertEquals("a,b,c", MultiDexInstaller.findMethod(holder, "joined", new Class<?>[0]).invoke(holder));
        try {
            // A name found nowhere in the hierarchy ends in NoSuchFieldException.
            MultiDexInstaller.findField(holder, "missing");
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof NoSuchFieldException);
        }
    }

    /**
     * The private field and method live in the superclass on purpose. This makes the reflection
     * helpers walk up from Holder's class.
     */
    static class Base {
        private String[] names = {"a"};

        private String joined() {
            return String.join(",", names);
        }
    }

    static class Holder extends Base {
    }

    /**
     * The fixed values here are the ones reportRoleInfoReachesTheServer expects to find in the
     * 10902 request.
     */
    private static RoleInfo role() {
        RoleInfo role = new RoleInfo();
        role.setRoleId("r-1");
        role.setRoleName("剑客");
        role.setRoleLevel("30");
        role.setServerId("s-9");
        role.setServerName("九区");
        return role;
    }
}
