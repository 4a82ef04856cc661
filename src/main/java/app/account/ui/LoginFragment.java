/*
 * Runs the account login page of LoginActivity. It reads a user name plus either a typed password
 * or a saved token, checks them, and hands a login bundle to the activity's presenter. Two modes
 * share the password field. In token mode, tokenLogin is true with token set, and the field holds
 * fixed text. pwdWatcher leaves that mode on any edit, so code that fills the text either removes
 * the watcher first or sets token after setText. Saved accounts arrive through setAccounts and
 * fill a drop-down AccountListPopup. Picking one fills both fields; deleting one removes it from
 * the list and from UserStore.
 */
package app.account.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.config.ConfigStore;
import app.payment.dialog.AccountListPopup;
import app.user.UserStore;
import app.util.DeviceInfo;
import app.util.ResIds;

import com.brivivia.framework.base.BaseFragment;
import com.brivivia.sdk.common.user.UserInfo;
import com.brivivia.sdk.ui.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号
 *
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, AccountListPopup.AccountOperateListener {

    public EditText userNameInput, pwdInput;
    public TextView registerView, helpView;
    public Button quickLoginButton, loginButton;
    public ImageButton togglePwdButton;
    public LoginActivity loginActivity;
    public ImageView clearPwdButton, clearUserButton, accountArrow;
    public LinearLayout accountBox;
    public AccountListPopup accountPopup;
    /**
     * Local copy of the saved accounts; the popup shows this list, and onAccountAction indexes
     * into it by position.
     */
    public List<UserInfo> accounts = new ArrayList<>();
    /**
     * Saved token sent with login type 3; it matters only while tokenLogin is true.
     */
    public String token;
    /**
     * True when login should send token and userId instead of the typed password; any change to
     * the password text sets it back to false through pwdWatcher.
     */
    public boolean tokenLogin;
    public String userId;

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.fragment_login;
    }

    public static LoginFragment newInstance() {

        // 登录
        LoginFragment instance = new LoginFragment();
        // An empty bundle makes getArguments non-null, so username, token and userid keys added to
        // it later are picked up in onViewCreated.
        instance.setArguments(new Bundle());
        return instance;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        accountBox = view.findViewById(ResIds.IdRes.layout_account);
        clearUserButton = view.findViewById(ResIds.IdRes.iv_clear_username);
        clearPwdButton = view.findViewById(ResIds.IdRes.iv_clear_pwd);
        accountArrow = view.findViewById(ResIds.IdRes.iv_account_arrow);
        userNameInput = view.findViewById(ResIds.IdRes.et_username);
        pwdInput = view.findViewById(ResIds.IdRes.et_pwd);
        registerView = view.findViewById(ResIds.IdRes.tv_register);
        helpView = view.findViewById(ResIds.IdRes.tv_help);
        quickLoginButton = view.findViewById(ResIds.IdRes.btn_quick_login);
        loginButton = view.findViewById(ResIds.IdRes.btn_login);
        togglePwdButton = view.findViewById(ResIds.IdRes.ib_toggle_pwd);

        clearUserButton.setOnClickListener(this);
        clearPwdButton.setOnClickListener(this);
        accountArrow.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        quickLoginButton.setOnClickListener(this);
        helpView.setOnClickListener(this);
        togglePwdButton.setOnClickListener(this);

        // Listeners are attached before the argument values are applied, which is why the fills
        // below remove and re-add the watchers around setText.
        setupInputListeners();

        if (getArguments() != null) {
            if (getArguments().containsKey("username")
                    && getArguments().containsKey("token")
                    && getArguments().containsKey("userid")) {
                String userName = getArguments().getString("username");
                String token = getArguments().getString("token");
                String userId = getArguments().getString("userid");
                // The keys are removed once used, so a later recreation of the view does not
                // refill the same account over what the user changed.
                getArguments().remove("username");
                getArguments().remove("token");
                getArguments().remove("userid");
                fillAccount(userName, token, userId);
            } else if (getArguments().containsKey("username")) {
                String userName = getArguments().getString("username");
                userNameInput.setCursorVisible(false);
                // The watcher is off during setText, so the prefilled name does not show the clear
                // button; it is added back right after.
                userNameInput.removeTextChangedListener(userNameWatcher);
                userNameInput.setText(userName);
                userNameInput.setSelection(userName.length());
                userNameInput.addTextChangedListener(userNameWatcher);
                getArguments().remove("username");
            }
        }

        // With phone-registration state 2, quick login is hidden and the login button's left margin is zeroed
        // so it takes the row alone.
        if (ConfigStore.getInstance().getPhoneRegState() == 2) {
            quickLoginButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params
                    = (LinearLayout.LayoutParams) loginButton.getLayoutParams();
            params.leftMargin = 0;
            loginButton.setLayoutParams(params);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires a LoginActivity host. The saved-user load starts here and again each
        // time the fragment is shown.
        loginActivity = (LoginActivity) getActivity();
        loginActivity.getPresenter().loadSavedUsers();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads saved users whenever the fragment is shown again after being hidden.
        if (!hidden) {
            loginActivity.getPresenter().loadSavedUsers();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            // 提交登录
            submitLogin();
        } else if (v == registerView) {
            // The numbers passed to showPage and setPageIndex select pages in LoginActivity; quick
            // login sets the register fragment's page index before showing it.
            loginActivity.showPage(16);
        } else if (v == quickLoginButton) {
            loginActivity.getRegisterFragment().setPageIndex(17);
            loginActivity.showPage(21);
        } else if (v == helpView) {
            loginActivity.showPage(22);
        } else if (v == togglePwdButton) {
            // Visible text switches back to masked. Revealing in token mode first clears the
            // field, and that setText also ends token mode through pwdWatcher, so the fixed text
            // is never shown.
            if (pwdInput.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                togglePwdButton.setImageResource(ResIds.DrawableRes.ic_pwd_hide);
            } else {
                if (tokenLogin) {
                    pwdInput.setText("");
                }
                pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                togglePwdButton.setImageResource(ResIds.DrawableRes.ic_pwd_show);
            }
            // After either switch, the cursor is moved to the end of any text.
            if (!TextUtils.isEmpty(pwdInput.getText())) {
                pwdInput.setSelection(pwdInput.getText().toString().length());
            }
        } else if (v == accountArrow) {
            hideSoftInput(getActivity());
            // The popup opens 200 ms after the keyboard is asked to hide, and only if it is not
            // already showing; the arrow flips up with it.
            accountBox.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (accountPopup == null || !accountPopup.isShowing()) {
                        showAccountPopup();
                        accountArrow.setImageResource(ResIds.DrawableRes.ic_arrow_up);
                    }
                }
            }, 200L);
        } else if (v == clearUserButton) {
            userNameInput.setText("");
            pwdInput.setText("");
        } else if (v == clearPwdButton) {
            pwdInput.setText("");
        }
    }

    public void submitLogin() {
        String userName = userNameInput.getText().toString();
        String pwd = pwdInput.getText().toString();
        // The user name must be 4 to 16 characters inclusive: "abc" is rejected, "abcd" and a
        // 16-character name pass, and a 17-character name fails.
        if (TextUtils.isEmpty(userName) || userName.length() < 4 || userName.length() > 16) {
            showToast("请输入4-16位账号");
            return;
        }
        // In token mode the password field holds fixed text, so its length is not checked.
        if (!tokenLogin) {
            if (TextUtils.isEmpty(pwd) || pwd.length() < 4 || pwd.length() > 16) {
                showToast("请输入4-16位密码");
                return;
            }
        }
        Bundle bundle;
        int loginType;
        // Type 2 sends the typed password; type 3 sends the saved token and userId instead. These
        // bundle keys are what startLogin receives.
        if (!tokenLogin) {
            loginType = 2;
            bundle = new Bundle();
            bundle.putString("username", userName);
            bundle.putString("pwd", pwd);
        } else {
            loginType = 3;
            bundle = new Bundle();
            bundle.putString("username", userName);
            bundle.putString("token", token);
            bundle.putString("userid", userId);
        }
        loginActivity.getPresenter().startLogin(loginType, bundle);
        hideSoftInput(getActivity());
    }

    public void fillAccount(String userName,String token, String userId) {

        // Hides the clear and toggle controls and the cursors as setup does, and stores userId
        // even when no token is given.
        clearPwdButton.setVisibility(View.GONE);
        clearUserButton.setVisibility(View.GONE);
        userNameInput.setCursorVisible(false);
        pwdInput.setCursorVisible(false);
        togglePwdButton.setVisibility(View.GONE);
        this.userId = userId;

        // Both watchers are off while the fields are filled. This keeps the fixed password text
        // from resetting tokenLogin through pwdWatcher and keeps a filled name from showing the
        // clear button.
        userNameInput.removeTextChangedListener(userNameWatcher);
        pwdInput.removeTextChangedListener(pwdWatcher);
        // With no name or no token, only a non-empty name is filled, and token and tokenLogin keep
        // their previous values. With both, the fixed password text is set and token mode is
        // turned on.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(token)) {
            if (!TextUtils.isEmpty(userName)) {
                userNameInput.setText(userName);
                userNameInput.setSelection(userName.length());
            }
        } else {
            String password = "XXXXXXXXXX";
            pwdInput.setText(password);
            pwdInput.setSelection(password.length());
            this.token = token;
            tokenLogin = true;
            userNameInput.setText(userName);
            userNameInput.setSelection(userName.length());
        }
        // Forces the masked state, so the fixed text shows as dots, matching the hide icon.
        pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        togglePwdButton.setImageResource(ResIds.DrawableRes.ic_pwd_hide);
        userNameInput.addTextChangedListener(userNameWatcher);
        pwdInput.addTextChangedListener(pwdWatcher);
    }

    public final void showAccountPopup() {
        if (accountPopup == null) {
            // Created on first use with the account box's width. The dismiss listener turns the
            // arrow back down however the popup closes.
            accountPopup = new AccountListPopup(getActivity(), 0);
            accountPopup.setWidth(accountBox.getWidth());
            accountPopup.setOnAccountsOperateListener(this);
            accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    accountArrow.setImageResource(ResIds.DrawableRes.ic_arrow_down);
                }
            });
        }
        accountPopup.setAccounts(accounts);
        // Each show passes the current list. The y offset of minus 2 dp pulls the popup up over
        // the bottom edge of the box.
        accountPopup.showAsDropDown(accountBox, 0, DeviceInfo.dpToPx(2.0F) * -1);
    }

    @Override
    public void onAccountAction(int position, UserInfo userInfo) {

        // position must index this same list as last passed to the popup. Removing the last account
        // hides the arrow and closes the popup.
        accounts.remove(position);
        UserStore.deleteUser(userInfo);
        accountPopup.setAccounts(accounts);
        if (accounts.size() == 0) {
            accountArrow.setVisibility(View.GONE);
            accountPopup.dismiss();
        }
    }

    @Override
    public void onAccountClick(int position, UserInfo userInfo) {
        // The watchers stay attached here, so each setText below fires them. That is why token and
        // tokenLogin are set after the password text: pwdWatcher clears them on that change.
        pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        togglePwdButton.setImageResource(ResIds.DrawableRes.ic_pwd_hide);
        userId = userInfo.getUserId();
        // Concatenating with an empty string turns a null name into the text null rather than
        // throwing.
        userNameInput.setText("" + userInfo.getUserName());
        userNameInput.setSelection(userNameInput.getText().toString().length());
        // An account with no saved token leaves an empty password field, and that setText also
        // ends token mode through pwdWatcher.
        if (TextUtils.isEmpty(userInfo.getToken())) {
            pwdInput.setText("");
        } else {
            String password = "XXXXXXXXXX";
            pwdInput.setText(password);
            pwdInput.setSelection(password.length());
            token = userInfo.getToken();
            tokenLogin = true;
        }
        // userId is kept from the picked account even without a token, but it is only sent when
        // token mode is on.
        accountPopup.dismiss();
        userNameInput.setCursorVisible(false);
        pwdInput.setCursorVisible(false);
        clearUserButton.setVisibility(View.GONE);
        clearPwdButton.setVisibility(View.GONE);
        togglePwdButton.setVisibility(View.GONE);
    }

    public final void setupInputListeners() {
        // Starting state: clear and toggle controls hidden, cursors off, password masked.
        clearPwdButton.setVisibility(View.GONE);
        clearUserButton.setVisibility(View.GONE);
        userNameInput.setCursorVisible(false);
        pwdInput.setCursorVisible(false);
        togglePwdButton.setVisibility(View.GONE);
        pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        togglePwdButton.setImageResource(ResIds.DrawableRes.ic_pwd_hide);
        userNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides that field's controls; they come back on the next touch.
                if (!hasFocus) {
                    clearUserButton.setVisibility(View.GONE);
                }
            }
        });
        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearPwdButton.setVisibility(View.GONE);
                    togglePwdButton.setVisibility(View.GONE);
                }
            }
        });
        userNameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down the cursor appears, and the clear button shows only if the field
                // has text. Returning false lets the EditText handle the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    userNameInput.setCursorVisible(true);
                    clearUserButton.setVisibility(
                            TextUtils.isEmpty(userNameInput.getText())
                                    ? View.GONE : View.VISIBLE);
                }
                return false;
            }
        });
        pwdInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pwdInput.setCursorVisible(true);
                    clearPwdButton.setVisibility(
                            TextUtils.isEmpty(pwdInput.getText())
                                    ? View.GONE : View.VISIBLE);
                    togglePwdButton.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        pwdInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // In token mode, delete erases all of the fixed text instead of one character, and
                // that setText ends token mode through pwdWatcher. Returning false still passes
                // the key on.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (tokenLogin) {
                        pwdInput.setText("");
                    }
                }
                return false;
            }
        });
        userNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Moving from the name to the password with Next shows the password controls as a
                // touch would; returning false keeps the default focus move.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    pwdInput.setCursorVisible(true);
                    clearPwdButton.setVisibility(
                            TextUtils.isEmpty(pwdInput.getText())
                                    ? View.GONE : View.VISIBLE);
                    togglePwdButton.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        pwdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the password field shows its controls the same way; returning false
                // keeps the default action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    pwdInput.setCursorVisible(true);
                    clearPwdButton.setVisibility(
                            TextUtils.isEmpty(pwdInput.getText())
                                    ? View.GONE : View.VISIBLE);
                    togglePwdButton.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        pwdInput.addTextChangedListener(pwdWatcher);
        userNameInput.addTextChangedListener(userNameWatcher);
    }

    /**
     * Clearing the name also clears the password, which through pwdWatcher also ends token mode.
     */
    public TextWatcher userNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            clearUserButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            if (TextUtils.isEmpty(s)) {
                pwdInput.setText("");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Any change to the password text, typed or set by code, drops the saved token and token mode.
     * Code that sets the fixed text must remove this watcher first or set the token afterwards.
     */
    public TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            token = "";
            tokenLogin = false;
            clearPwdButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void setAccounts(List<UserInfo> accounts) {

        // Replaces the local list. A null or empty argument leaves it empty and hides the arrow.
        this.accounts.clear();
        if (accounts != null && accounts.size() > 0) {
            this.accounts.addAll(accounts);
        }
        accountArrow.setVisibility(this.accounts.size() == 0 ? View.GONE : View.VISIBLE);
        // Only an empty name field is prefilled, with the first account's name. The watcher is off
        // so the prefill does not show the clear button.
        if (this.accounts.size() > 0 && TextUtils.isEmpty(userNameInput.getText())) {
            userNameInput.removeTextChangedListener(userNameWatcher);
            userNameInput.setText(this.accounts.get(0).getUserName());
            userNameInput.addTextChangedListener(userNameWatcher);
        }
    }

    public void clearSavedToken() {
        // Clearing the field ends token mode through pwdWatcher. Then each in-memory account with
        // the same name, duplicates included, gets an empty token. An empty name or an empty list
        // stops right after the field is cleared.
        pwdInput.setText("");
        String userName = userNameInput.getText().toString();
        if (TextUtils.isEmpty(userName) || accounts.size() <= 0) {
            return;
        }
        for (UserInfo u : accounts) {
            if (TextUtils.equals(userName, u.getUserName())) {
                u.setToken("");
            }
        }
    }
}
