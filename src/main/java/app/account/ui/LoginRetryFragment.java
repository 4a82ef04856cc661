/*
 * Shows a failed-login screen with retry and back actions. Both are forwarded to the presenter of
 * the hosting LoginActivity, which is fetched once the activity is created.
 */
package app.account.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.brivivia.framework.base.BaseFragment;
import com.brivivia.sdk.ui.activity.LoginActivity;

import app.util.ResIds;

public class LoginRetryFragment extends BaseFragment implements View.OnClickListener {

    private LoginActivity activity;
    private TextView userNameText;
    private TextView retryButton;
    private TextView backButton;

    public static LoginRetryFragment newInstance() {
        return new LoginRetryFragment();
    }

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.fragment_login_retry;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userNameText = view.findViewById(ResIds.IdRes.tv_user_name);
        retryButton = view.findViewById(ResIds.IdRes.tv_retry);
        backButton = view.findViewById(ResIds.IdRes.tv_back);

        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        // The retry view carries the prompt text itself, replacing whatever text the layout gave
        // it.
        retryButton.setText("登录失败，请点击重试");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes the host is a LoginActivity; onClick uses this field, so clicks depend
        // on this callback having run.
        activity = (LoginActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        if (v == retryButton) {
            activity.getPresenter().retryLogin();
        } else if (v == backButton) {
            activity.getPresenter().cancelLogin();
        }
    }

    /**
     * Writes straight to the view, so it may only be called after onViewCreated has assigned
     * userNameText; unlike LoginNameFragment, nothing is kept for later.
     */
    public void setUserName(String userName) {
        userNameText.setText(userName);
    }
}
