/*
 * Shows a pushed message from the pushinfo extra in a dialog, with HTML content and tappable
 * links. Update notices (type 3) are handed to UpdateActivity instead. Other messages are skipped
 * when their id equals the last acknowledged id for their type, unless showType is 2. setupButtons
 * sets the single button. A forced message (isForce 1) can't be closed by touch or back, and its
 * button records the message and kills the app process. Otherwise the button closes the dialog and
 * records the id through acknowledgeMessage.
 */
package com.brivivia.sdk.ui.activity;

import app.util.AccountManager;
import app.util.AppUtils;
import app.util.ResIds;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brivivia.framework.base.BasePresenter;
import com.brivivia.sdk.common.base.BaseDialogActivity;
import com.brivivia.sdk.common.entity.PushInfo;

/**
 * 消息弹窗页面
 */
public class MessageActivity extends BaseDialogActivity {
    public PushInfo pushInfo;
    public TextView contentText;

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            pushInfo = getIntent().getParcelableExtra("pushinfo");
        }
        // super.onCreate still runs before finish, because Android throws when an activity's
        // onCreate doesn't call through to super.
        if (pushInfo == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        } else {
            setupButtons(pushInfo);
        }
        super.onCreate(savedInstanceState);

        int msgType = pushInfo.getMsgType();
        int msgId = pushInfo.getMsgId();
        int showType = pushInfo.getShowType();
        boolean isUpdateNotice = (msgType == 3);
        if (isUpdateNotice) {
            // 更新公告
            Intent intent = new Intent(context, UpdateActivity.class);
            intent.putExtra("pushinfo", pushInfo);
            context.startActivity(intent);
            finish();
        } else {
            // Example: showType 2 always shows. Otherwise a type 1 message with id 7 closes when
            // the saved system id is 7 and is shown when it is 6.
            boolean alwaysShow = showType == 2;
            if (!alwaysShow) {
                int lastId = -1;
                if (msgType == 1) {
                    lastId = AccountManager.getInstance().getSystemMsgId();
                } else if (msgType == 2) {
                    lastId = AccountManager.getInstance().getNoticeMsgId();
                } else {
                    // Every type other than 1 and 2 is compared against the other-message id.
                    lastId = AccountManager.getInstance().getOtherMsgId();
                }
                if (lastId == msgId) {
                    finish();
                    return;
                }
            }
        }

        contentText = findViewById(ResIds.IdRes.content_text);
        // LinkMovementMethod makes links in the HTML clickable, and the text is fixed at 16dp.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        contentText.setText(Html.fromHtml(pushInfo.getContent()));
    }

    @Override
    public View createContentView() {
        return View.inflate(this, ResIds.LayoutRes.activity_message, null);
    }

    public final void setupButtons(final PushInfo pushInfo) {
        final int msgType = pushInfo.getMsgType();
        final int msgId = pushInfo.getMsgId();

        boolean isForced = pushInfo.getIsForce() == 1;
        if (isForced) {
            // 强制通知不可关闭
            setFinishOnTouchOutside(false);
            setPositiveButton("退出游戏", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The message is recorded first because killProcess ends the process;
                    // finishAllActivities closes the app's activities before that.
                    acknowledgeMessage(msgType, msgId);
                    finish();
                    AppUtils.finishAllActivities();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            return;
        }

        setPositiveButton("我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                acknowledgeMessage(msgType, msgId);
            }
        });
    }

    /**
     * Stores msgId under its type: 1 system, 2 notice, 3 other; any other type stores nothing.
     */
    public final void acknowledgeMessage(final int msgType, int msgId) {
        if (msgType == 1) {
            AccountManager.getInstance().saveSystemMsgId(msgId);
        } else if (msgType == 2) {
            AccountManager.getInstance().saveNoticeMsgId(msgId);
        } else if (msgType == 3){
            AccountManager.getInstance().saveOtherMsgId(msgId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && pushInfo.getIsForce() == 1) {
            // 强制通知禁用后退键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
