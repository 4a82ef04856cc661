/*
 * Changes the account password in the background and reports the result to a PasswordView.
 * changePassword stores the inputs in fields and queues message 16. The handler sends them with
 * ChangePasswordRequest, then on the UI thread calls onPasswordChanged with the returned user or
 * onPasswordFailed with the server message.
 */
package app.presenter;

import android.os.Message;

import app.api.request.ChangePasswordRequest;

import com.brivivia.framework.base.BaseWorkerPresenter;
import com.brivivia.sdk.common.user.UserInfo;

public class PasswordPresenter extends BaseWorkerPresenter<PasswordPresenter.PasswordView> {
    public PasswordPresenter(PasswordView view) {
        super(view);
    }
    /**
     * Read when message 16 is handled, not when it is sent, so a newer call made before then
     * changes the values used.
     */
    public String username;
    public String oldPassword;
    public String newPassword;

    public void changePassword(String username,String oldPassword,String newPassword){
        this.username = username;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        sendEmptyBackgroundMessage(16);
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        if (msg.what == 16) {
            final ChangePasswordRequest task = new ChangePasswordRequest().changePassword(username,oldPassword,newPassword);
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

    public interface PasswordView {

        void onPasswordChanged(UserInfo userInfo);

        void onPasswordFailed(String message);
    }

}
