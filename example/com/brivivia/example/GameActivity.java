/*
 * Builds a one-screen test game in code and connects it to BTGoSDK. onCreate creates the buttons
 * and resultText and calls setContentView. Only then does it pass SdkParams to BTGoSDK.init,
 * followed by BTGoSDK.onCreate, so any listener that later calls show already has a TextView to
 * write to. Each lifecycle override calls super before the matching BTGoSDK method, so the SDK
 * gets every event after the framework has handled it. RunExample reads APP_ID, APP_KEY and
 * resultText directly and finds the buttons by their labels.
 */
package com.brivivia.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivia.sdk.api.BTGoSDK;
import com.brivivia.sdk.api.OnLoginListener;
import com.brivivia.sdk.api.OnPayListener;
import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.api.RoleInfo;
import com.brivivia.sdk.api.SdkParams;

/**
 * A game's side of the SDK: init in onCreate, every lifecycle call forwarded, one button per SDK call, and the
 * listeners' results shown on screen.
 */
public class GameActivity extends Activity {

    /**
     * Public so RunExample can register the same id and key with its PlatformServer before this
     * activity starts; init sends this pair in SdkParams.
     */
    public static final int APP_ID = 2001;
    public static final String APP_KEY = "example-app-key";

    /**
     * Public so RunExample can poll its text. It is assigned in onCreate before BTGoSDK.init and
     * stays empty until show writes to it.
     */
    public TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addButton(root, "登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only onLoginSuccess is overridden, so only a successful login writes to
                // resultText; the message shows the uid but never the token.
                BTGoSDK.login(GameActivity.this, new OnLoginListener() {
                    @Override
                    public void onLoginSuccess(String uid, String token) {
                        show("登录成功 uid=" + uid);
                    }
                });
            }
        });
        addButton(root, "支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayInfo payInfo = new PayInfo();
                payInfo.setMoney(600);
                payInfo.setBuyNum(1);
                // The current time in milliseconds gives each tap its own order id after the
                // "game-" prefix.
                payInfo.setOrderId("game-" + System.currentTimeMillis());
                payInfo.setRoleId("r-1");
                payInfo.setRoleName("剑客");
                payInfo.setRoleLevel("30");
                payInfo.setServerId("s-9");
                payInfo.setServerName("九区");
                payInfo.setExt("60元宝");
                // All three pay outcomes write a message starting with "支付", which is the prefix
                // RunExample waits for after closing the cashier.
                BTGoSDK.pay(GameActivity.this, payInfo, new OnPayListener() {
                    @Override
                    public void onPaySuccess(String orderId) {
                        show("支付成功 " + orderId);
                    }

                    @Override
                    public void onPayFailed(String msg) {
                        show("支付失败 " + msg);
                    }

                    @Override
                    public void onPayCancel() {
                        show("支付取消");
                    }
                });
            }
        });
        addButton(root, "悬浮球", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTGoSDK.showFloatView(GameActivity.this);
            }
        });
        addButton(root, "上报角色", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation text is shown as soon as reportRoleInfo returns; it does not
                // wait for any reply.
                BTGoSDK.reportRoleInfo(role());
                show("角色已上报");
            }
        });
        addButton(root, "退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit gets a fresh RoleInfo with the same values that the report button sends.
                BTGoSDK.exitSdk(GameActivity.this, role());
            }
        });
        resultText = new TextView(this);
        root.addView(resultText);
        setContentView(root);

        // Init runs after setContentView and before the forwarded onCreate, so every later
        // lifecycle forward comes after init.
        SdkParams params = new SdkParams();
        params.setAppId(APP_ID);
        params.setAppKey(APP_KEY);
        params.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        BTGoSDK.init(this, params);
        BTGoSDK.onCreate(this);
    }

    /**
     * Buttons are appended in call order, so they stack top to bottom as onCreate adds them, with
     * resultText added last below them.
     */
    private void addButton(LinearLayout root, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
    }

    private void show(String text) {
        resultText.setText(text);
    }

    /**
     * Builds a new RoleInfo on every call, carrying the same role and server values that the pay
     * button puts into PayInfo.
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

    @Override
    protected void onStart() {
        super.onStart();
        BTGoSDK.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BTGoSDK.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BTGoSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BTGoSDK.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BTGoSDK.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BTGoSDK.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BTGoSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BTGoSDK.onNewIntent(this, intent);
    }

    @Override
    public void onBackPressed() {
        // super runs first, so with the default Activity behaviour the activity is already
        // finishing when the SDK is told.
        super.onBackPressed();
        BTGoSDK.onBackPressed(this);
    }
}
