/*
 * Plays the example game through one JUnit test under Robolectric. Setup order matters: the app
 * and account are registered on PlatformServer, ApiHost.host is pointed at it, and permissions are
 * granted before GameActivity is built, so the SDK's first requests already reach this server.
 * Each step either taps a view found by its text or turns the intent the SDK just started into a
 * resumed activity through sdkScreen. It then waits through SdkTestBase.await for a screen, a
 * resultText change or a server-side record before moving on. The finally block stops the server
 * whether the run passes or throws.
 */
package com.brivivia.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import app.api.ApiHost;
import app.util.ResIds;

import com.brivivia.sdk.SdkTestBase;
import com.brivivia.sdk.ui.activity.ChooseSubAccountActivity;
import com.brivivia.sdk.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PlatformServer;

/**
 * Runs the example game under Robolectric (the SDK's host here) against the stand-in platform server, taps its
 * buttons as a player would and prints each screen the SDK shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void play() throws Exception {
        PlatformServer server = new PlatformServer();
        try {
            server.addApp(GameActivity.APP_ID, GameActivity.APP_KEY);
            server.account.open("demo01", "demo1234", "13800000000");
            // ApiHost.host is a static field, so it must be set before any SDK code makes a
            // request.
            ApiHost.host = server.host();
            // Granted on the application's shadow before setup, so permission checks made during
            // init see them granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // setup() takes the activity through create, start and resume, which runs BTGoSDK.init
            // and the forwarded lifecycle calls.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Waits until server.received(802) is no longer empty before the first screen is
            // printed.
            SdkTestBase.await("SDK start", () -> !server.received(802).isEmpty());
            print("游戏", game);

            tap(game, "登录");
            // The cast assumes the login tap started LoginActivity; any other screen throws
            // ClassCastException here.
            LoginActivity login = (LoginActivity) sdkScreen();
            print("SDK", login);

            // the player switches to account login and logs in as demo01
            tap(login, "账号密码登录");
            // The fields live in loginFragment's view, so they are looked up there rather than in
            // the activity.
            View page = login.loginFragment.getView();
            ((EditText) page.findViewById(ResIds.IdRes.et_username)).setText("demo01");
            ((EditText) page.findViewById(ResIds.IdRes.et_pwd)).setText("demo1234");
            page.findViewById(ResIds.IdRes.btn_login).performClick();
            // peekNextStartedActivity leaves the intent queued, so sdkScreen can still take it on
            // the next line.
            SdkTestBase.await("sub-account screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            ChooseSubAccountActivity chooser = (ChooseSubAccountActivity) sdkScreen();
            print("SDK", chooser);
            RecyclerView list = chooser.subAccountList;
            // Each poll measures the list at exactly 480 by 800 pixels and lays it out, so rows
            // can be bound; the wait ends once row 0 has a view holder.
            SdkTestBase.await("sub-accounts", () -> {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                return list.findViewHolderForAdapterPosition(0) != null;
            });
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            // resultText starts empty, so any text here means GameActivity's login listener has
            // run.
            SdkTestBase.await("login result", () -> game.resultText.getText().length() > 0);
            print("游戏", game);

            tap(game, "支付");
            Activity cashier = sdkScreen();
            print("SDK", cashier);
            // Any of GameActivity's three pay messages, "支付成功", "支付失败" or "支付取消", matches the "支付"
            // prefix the next wait checks for.
            cashier.findViewById(ResIds.id.iv_close).performClick();
            SdkTestBase.await("pay result", () -> game.resultText.getText().toString().startsWith("支付"));

            tap(game, "悬浮球");
            tap(game, "上报角色");
            // The role report is seen once server.received(10902) is non-empty.
            SdkTestBase.await("role report", () -> !server.received(10902).isEmpty());
            print("游戏", game);

            tap(game, "退出");
            // The exit confirmation is taken as the most recent AlertDialog, and its negative
            // button is pressed.
            AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("===== SDK: 退出确认 =====");
            System.out.print(SdkTestBase.texts(exit.getWindow().getDecorView()));
            exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } finally {
            server.stop();
        }
    }

    /**
     * If no TextView carries exactly this text, find returns null and performClick throws
     * NullPointerException, failing the test.
     */
    private static void tap(Activity screen, String text) {
        find(screen.getWindow().getDecorView(), text).performClick();
        SdkTestBase.await("tap " + text, () -> true);
    }

    /**
     * Searches depth first, parent before children in child order, and returns the first view
     * whose whole text equals the target; "登录" therefore does not match "账号密码登录".
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen the SDK started last, run to resumed. */
    private static Activity sdkScreen() throws Exception {
        // getNextStartedActivity removes the intent from the queue and returns null when none is
        // left, which makes the next line throw.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        SdkTestBase.await("screen", () -> true);
        return screen;
    }

    private static void print(String who, Activity screen) {
        System.out.println("===== " + who + ": " + screen.getClass().getSimpleName() + " =====");
        System.out.print(SdkTestBase.texts(screen.getWindow().getDecorView()));
    }
}
