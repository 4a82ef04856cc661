/*
 * Validates and submits user feedback, reporting the outcome to a FeedbackView. submitFeedback
 * stores both inputs in public fields and, only when each is non-empty, shows loading and queues
 * background message 17. The background handler sends them with FeedbackRequest and answers with
 * UI message 1 or 2.
 */
package app.presenter;

import app.api.request.FeedbackRequest;

import android.os.Message;
import android.text.TextUtils;

import com.brivivia.framework.base.BaseWorkerPresenter;

public class FeedbackPresenter extends BaseWorkerPresenter<FeedbackPresenter.FeedbackView> {

    public FeedbackPresenter(FeedbackView view) {
        super(view);
    }

    public void submitFeedback(String contactInfo, String feedbackContent) {
        this.contactInfo = contactInfo;
        this.feedbackContent = feedbackContent;
        // Contact info is checked first, so when both are empty only its prompt appears and
        // nothing is sent.
        if (TextUtils.isEmpty(contactInfo)) {
            showToast("请输入联系方式");
        } else if (TextUtils.isEmpty(feedbackContent)) {
            showToast("请输入反馈内容");
        } else {
            mView.showLoading();
            sendEmptyBackgroundMessage(17);
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 1:
                mView.onSubmitSuccess();
                break;

            case 2:
                mView.onSubmitFailed();
                break;

            default:
                break;
        }
    }

    /**
     * Read by the background handler when message 17 runs, so a later call replaces what an
     * earlier queued one will send.
     */
    public String contactInfo;
    public String feedbackContent;

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        if (msg.what == 17) {
            FeedbackRequest task = new FeedbackRequest().submitFeedback(contactInfo, feedbackContent);
            if (task.isSuccess()) {
                sendEmptyUiMessage(1);
            } else {
                sendEmptyUiMessage(2);
                showToast(task.getMessage());
            }
        }
    }

    public interface FeedbackView {

        void showLoading();

        void onSubmitSuccess();

        void onSubmitFailed();
    }

}
