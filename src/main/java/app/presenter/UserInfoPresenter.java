/*
 * Forwards user-info-change broadcasts to the view. setupActions adds the USER_INFO_CHANGED action
 * to the action list, and handleBroadcast calls onUserInfoChanged when that action arrives.
 */
package app.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brivivia.framework.base.BaseWorkerPresenter;

import java.util.ArrayList;

/**
 * 描述：用户信息页 P
 */
public class UserInfoPresenter extends BaseWorkerPresenter<UserInfoPresenter.UserInfoView> {

    public UserInfoPresenter(UserInfoView view) {
        super(view);
    }

    @Override
    public void setupActions(ArrayList<String> actions) {
        super.setupActions(actions);
        // The action is appended after super so the base actions stay in the list.
        actions.add("com.brivivia.sdk.USER_INFO_CHANGED");
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        if (TextUtils.equals(action, "com.brivivia.sdk.USER_INFO_CHANGED")) {
            mView.onUserInfoChanged();
        }
    }

    public interface UserInfoView {

        void onUserInfoChanged();
    }

}
