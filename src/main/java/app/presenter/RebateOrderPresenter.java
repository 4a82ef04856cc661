/*
 * Validates a rebate form and submits it from a background message, then reports the outcome to
 * the view on the UI side. submitRebate stores its arguments in fields, which the handler for
 * background message 17 reads to build the RebateRequest, so the fields carry state between the
 * two handlers. The result becomes UI message 1 on success or 2 on failure.
 */
package app.presenter;

import android.os.Message;
import android.text.TextUtils;

import com.brivivia.framework.base.BaseWorkerPresenter;
import com.brivivia.sdk.common.entity.RebateRecordInfo;
import com.brivivia.sdk.common.entity.VipInfo;

import app.api.request.RebateRequest;

/**
 * 提交申请返利
 */
public class RebateOrderPresenter extends BaseWorkerPresenter<RebateOrderPresenter.RebateView>  {

    /**
     * Written by submitRebate and read later in handleBackgroundMessage. A second submit before
     * the first runs replaces them.
     */
    public String orderId;
    public RebateRecordInfo rebateRecord;
    public int optType;

    public RebateOrderPresenter(RebateView view) {
        super(view);
    }

    public void submitRebate(String orderId, RebateRecordInfo rebateRecord, int optType) {
        this.orderId = orderId;
        this.optType = optType;
        this.rebateRecord = rebateRecord;
        // A null rebateRecord returns without a prompt, loading or request.
        if (rebateRecord != null) {
            // Both the raw value and the value with spaces removed must be non-empty, so a server
            // of "  " is rejected with a prompt and nothing is sent.
            if (TextUtils.isEmpty(rebateRecord.getServer()) || TextUtils.isEmpty(rebateRecord.getServer().replace(" ", ""))) {
                showToast("请输入游戏区服");
                return;
            }
            if (TextUtils.isEmpty(rebateRecord.getRoleName()) || TextUtils.isEmpty(rebateRecord.getRoleName().replace(" ", ""))) {
                showToast("请输入角色名");
                return;
            }
            mView.showLoading();
            // The request itself runs later, in handleBackgroundMessage under what 17.
            sendEmptyBackgroundMessage(17);
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 1:
                mView.onRebateSuccess((VipInfo) msg.obj);
                break;
            case 2:
                mView.onRebateFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case 17:
                RebateRequest task = new RebateRequest().submitRebate(orderId, rebateRecord, optType);
                if (task.isSuccess()) {
                    sendEmptyUiMessage(1);
                } else {
                    sendEmptyUiMessage(2);
                    // The failure signal is queued first, and then the server message is shown.
                    showToast(task.getMessage());
                }
                break;
        }
    }

    public interface RebateView {

        void onRebateSuccess(VipInfo vipInfo);

        void onRebateFailed();

        void showLoading();

    }

}
