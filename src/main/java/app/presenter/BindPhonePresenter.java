/*
 * Binds a phone number to an account off the UI thread. bindPhone stores its four arguments in
 * fields and posts empty message 16. handleBackgroundMessage reads those fields, runs
 * BindPhoneRequest synchronously, and reports onBindSuccess with the returned UserInfo or
 * onBindFailed with the request's message. The fields are shared, so a second bindPhone before the
 * first message runs overwrites the values the first request will send.
 */
package app.presenter;

import android.os.Message;

import com.brivivia.framework.base.BaseWorkerPresenter;
import com.brivivia.sdk.common.user.UserInfo;

import app.api.request.BindPhoneRequest;

/**
 * Sends a phone binding request for an existing username and token.
 */
public class BindPhonePresenter extends BaseWorkerPresenter<BindPhonePresenter.BindPhoneView> {

    /**
     * Request inputs written by bindPhone on the caller's thread and read on the worker thread
     * when message 16 runs.
     */
    public String userName;
    public String token;
    public String phone;
    public String code;

    public BindPhonePresenter(BindPhoneView view) {
        super(view);
    }

    /**
     * Values are kept in fields because the background handler for message 16 reads them there.
     */
    public void bindPhone(String username, String token, String phone, String code) {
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
            // task is effectively final, which lets the anonymous Runnables below capture it.
            BindPhoneRequest task = new BindPhoneRequest().bindPhone(userName, token, phone, code);
            if (task.isSuccess()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mView.onBindSuccess(task.getUserInfo());
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mView.onBindFailed(task.getMessage());
                    }
                });
            }
        }
    }

    /**
     * All three callbacks are delivered on the UI thread through runOnUiThread.
     */
    public interface BindPhoneView {

        void showLoading();

        void onBindSuccess(UserInfo userInfo);

        void onBindFailed(String message);

    }

}
