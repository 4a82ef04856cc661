package app.presenter;

import android.os.Message;

import com.brivivia.framework.base.BaseWorkerPresenter;
import com.brivivia.sdk.common.user.UserInfo;

import app.api.request.BindPhoneRequest;

/**
 * Sends a phone binding request for an existing username and token, and reports the outcome as a
 * registration result.
 */
public class PhoneRegisterPresenter extends BaseWorkerPresenter<PhoneRegisterPresenter.RegisterView> {

    public String userName;
    public String token;
    public String phone;
    public String code;

    public PhoneRegisterPresenter(RegisterView view) {
        super(view);
    }

    /**
     * Values are kept in fields because the background handler for message 16 reads them there.
     */
    public void submitRegistration(String username, String token, String phone, String code) {
        this.userName = username;
        this.token = token;
        this.phone = phone;
        this.code = code;
        sendEmptyBackgroundMessage(16);
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        // The request runs on the worker thread, and every view call is posted with runOnUiThread.
        // Because showLoading is posted too, it may appear after the request has started.
        if (msg.what == 16) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mView.showLoading();
                }
            });
            BindPhoneRequest task = new BindPhoneRequest().bindPhone(userName, token, phone, code);
            if (task.isSuccess()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mView.onRegisterSuccess(task.getUserInfo());
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mView.onRegisterFailed(task.getMessage());
                    }
                });
            }
        }
    }

    public interface RegisterView {

        void showLoading();

        void onRegisterSuccess(UserInfo userInfo);

        void onRegisterFailed(String message);

    }

}
