/*
 * Displays a user name during login and lets the user cancel. The name can arrive before or after
 * the view exists, and the cancel click is forwarded to the hosting LoginActivity's presenter.
 */
package app.account.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.brivivia.framework.base.BaseFragment;
import com.brivivia.sdk.ui.activity.LoginActivity;

import app.util.ResIds;

public class LoginNameFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onActivityCreated, so a click works only after that callback has run.
     */
    private LoginActivity activity;
    private String userName;

    private TextView userNameText;
    private TextView cancelButton;

    public static LoginNameFragment newInstance() {
        return new LoginNameFragment();
    }

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.fragment_login_name;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userNameText = view.findViewById(ResIds.IdRes.tv_user_name);
        // The cancel button uses the tv_back view id.
        cancelButton = view.findViewById(ResIds.IdRes.tv_back);
        cancelButton.setOnClickListener(this);
        // Applies a name that setUserName stored before the view was built.
        if (userName != null) {
            userNameText.setText(userName);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (LoginActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            activity.getPresenter().cancelLogin();
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
        // Before onViewCreated the text view is still null, so the name is only stored here and
        // shown once the view is created.
        if (userNameText != null) {
            userNameText.setText(this.userName);
        }
    }
}
