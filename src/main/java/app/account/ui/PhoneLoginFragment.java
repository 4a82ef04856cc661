/*
 * Drives the SMS login page inside LoginActivity. onViewCreated binds the views and makes this
 * fragment the click listener for all of them. onActivityCreated keeps the host and asks its
 * presenter for phone users, and the host can supply saved accounts through setHistoryAccounts. A
 * send-code tap creates a SmsCodePresenter whose callbacks update the send-code button, while
 * login checks the inputs and passes phone and code to the host presenter's startLogin. The
 * dropdown arrow opens an AccountListPopup that shares historyAccounts; choosing an entry fills
 * the phone field, and deleting one updates the list, UserStore and the arrow.
 */
package app.account.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivivia.framework.base.BaseFragment;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.user.UserInfo;
import com.brivivia.sdk.ui.activity.LoginActivity;

import app.api.ApiHost;
import app.config.ConfigStore;
import app.floatview.JumpHelper;
import app.payment.dialog.AccountListPopup;
import app.presenter.SmsCodePresenter;
import app.user.UserStore;
import app.util.DeviceInfo;
import app.util.ResIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone-number and SMS-code login page hosted by LoginActivity. It also watches the phone field's
 * text and handles the history-account dropdown.
 */
public class PhoneLoginFragment extends BaseFragment
        implements View.OnClickListener,
        SmsCodePresenter.SmsCodeView,
        AccountListPopup.AccountOperateListener, TextWatcher {
    private LoginActivity activity;
    private TextView loginModeSwitch;
    private Button registerButton;
    private Button loginButton;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeButton;
    private CheckBox agreeCheckBox;
    private TextView licenseLink;
    private SmsCodePresenter smsPresenter;
    private ImageView clearPhoneButton;
    private ImageView accountDropdownArrow;
    private LinearLayout accountBox;
    /**
     * Cleared and refilled in place, never replaced. The same instance is handed to the popup and
     * edited by onAccountAction.
     */
    private List<UserInfo> historyAccounts = new ArrayList<>();
    /**
     * Created on the first dropdown open and kept. onAccountAction and onAccountClick dereference
     * it without a check, relying on being called by this popup after it was built.
     */
    private AccountListPopup accountPopup;

    public static PhoneLoginFragment newInstance() {
        return new PhoneLoginFragment();
    }

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.fragment_phone_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every clickable view below shares this fragment as its listener, and onClick tells them
        // apart by identity.
        accountBox = view.findViewById(ResIds.IdRes.layout_account);
        clearPhoneButton = view.findViewById(ResIds.IdRes.iv_clear_phone);
        accountDropdownArrow = view.findViewById(ResIds.IdRes.iv_account_arrow);
        phoneInput = view.findViewById(ResIds.IdRes.et_phone);
        codeInput = view.findViewById(ResIds.IdRes.et_sms_code);
        sendCodeButton = view.findViewById(ResIds.IdRes.tv_send_code);
        loginModeSwitch = view.findViewById(ResIds.IdRes.tv_switch_login_mode);
        registerButton = view.findViewById(ResIds.IdRes.btn_register);
        loginButton = view.findViewById(ResIds.IdRes.btn_login);
        agreeCheckBox = view.findViewById(ResIds.IdRes.cb_agree);
        licenseLink = view.findViewById(ResIds.IdRes.tv_license);

        clearPhoneButton.setOnClickListener(this);
        accountDropdownArrow.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginModeSwitch.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        licenseLink.setOnClickListener(this);

        // With phone-registration state 2 the register button is hidden. The login button's left margin
        // is then zeroed so it does not keep the gap beside register. The cast holds only while
        // the button's parent is a LinearLayout.
        if (ConfigStore.getInstance().getPhoneRegState() == 2) {
            registerButton.setVisibility(View.GONE);
            // 重新布局登录按钮
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loginButton.getLayoutParams();
            params.leftMargin = 0;
            loginButton.setLayoutParams(params);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity is assigned only here, so click handlers and onHiddenChanged rely on this
        // having run first.
        activity = (LoginActivity) getActivity();
        // The host presenter is asked for phone users as soon as the host is known.
        activity.getPresenter().loadPhoneUsers();
        // The clear button and cursor start hidden. The first touch on the phone field reveals the
        // cursor and shows the clear button only if there is text.
        clearPhoneButton.setVisibility(View.GONE);
        phoneInput.setCursorVisible(false);
        // Losing focus hides the clear button; gaining focus alone never shows it, only a touch or
        // a text change does.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearPhoneButton.setVisibility(View.GONE);
                }
            }
        });
        phoneInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN acts, so moves and the final up event leave the cursor and
                // button as they are.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    phoneInput.setCursorVisible(true);
                    clearPhoneButton.setVisibility(TextUtils.isEmpty(phoneInput.getText()) ? View.GONE : View.VISIBLE);
                }
                // Returning false lets the EditText still handle the touch for focus and caret
                // placement.
                return false;
            }
        });
        // The watcher is added after the initial hidden state is set, so later typing keeps the
        // clear button in step with the text.
        phoneInput.addTextChangedListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // History accounts are reloaded every time this page is shown again.
        if (!hidden) {
            activity.getPresenter().loadPhoneUsers();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            login();
        } else if (v == loginModeSwitch) {
            activity.showPage(17);
        } else if (v == registerButton) {
            // Setting 16 first means RegisterFragment's back button returns to page 16 instead of
            // its default 17; only then is page 21 shown.
            activity.getRegisterFragment().setPageIndex(16);
            activity.showPage(21);
        } else if (v == sendCodeButton) {
            // The typed phone is not trimmed, so a field of only spaces passes the empty check and
            // is sent.
            String phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showToast("请输入手机号");
            } else {
                // A new presenter is made per request. login() stops the countdown of the most
                // recent one.
                smsPresenter = new SmsCodePresenter(this);
                smsPresenter.requestSmsCode("", "", phone, 1);
            }
        } else if (v == clearPhoneButton) {
            // Clearing fires onTextChanged with empty text, which hides the clear button.
            phoneInput.setText("");
        } else if (v == accountDropdownArrow) {
            hideSoftInput(getActivity());
            // The popup opens 200 ms after the keyboard hide request. The check inside avoids a
            // second popup when the arrow is tapped twice.
            accountBox.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (accountPopup == null || !accountPopup.isShowing()) {
                        showAccountDropdown();
                        // The arrow switches to its expanded icon only when a popup is actually
                        // opened; the popup's dismiss listener switches it back.
                        accountDropdownArrow.setImageResource(ResIds.DrawableRes.ic_account_arrow_expanded);
                    }
                }
            }, 200L);
        } else if (v == licenseLink) {
            // Every "/?" in the base URL is removed, not only a trailing one, before
            // "/html/license.html" is appended.
            JumpHelper.openWeb(ApiHost.getBaseUrl().replace("/?", "") + "/html/license.html");
        }
    }

    /**
     * Checks run in order: phone, code, agreement box. Only the first failure is toasted. On
     * success the countdown is stopped before login starts.
     */
    protected void login() {
        // Both fields are read as typed, so text made only of spaces counts as filled; for
        // example, a phone of " " and a code of "1" reach the agreement check.
        String phone = phoneInput.getText().toString();
        String smsCode = codeInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
        } else if (TextUtils.isEmpty(smsCode)) {
            showToast("请输入短信验证码");
        } else if (!agreeCheckBox.isChecked()) {
            showToast("请先阅读并勾选同意《用户协议与隐私政策》哦～");
        } else {
            Bundle extras = new Bundle();
            extras.putString("phone", phone);
            extras.putString("smsCode", smsCode);
            // smsPresenter stays null until a code is requested on this page, yet login may still
            // proceed with any typed code, hence the null check.
            if (smsPresenter != null) {
                smsPresenter.finishCountdown();
            }
            // Login type 1 carries the phone and code under the keys "phone" and "smsCode"; the
            // keyboard is hidden only on this successful branch.
            activity.getPresenter().startLogin(1, extras);
            hideSoftInput(getActivity());
        }
    }


    @Override
    public void onCodeSent() {
        // Only a toast; the button's disabled state and label come from showCountdown.
        ToastUtil.show("验证码发送成功，请注意查收");
    }

    @Override
    public void showError(String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void showCountdown(int remainingSeconds) {
        // The button stays disabled while counting down, and onCountdownFinished re-enables it.
        sendCodeButton.setEnabled(false);
        // For example, 59 remaining seconds shows "59s".
        sendCodeButton.setText(remainingSeconds + "s");
    }

    @Override
    public void onCountdownFinished() {
        sendCodeButton.setEnabled(true);
        // The countdown label is replaced by "重新获取" so the user can request another code.
        sendCodeButton.setText("重新获取");
    }

    private void showAccountDropdown() {
        // The popup is built once and reused. Its width is taken from accountBox on the first show
        // only.
        if (accountPopup == null) {
            accountPopup = new AccountListPopup(getActivity(), 1);
            accountPopup.setWidth(accountBox.getWidth());
            accountPopup.setOnAccountsOperateListener(this);
            // Dismissing by any route, including onAccountClick and the last deletion, restores
            // the collapsed arrow icon.
            accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    accountDropdownArrow.setImageResource(ResIds.DrawableRes.ic_account_arrow_collapsed);
                }
            });
        }
        // The same historyAccounts instance is passed on every show, so edits made since the last
        // show are seen.
        accountPopup.setAccounts(historyAccounts);
        // Shifted up 2 dp so it slightly overlaps the account row.
        accountPopup.showAsDropDown(accountBox, 0, -DeviceInfo.dpToPx(2.0F));
    }

    @Override
    public void onAccountAction(int index, UserInfo userInfo) {
        // index must be valid for historyAccounts. The entry is removed both locally and from
        // UserStore. Removing the last one hides the arrow and dismisses the popup.
        historyAccounts.remove(index);
        // The entry is removed locally first, then from UserStore, and then the popup gets the
        // shortened list; for example, deleting index 0 of two entries leaves one and keeps the
        // popup open.
        UserStore.deleteUser(userInfo);
        accountPopup.setAccounts(historyAccounts);
        if (historyAccounts.size() == 0) {
            accountDropdownArrow.setVisibility(View.GONE);
            accountPopup.dismiss();
        }
    }

    @Override
    public void onAccountClick(int index, UserInfo userInfo) {
        // The number is turned into a string with + "" for both the text and the caret, so the
        // caret lands after the last character.
        phoneInput.setText(userInfo.getBindPhoneNum() + "");
        phoneInput.setSelection((userInfo.getBindPhoneNum() + "").length());
        accountPopup.dismiss();
        // setText above fires onTextChanged, which shows the clear button for non-empty text, so
        // it is hidden again afterwards.
        clearPhoneButton.setVisibility(View.GONE);
    }

    /**
     * Required by TextWatcher; only onTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button tracks whether the field has any text.
        clearPhoneButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Null or empty input clears the list and hides the arrow. The first account fills the phone
     * field only when it is empty, so typed text is never overwritten.
     */
    public void setHistoryAccounts(List<UserInfo> historyAccounts) {
        // Clearing first means entries from an earlier call never survive, even when the new input
        // is null.
        this.historyAccounts.clear();
        if (historyAccounts != null && historyAccounts.size() > 0) {
            this.historyAccounts.addAll(historyAccounts);
        }
        // The arrow shows only while at least one account is held.
        accountDropdownArrow.setVisibility(this.historyAccounts.size() == 0 ? View.GONE : View.VISIBLE);
        if (this.historyAccounts.size() > 0 && TextUtils.isEmpty(phoneInput.getText())) {
            // 自动填充最近账号时暂时移除监听，避免显示清除按钮
            phoneInput.removeTextChangedListener(this);
            phoneInput.setText(this.historyAccounts.get(0).getBindPhoneNum());
            // Re-adding the watcher restores clear-button tracking for the user's own edits.
            phoneInput.addTextChangedListener(this);
        }
    }
}
