/*
 * Forwards one broadcast action to the view. setupActions adds the action string to the list
 * passed in by the base class, and handleBroadcast calls onUserInfoChanged when an intent with
 * that action arrives.
 */
package app.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brivivia.framework.base.BaseWorkerPresenter;

import java.util.ArrayList;

public class UserInfoChangePresenter extends BaseWorkerPresenter<UserInfoChangePresenter.UserInfoChangeView> {

    public UserInfoChangePresenter(UserInfoChangeView view) {
        super(view);
    }

    @Override
    public void setupActions(ArrayList<String> actions) {
        // Calling super first keeps the actions the base class adds.
        super.setupActions(actions);
        actions.add("com.brivivia.sdk.USER_INFO_CHANGED");
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        // TextUtils.equals accepts a null action, which simply does not match.
        if (TextUtils.equals(intent.getAction(), "com.brivivia.sdk.USER_INFO_CHANGED")) {
            mView.onUserInfoChanged();
        }
    }

    public interface UserInfoChangeView {

        void onUserInfoChanged();

    }

}
