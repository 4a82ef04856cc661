/*
 * Changes the password with a phone number and SMS code. The inputs are kept in public fields, the
 * request runs on the presenter's background thread when message 16 is handled, and the outcome
 * goes back to the view on the UI thread.
 */
package app.presenter;

import android.os.Message;

import app.api.request.ChangePasswordByPhoneRequest;

import com.brivivia.framework.base.BaseWorkerPresenter;
import com.brivivia.sdk.common.user.UserInfo;

/**
 * desc   : 用手机验证码修改密码 P层
 */

public class PhonePasswordPresenter extends BaseWorkerPresenter<PhonePasswordPresenter.PhonePasswordView> {

    /**
     * Set together by changePasswordByPhone and read on the background thread in
     * handleBackgroundMessage, so all three belong to the same call.
     */
    public String phone;
    public String password;
    public String smsCode;

    public PhonePasswordPresenter(PhonePasswordView view) {
        super(view);
    }

    /**
     * The values wait in fields until message 16 runs on the background thread, which passes all
     * three to ChangePasswordByPhoneRequest.changePasswordByPhone. A later call before then replaces them.
     */
    public void changePasswordByPhone(String phone, String password,String smsCode) {
        this.phone = phone;
        this.password = password;
        this.smsCode = smsCode;
        sendEmptyBackgroundMessage(16);
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        if (msg.what == 16) {
            // The request completes on this background thread before isSuccess is read; task is
            // final so the UI-thread runnables below can read its result.
            final ChangePasswordByPhoneRequest task = new ChangePasswordByPhoneRequest().changePasswordByPhone(phone, password,smsCode);

            // Both outcomes reach the view on the UI thread. The session user is not set here.
            if (task.isSuccess()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mView.onPasswordChanged(task.getUserInfo());
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mView.onPasswordFailed(task.getMessage());
                    }
                });
            }

        }

    }

    /**
     * A screen implements this; both callbacks arrive on the UI thread, one with the user info
     * from the reply and one with its message.
     */
    public interface PhonePasswordView {

        void onPasswordChanged(UserInfo userInfo);

        void onPasswordFailed(String message);

    }
}
