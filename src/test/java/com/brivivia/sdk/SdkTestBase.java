/*
 * Base for the SDK tests under Robolectric: one PlatformServer per test class, registered with the
 * app id and key used throughout, and per-test resets of the static SDK state that would otherwise
 * leak between tests. Subclasses start the SDK with initSdk or their own start-up, put a logged-in
 * account into UserSession with loggedIn, and then check results through helpers. await and idle
 * drive the main looper while the server answers on its own threads; startedActivity and
 * assertStarted read the activities the application has started; row, texts and fill inspect
 * laid-out views.
 */
package com.brivivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.ApiHost;
import app.config.SdkContext;
import app.user.UserSession;

import com.brivivia.framework.helper.ActivityHolder;
import com.brivivia.sdk.api.BTGoSDK;
import com.brivivia.sdk.api.SdkParams;
import com.brivivia.sdk.common.user.UserInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/** Runs the SDK under Robolectric against the stand-in platform server, started once per test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Registered with the server in startServer, so requests signed with them are accepted.
     */
    public static final int APP_ID = 1001;
    public static final String APP_KEY = "test-application-key";

    /**
     * Static and shared by all tests of a class; what it received is cleared before each test.
     */
    protected static PlatformServer server;
    protected Application application;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new PlatformServer();
        server.addApp(APP_ID, APP_KEY);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        application = RuntimeEnvironment.getApplication();
        ApiHost.host = server.host();
        // Clearing the flag lets each test's start-up initialise the SDK again.
        SdkContext.initialized = false;
        // So that received() lists only this test's requests.
        server.received.clear();
        UserSession.currentUser = null;
        UserSession.currentSubAccount = null;
        // one sandbox for all tests: the activities of earlier tests' applications are gone
        ActivityHolder.getInstance().activities.clear();
    }

    /** BTGoSDK.init as a game calls it, then waits until the start requests have been answered. */
    protected void initSdk() {
        SdkParams params = new SdkParams();
        params.setAppId(APP_ID);
        params.setAppKey(APP_KEY);
        // Portrait orientation.
        params.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        BTGoSDK.init(application, params);
        await("start-up stat", () -> !server.received(901).isEmpty());
    }

    /** A platform account on the stand-in, with the SDK's session already holding it and its first sub-account. */
    protected PlatformServer.Account loggedIn(String username) {
        // The server makes the account with this fixed password and phone; a username already used
        // in the class would clash, hence the counter in subclasses.
        PlatformServer.Account account = server.addAccount(username, "pass1234", "13800138000");
        UserInfo user = UserInfo.fromJson(account.info.toString());
        UserSession.setCurrentUser(user);
        // The first sub-account is taken; get(0) throws if the account has none.
        UserSession.setSubAccount(user.getSubAccountInfos().get(0));
        return account;
    }

    /** Polls, running the main looper, until the condition holds (generous time-out: the machines are noisy). */
    public static void await(String what, BooleanSupplier condition) {
        // 30 seconds from now; fail throws an AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Idling lets main-looper work posted by the code under test run, and the short sleep
            // gives the server's threads time to answer.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more idle runs whatever was posted when the condition became true.
        idle();
    }

    /** The activity started last from the application, run to resumed. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(application).getNextStartedActivity();
        // A missing intent or one for another class fails the test before the build.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        // Building with the intent gives the activity its extras; setup runs it through create,
        // start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity started next from the application, checked to be the screen. */
    protected Intent assertStarted(Class<?> screen) {
        Intent intent = shadowOf(application).getNextStartedActivity();
        // A missing intent gives null here, so the assert fails with a message rather than a
        // NullPointerException.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** The text on the clipboard. */
    protected String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        // Assumes a primary clip with at least one item holding text.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // Runs only tasks due at the current looper time; delayed ones need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out and returns the first row whose texts contain the text. */
    public static View row(RecyclerView list, String text) {
        // Measuring and laying out at 1080 × 6000 makes the RecyclerView create its rows; only
        // rows that fit in that height are searched, and null means none matched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The colour that the view's background fills with in its current state. */
    public static int fill(View view) {
        // getCurrent picks the drawable for the view's present state; the background must resolve
        // to a GradientDrawable with a colour set.
        return ((GradientDrawable) view.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    /** The visible texts of a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // A view that is not visible is skipped together with all its children, and empty texts
        // add no line.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                sb.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }
}
