/*
 * Sends user feedback together with a contact field as one command-807 item through ApiRequester,
 * and flags success on the matching reply.
 */
package app.api.request;

import app.api.ApiHost;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import java.util.ArrayList;
import java.util.Hashtable;

public class FeedbackRequest extends ApiRequester {

    /**
     * Both arguments go straight into a Hashtable, which rejects null values with
     * NullPointerException, so contact and content must be non-null.
     */
    public FeedbackRequest submitFeedback(String contact, String content) {
        ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("cmd", 807);
        params.put("contact", contact);
        params.put("content", content);
        requestList.add(params);
        request(new FeedbackRequestConfig(), requestList);
        return this;
    }

    @Override
    public boolean handleSuccess(int cmd, String dataStr, String message) {
        // Success is set only for cmd 807, and true is returned either way.
        if (cmd == 807) {
            setSuccess(true);
        }
        return true;
    }

    public static class FeedbackRequestConfig extends ApiRequest {

        @Override
        public String getBaseUrl() {
            return ApiHost.getBaseUrl();
        }

    }
}
