/*
 * Shows the rebate list and applies for individual rebates. Paging goes through ListPresenter with
 * list command 702 and RebateInfo items. On page 1, fetchPage also posts background message 17,
 * whose RebateTipsRequest result reaches showRebateTips through UI message 1. applyRebate stores
 * the chosen rebate and posts message 18. That handler calls RebateInfoRequest with the rebate's
 * order id and alt id, then passes the state and the old and new rebates to showRebateResult.
 * Login, logout and apply-success broadcasts call refresh.
 */
package app.presenter;

import app.api.request.RebateInfoRequest;
import app.api.request.RebateTipsRequest;
import app.ui.common.ListPresenter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.brivivia.sdk.common.entity.RebateInfo;

import java.util.ArrayList;

/**
 * 描述：返利 P
 */
public class RebatePresenter extends ListPresenter<RebatePresenter.RebateView, RebateInfo> {

    /**
     * Set by applyRebate and read by the 18 handler. A later applyRebate before the handler runs
     * replaces it, and when it is null, nothing is requested.
     */
    public RebateInfo rebate;

    public RebatePresenter(RebateView view) {
        super(view);
    }

    public void applyRebate(RebateInfo rebate) {
        this.rebate = rebate;
        sendEmptyBackgroundMessage(18);
    }

    @Override
    public int getListCmd() {
        // The command number ListPresenter uses for this list.
        return 702;
    }

    @Override
    public Class getItemClass() {
        return RebateInfo.class;
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);

        if (msg.what == 1) {
            // The cast relies on the 17 handler putting getRebateTips in obj.
            mView.showRebateTips((ArrayList<String>) msg.obj);
        }
    }

    @Override
    public void handleBackgroundMessage(final Message msg) {
        super.handleBackgroundMessage(msg);

        switch (msg.what) {
            case 17: {
                // 返利提示文字
                RebateTipsRequest task = new RebateTipsRequest().request();
                if (task != null && task.isSuccess()) {
                    Message message = obtainUiMessage();
                    message.what = 1;
                    message.obj = task.getRebateTips();
                    sendUiMessage(message);
                } else {
                    showToast(task.getMessage());
                }
            }
            break;
            case 18: {
                // 申请返利
                if (rebate != null) {
                    // The alt id is used when sub-account info exists and its alt id is non-empty.
                    // Otherwise the empty string is passed, for example for a rebate with no
                    // sub-account info.
                    final RebateInfoRequest task = new RebateInfoRequest().queryRebateInfo(rebate.getOrderId(), rebate.getSubAccountInfo() != null && !TextUtils.isEmpty(rebate.getSubAccountInfo().getAltId()) ? rebate.getSubAccountInfo().getAltId() : "");
                    if (task != null && task.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // rebate is read when the Runnable runs, so the field's value at
                                // that moment is passed as the old rebate, next to the request's
                                // returned rebate.
                                mView.showRebateResult(task.getState(), rebate, task.getRebateInfo());
                            }
                        });
                    } else {
                        showToast(task.getMessage());
                    }
                }
            }
            break;
        }
    }

    @Override
    public void setupActions(ArrayList<String> actions) {
        super.setupActions(actions);
        actions.add("com.brivivia.sdk.APPLY_REBATE_SUCCESS");
        actions.add("com.brivivia.sdk.LOGIN_SUCCESS");
        actions.add("com.brivivia.sdk.LOGOUT_SUCCESS");
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);

        String action = intent.getAction();
        if (TextUtils.equals("com.brivivia.sdk.LOGIN_SUCCESS", action)
                || TextUtils.equals("com.brivivia.sdk.LOGOUT_SUCCESS", action)
                || TextUtils.equals(action, "com.brivivia.sdk.APPLY_REBATE_SUCCESS")) {
            refresh();
        }
    }

    @Override
    public app.data.PageResult<RebateInfo> fetchPage(int pageIndex, String lastId) {
        if (pageIndex == 1) {
            sendEmptyBackgroundMessage(17);
        }
        // The page itself comes from the base class, which uses getListCmd and getItemClass.
        return super.fetchPage(pageIndex, lastId);
    }

    public interface RebateView extends ListView<RebateInfo> {

        void showRebateResult(int state, RebateInfo oldRebate, RebateInfo newRebate);

        void showRebateTips(ArrayList<String> rebateTips);
    }
}
