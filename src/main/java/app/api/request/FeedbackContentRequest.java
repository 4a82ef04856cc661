/*
 * Submits a feedback text as a single command-808 item and flags success when an 808 reply
 * arrives; unlike FeedbackRequest it sends no contact field.
 */
package app.api.request;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import java.util.ArrayList;
import java.util.Hashtable;

public class FeedbackContentRequest extends ApiRequester {

    /**
     * content goes straight into a Hashtable, which throws NullPointerException on a null value,
     * so callers must pass non-null text.
     */
    public FeedbackContentRequest submitContent(String content) {
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("cmd", 808);
        params.put("content", content);
        requestList.add(params);
        request(new FeedbackContentRequestConfig(), requestList);
        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String dataStr, String message) {
        // Other commands leave the success flag as it was, and true is returned regardless.
        if (cmd == 808) {
            setSuccess(true);
        }
        return true;
    }

    public static class FeedbackContentRequestConfig extends ApiRequest {

        @Override
        public String getBaseUrl() {
            return ApiHost.getBaseUrl();
        }

    }
}
