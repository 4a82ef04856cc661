/*
 * Sends an SMS verification code and runs a 60-second resend countdown. requestSmsCode packs its
 * arguments into an SmsRequest carried by background message 17, so overlapping requests each keep
 * their own values. The 17 handler calls SmsCodeRequest and answers with UI message 32 on success,
 * or 33 with the error text on failure. Message 32 calls onCodeSent, resets elapsedSeconds and
 * starts tick message 34. Message 34 re-posts itself every 1000 ms until elapsedSeconds reaches
 * 60.
 */
package app.presenter;

import app.api.request.SmsCodeRequest;

import android.os.Message;

import com.brivivia.framework.base.BaseWorkerPresenter;

public class SmsCodePresenter extends BaseWorkerPresenter<SmsCodePresenter.SmsCodeView> {

    /**
     * Seconds since the code was sent. It is 0 at the start, and a tick that brings it to 60 or
     * more ends the countdown.
     */
    public int elapsedSeconds; // 秒

    public SmsCodePresenter(SmsCodeView view) {
        super(view);
    }

    public void requestSmsCode(String userName, String token, String phone, int optType) {
        SmsRequest smsRequest = new SmsRequest();
        smsRequest.userName = userName;
        smsRequest.token = token;
        smsRequest.phone = phone;
        smsRequest.optType = optType;
        Message message = obtainBackgroundMessage();
        message.what = 17;
        message.obj = smsRequest;
        message.sendToTarget();
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);

        // The type check on obj guards the cast below.
        if (msg.what == 17 && msg.obj != null && msg.obj instanceof SmsRequest) {
            SmsRequest smsRequest = (SmsRequest) msg.obj;
            SmsCodeRequest task = new SmsCodeRequest().sendSmsCode(smsRequest.userName, smsRequest.token, smsRequest.phone, smsRequest.optType);
            if (task.isSuccess()) {
                sendEmptyUiMessage(32);
            } else {
                Message message = obtainUiMessage();
                message.what = 33;
                message.obj = task.getMessage();
                message.sendToTarget();
            }
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);

        switch (msg.what) {
            case 32:
                // 短信发送成功
                mView.onCodeSent();
                // The counter is reset to 0 before the first tick, which is sent without delay and
                // shows 59.
                elapsedSeconds = 0;
                sendEmptyUiMessage(34);
                break;
            case 33:
                // 短信发送失败
                mView.showError((String) msg.obj);
                break;
            case 34: {
                elapsedSeconds++;
                // elapsedSeconds 1..59 shows 59..1 remaining; at 60 the tick chain stops and
                // onCountdownFinished fires.
                int TOTAL_SECONDS = 60;
                if (elapsedSeconds < TOTAL_SECONDS) {
                    mView.showCountdown(TOTAL_SECONDS - elapsedSeconds);
                    sendEmptyUiMessageDelayed(34, 1000);
                } else {
                    mView.onCountdownFinished();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * With a tick pending, the next tick raises this to 61, fails the below-60 test and calls
     * onCountdownFinished instead of scheduling another tick.
     */
    public void finishCountdown() {
        elapsedSeconds = 60;
    }

    public interface SmsCodeView {

        void showCountdown(int remainingSeconds);

        void showError(String msg);

        void onCountdownFinished();

        void onCodeSent();
    }

    /**
     * Holds one request's arguments inside message 17.
     */
    public static class SmsRequest {
        public String userName;
        public String token;
        public String phone;
        public int optType;
    }

}
