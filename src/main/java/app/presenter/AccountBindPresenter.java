/*
 * Binds a new phone number to an account. submit stores the user name, token, phone and
 * verification code in fields and posts background message 16. The handler for message 16 reads
 * those fields back and calls RebindPhoneRequest. Each view call is wrapped in runOnUiThread:
 * showLoading comes first, then either onBindSuccess with the returned UserInfo or onBindFailed
 * with the request's message. The handler sends whatever values the latest submit stored.
 */
package app.presenter;

import app.api.request.RebindPhoneRequest;

import android.os.Message;

import com.brivivia.framework.base.BaseWorkerPresenter;
import com.brivivia.sdk.common.user.UserInfo;

/**
 * 描述：账号绑定页 P
 */
public class AccountBindPresenter extends BaseWorkerPresenter<AccountBindPresenter.AccountBindView> {

    public String userName;
    public String token;
    public String phone;
    public String code;

    public AccountBindPresenter(AccountBindView view) {
        super(view);
    }

    public void submit(String userName, String token, String phone, String code) {
        this.userName = userName;
        this.token = token;
        this.phone = phone;
        this.code = code;
        sendEmptyBackgroundMessage(16);
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        if (msg.what == 16) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mView.showLoading();
                }
            });
            // The call returns only when the rebind request has finished. task is final so the
            // Runnables below can read its result.
            final RebindPhoneRequest task = new RebindPhoneRequest().rebindPhone(userName, token, phone, code);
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

    public interface AccountBindView {

        void onBindSuccess(UserInfo userInfo);

        void onBindFailed(String msg);

        void showLoading();
    }

}
