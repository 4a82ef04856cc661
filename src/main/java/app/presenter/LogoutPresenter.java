/*
 * Drives the logout page. requestLogout shows loading and posts background message 17. That
 * handler refreshes global configuration through GlobalConfigRequest and then sends UI message 1.
 * Message 1 calls onLogoutDone only if the view still exists and, when the view is an Activity,
 * only if it is still alive.
 */
package app.presenter;

import app.api.request.GlobalConfigRequest;
import app.util.AppUtils;

import android.app.Activity;
import android.os.Message;

import com.brivivia.framework.base.BaseWorkerPresenter;

/**
 * 描述：退出登录页 P
 */
public class LogoutPresenter extends BaseWorkerPresenter<LogoutPresenter.LogoutView> {

    public LogoutPresenter(LogoutView view) {
        super(view);
    }

    public void requestLogout() {
        mView.showLoading();
        sendEmptyBackgroundMessage(17);
    }

    @Override
    public void handleUiMessage(Message msg) {
        // Neither handler here calls super, so only codes 1 and 17 are acted on.
        if (msg.what == 1) {
            if (mView == null)  { // 该页面不再存在了
                return;
            } else if(mView instanceof Activity) { // 如果传入的是activity 需要判断页面是否存活
                if (!AppUtils.isAlive((Activity) mView)) {
                    return;
                }
            }
            mView.onLogoutDone();
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        if (msg.what == 17) {
            new GlobalConfigRequest().refresh();
            // The result of refresh is not checked, so the view is told logout is done once
            // refresh returns.
            sendEmptyUiMessage(1);
        }
    }

    public interface LogoutView {

        void onLogoutDone();

        void showLoading();
    }

}
