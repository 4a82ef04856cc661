/*
 * Runs login, registration and password reset off the UI thread and reports each stage to an
 * AccountView. The public methods queue background messages 17 (login), 18 (register) and 19
 * (reset). handleBackgroundMessage performs the request and answers with UI messages 1 to 9 and
 * 16, which handleUiMessage turns into view callbacks. Login also runs on its own thread and is
 * guarded by pendingTimeStamp, so a newer startLogin or a cancelLogin makes an older attempt stop
 * before it reports. The saved-user lists are loaded through RxHelper and passed straight to
 * onUsersLoaded.
 */
package app.presenter;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import app.api.request.AbstractUserRequest;
import app.api.request.LoginByPasswordTask;
import app.api.request.LoginBySmsTask;
import app.api.request.LoginByTokenTask;
import app.api.request.PasswordResetRequest;
import app.api.request.UserRegisterRequest;
import app.floatview.RxHelper;
import app.user.UserSession;
import app.user.UserStore;

import com.brivivia.framework.base.BaseWorkerPresenter;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.user.UserInfo;

import java.util.List;

/**
 * desc   : 登录、注册与重置密码的p层
 */

public class AccountPresenter extends BaseWorkerPresenter<AccountPresenter.AccountView> {

    /**
     * Login mode read by runLoginTask and getLoginUserName: 1 is SMS code, 2 is password, 3 is
     * token.
     */
    public int accountType;
    /**
     * Key/value inputs for the chosen mode (phone, smsCode, username, pwd, token, userid); kept so
     * retryLogin can resend them, and the token entry is blanked after a rejected token login.
     */
    public Bundle loginExtras;
    /**
     * Marks the one login attempt allowed to report; a running attempt compares its own stamp to
     * this and quits on a mismatch. Set by startLogin and blanked by cancelLogin.
     */
    public String pendingTimeStamp;

    public AccountPresenter(AccountView view) {
        super(view);
    }

    public void startLogin(int accountType, final Bundle loginExtras) {
        this.accountType = accountType;
        this.loginExtras = loginExtras;
        // A fresh millisecond stamp marks this attempt, so an older attempt holding stamp A sees
        // stamp B here and returns at its next check.
        pendingTimeStamp = String.valueOf(System.currentTimeMillis());
        Message msg = obtainBackgroundMessage();
        msg.what = 17;
        msg.obj = pendingTimeStamp;
        // Drops a login still waiting in the queue, so only the newest one runs.
        removeBackgroundMessages(msg.what);
        sendBackgroundMessage(msg);
    }

    /**
     * Repeats the last attempt with the stored mode and extras; after a rejected token login the
     * extras carry an empty token.
     */
    public void retryLogin() {
        startLogin(accountType, loginExtras);
    }

    public int getAccountType() {
        return accountType;
    }

    public Bundle getLoginExtras() {
        return loginExtras;
    }

    /**
     * Clearing to "" makes every pending stamp comparison fail, because each stamp is a string of
     * digits.
     */
    public void clearPendingStamp() {
        this.pendingTimeStamp = "";
    }

    /**
     * Stops a login in three ways: the running thread fails its next stamp check, a queued attempt
     * is removed, and the view is told through UI message 4. A request already in flight still
     * finishes, but its result is not reported.
     */
    public void cancelLogin() {
        clearPendingStamp();
        removeBackgroundMessages(17);
        sendEmptyUiMessage(4);
    }

    public void resetPassword(String phone, String smsCode, String newPwd) {
        Message msg = obtainBackgroundMessage();
        msg.what = 19;
        // The three values travel as one array, which message 19 reads at indexes 0 to 2.
        msg.obj = new String[]{phone, smsCode, newPwd};
        // Replaces any reset still waiting in the queue.
        removeBackgroundMessages(msg.what);
        sendBackgroundMessage(msg);
    }

    public void registerAccount(String userName, String pwd, String cardName, String cardNumber) {
        Message msg = obtainBackgroundMessage();
        msg.what = 18;
        // The same kind of array, with four parts. Empty card fields are sent as "".
        msg.obj = new String[]{userName, pwd, cardName, cardNumber};
        removeBackgroundMessages(msg.what);
        sendBackgroundMessage(msg);
    }

    /**
     * Fetches the saved users that have a phone number and hands them to the view.
     */
    public void loadPhoneUsers() {

        RxHelper.request(new RxHelper.ValueSource<List<UserInfo>>() {
            @Override
            public List<UserInfo> produce() {
                return UserStore.getUsersWithPhone();
            }
        }).subscribe(new RxHelper.ResultConsumer<List<UserInfo>>() {
            @Override
            public void onResult(List<UserInfo> userInfos) {
                // The second argument names the page: 1 for phone login, 0 for password login.
                mView.onUsersLoaded(userInfos,1);
            }
        });
    }

    /**
     * Works like loadPhoneUsers, but with every saved user and page type 0.
     */
    public void loadSavedUsers() {
        RxHelper.request(new RxHelper.ValueSource<List<UserInfo>>() {
            @Override
            public List<UserInfo> produce() {
                return UserStore.loadUsers();
            }
        }).subscribe(new RxHelper.ResultConsumer<List<UserInfo>>() {
            @Override
            public void onResult(List<UserInfo> userInfos) {
                mView.onUsersLoaded(userInfos,0);
            }
        });

    }

    /**
     * Maps UI message codes to view callbacks; the codes here (1 to 9 and 16) are kept apart from
     * the background codes 17 to 19.
     */
    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 1:
                mView.onLoginStart();
                break;

            case 2:
                mView.onLoginSuccess();
                break;

            case 3:
                mView.onLoginFailed();
                break;

            case 4:
                mView.onLoginCancelled();
                break;

            case 5:
                mView.onRegisterStart();
                break;

            case 6:
                // The server message for a successful registration is shown only when it is
                // present and not empty.
                if (msg.obj != null && !TextUtils.isEmpty((String) (msg.obj))) {
                    ToastUtil.show((String) msg.obj);
                }
                mView.onRegisterSuccess();
                break;

            case 7:
                mView.onRegisterFailed();
                break;

            case 8:
                mView.onResetStart();
                break;

            case 9:
                mView.onResetSuccess();
                break;

            case 16:
                mView.onResetFailed();
                break;
        }
    }

    /**
     * Runs the register (18) and reset (19) requests inline; login (17) goes to runLoginTask,
     * which starts its own thread.
     */
    @Override
    public void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case 17:
                runLoginTask((String) msg.obj);
                break;

            case 18:
                // Tells the view that registration has started, before the blocking request runs.
                sendEmptyUiMessage(5);
                String[] registerArgs = (String[]) msg.obj;
                String userName = registerArgs[0];
                String pwd = registerArgs[1];
                String cardName = "";
                String cardNumber = "";
                //实名信息在第3、4项
                if (registerArgs.length == 4) {
                    cardName = registerArgs[2];
                    cardNumber = registerArgs[3];
                }
                UserRegisterRequest task = new UserRegisterRequest().register(userName, pwd, cardName,
                        cardNumber);

                // Success needs both the flag and a user; that user becomes the current session
                // before the view hears of it.
                if (task.isSuccess() && task.getUserInfo() != null) {
                    UserSession.setCurrentUser(task.getUserInfo());
                    //通知ui注册成功
                    Message message = new Message();
                    message.what = 6;
                    message.obj = task.getMessage();
                    sendUiMessage(message);
                } else {
                    ToastUtil.show(task.getMessage());
                    sendEmptyUiMessage(7);
                }

                break;

            case 19:
                sendEmptyUiMessage(8);
                String[] resetArgs = (String[]) msg.obj;
                String phone = resetArgs[0];
                String smsCode = resetArgs[1];
                String newPwd = resetArgs[2];
                PasswordResetRequest resetTask = new PasswordResetRequest().resetPassword(phone, smsCode,
                        newPwd);
                if (resetTask.isSuccess()) {
                    // After a reset, the token of the saved logged-in user is blanked and stored,
                    // so the stored copy no longer holds the old token.
                    UserInfo userInfo = UserStore.loadLoggedInUser();
                    if (userInfo != null) userInfo.setToken("");
                    UserStore.saveUser(userInfo);
                    sendEmptyUiMessage(9);
                } else {
                    ToastUtil.show(resetTask.getMessage());
                    sendEmptyUiMessage(16);
                }
                break;


        }
    }

    /**
     * Runs one login attempt on a new thread. The stamp is checked before notifying the start,
     * before building the request and after the request returns, so a superseded or cancelled
     * attempt exits quietly at whichever point it has reached. Example: startLogin stores stamp A,
     * then cancelLogin sets it to "" while the request is in flight; the check after the request
     * fails, and neither success nor failure is sent.
     */
    public final void runLoginTask(final String timeStamp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!timeStamp.equals(pendingTimeStamp)) {
                    return;
                }
                sendEmptyUiMessage(1);

                if (!timeStamp.equals(pendingTimeStamp)) {
                    return;
                }

                AbstractUserRequest task = null;

                //手机号码登录
                if (accountType == 1) {
                    String phone = loginExtras.getString("phone");
                    String smsCode = loginExtras.getString("smsCode");

                    task = new LoginBySmsTask().loginWithSms(phone, smsCode);
                }
                //账号登录
                else if (accountType == 2) {
                    String userName = loginExtras.getString("username");
                    String pwd = loginExtras.getString("pwd");
                    task = new LoginByPasswordTask().loginWithPassword(userName, pwd);
                }
                //token登录
                else if (accountType == 3) {
                    String userName = loginExtras.getString("username");
                    String token = loginExtras.getString("token");
                    String userid = loginExtras.getString("userid");
                    task = new LoginByTokenTask().loginWithToken(userName, token, userid);
                }

                if (!timeStamp.equals(pendingTimeStamp)) {
                    return;
                }

                // On success the returned user becomes the current session, and then UI message 2
                // is sent.
                if (task.isSuccess() && task.getUserInfo() != null) {
                    UserSession.setCurrentUser(task.getUserInfo());
                    sendEmptyUiMessage(2);
                } else {
                    // 如果token登录失败，需要清空该用户的token
                    if (task instanceof LoginByTokenTask) {
                        if (((LoginByTokenTask) task).isLoginFailed()) {
                            loginExtras.putString("token", "");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mView != null) {
                                        mView.onTokenInvalid();
                                    }
                                }
                            });
                        }
                    }
                    // 此处属于UI操作
                    showToast(task.getMessage());
                    sendEmptyUiMessage(3);
                }
            }
        }).start();
    }

    /**
     * Returns the name for the current attempt: the phone for mode 1, the username for modes 2 and
     * 3, and "" for any other mode. Bundle.getString gives null when the key is absent.
     */
    public String getLoginUserName() {
        String userName = "";
        if (accountType == 1) {
            userName = loginExtras.getString("phone");
        } else if (accountType == 2) {
            userName = loginExtras.getString("username");
        } else if (accountType == 3) {
            userName = loginExtras.getString("username");
        }
        return userName;
    }

    /**
     * Callbacks the presenter drives: the login, register and reset ones come from
     * handleUiMessage, onTokenInvalid through runOnUiThread, and onUsersLoaded from the RxHelper
     * subscriber.
     */
    public interface AccountView {
        void onLoginStart();

        void onLoginCancelled();

        void onTokenInvalid();

        void onLoginFailed();

        void onLoginSuccess();

        void onRegisterStart();

        void onRegisterFailed();

        void onRegisterSuccess();

        void onResetStart();

        void onResetFailed();

        void onResetSuccess();

        void onUsersLoaded(List<UserInfo> userInfoList,int type);

    }
}
