/*
 * Loads VIP info away from the UI handler. loadVip posts background message 17, whose handler runs
 * QueryVipInfoTask and posts UI message 1 with the VipInfo, or 2 on failure. handleUiMessage then
 * calls onVipLoaded or onVipFailed.
 */
package app.presenter;

import android.os.Message;

import com.brivivia.framework.base.BaseWorkerPresenter;
import com.brivivia.sdk.common.entity.VipInfo;

import app.api.request.QueryVipInfoTask;

/**
 * VIP
 */
public class VipPresenter extends BaseWorkerPresenter<VipPresenter.VipView> {

    public VipPresenter(VipView view) {
        super(view);
    }

    public void loadVip() {
        sendEmptyBackgroundMessage(17);
    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 1:
                mView.onVipLoaded((VipInfo) msg.obj);
                break;
            case 2:
                mView.onVipFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case 17:
                QueryVipInfoTask task = new QueryVipInfoTask().queryVip();
                if (task.isSuccess()) {
                    // The success message has to carry the VipInfo in obj, so it is obtained and
                    // filled instead of being sent empty as on the failure path.
                    Message message = obtainUiMessage();
                    message.what = 1;
                    message.obj = task.getVipInfo();
                    sendUiMessage(message);
                } else {
                    sendEmptyUiMessage(2);
                    // The server message is shown as well as the failure callback.
                    showToast(task.getMessage());
                }
                break;
        }
    }

    public interface VipView {

        void onVipLoaded(VipInfo vipInfo);

        void onVipFailed();

    }

}
