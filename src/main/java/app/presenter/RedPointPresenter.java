/*
 * Fetches red-dot badge data for a list of module ids. refreshRedPoints copies the system-message,
 * message and rebate-pay times from AccountManager into fields and posts background message 16.
 * The 16 handler sends those times and the module ids to RedPointRequest, stores the result in
 * redPoints and sends UI message 32. Message 32 passes the stored list to showRedPoints. A failed
 * request sends nothing. A logout broadcast calls onLogout on the view if there is one.
 */
package app.presenter;

import app.api.request.RedPointRequest;
import app.util.AccountManager;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.brivivia.framework.base.BaseWorkerPresenter;
import com.brivivia.sdk.common.entity.RedPointInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：红点 P
 */
public class RedPointPresenter extends BaseWorkerPresenter<RedPointPresenter.RedPointView> {

    public String modIdList;
    public String sysMsgTime;
    public String messageTime;
    public String rebatePayTime;
    public List<RedPointInfo> redPoints;

    public RedPointPresenter(RedPointView view) {
        super(view);
    }

    /**
     * 获取红点数据
     *
     * @param modIdList 模块ID列表
     */
    public void refreshRedPoints(String modIdList) {
        this.modIdList = modIdList;
        // The times are captured when refresh is requested. The two numeric times become decimal
        // strings, for example 1500 becomes "1500", matching the string rebatePayTime.
        sysMsgTime = String.valueOf(AccountManager.getInstance().getSysMsgTime());
        messageTime = String.valueOf(AccountManager.getInstance().getMessageTime());
        rebatePayTime = AccountManager.getInstance().getRebatePayTime();
        sendEmptyBackgroundMessage(16);
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        if (msg.what == 16) {
            RedPointRequest task = new RedPointRequest()
                    .query(modIdList, sysMsgTime, messageTime, rebatePayTime);
            if (task.isSuccess()) {
                // The list is kept in a field because the empty UI message carries no payload.
                // showRedPoints gets whatever list is stored when message 32 is handled.
                redPoints = task.getRedPointInfos();
                sendEmptyUiMessage(32);
            }
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        if (msg.what == 32) {
            mView.showRedPoints(redPoints);
        }
    }

    @Override
    public void setupActions(ArrayList<String> actions) {
        super.setupActions(actions);
        actions.add("com.brivivia.sdk.LOGOUT_SUCCESS");
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        if (TextUtils.equals(intent.getAction(), "com.brivivia.sdk.LOGOUT_SUCCESS")) {
            // The view may be null here, so onLogout is skipped in that case.
            if (mView != null) {
                mView.onLogout();
            }
        }
    }

    public interface RedPointView {

        void onLogout();

        void showRedPoints(List<RedPointInfo> converList);
    }

}
