/*
 * Runs the account registration page inside LoginActivity. onViewCreated binds the views, starts
 * the password masked, and strips spaces and newlines from the real-name fields as they are typed;
 * onActivityCreated stores the host. Each time the page is shown, onHiddenChanged reads
 * ConfigStore's control info and real-name mode to size the scroll area and to decide whether the
 * real-name section, its fields and the expand arrow show. onClick checks a submit against the
 * same real-name mode, read again at click time, before calling the host presenter's
 * registerAccount. It also handles the password toggle, the back button, the license and notice
 * links, and the expand arrow.
 */
package app.account.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivivia.framework.base.BaseFragment;
import com.brivivia.sdk.common.entity.ControlInfo;
import com.brivivia.sdk.ui.activity.LoginActivity;

import app.api.ApiHost;
import app.config.ConfigStore;
import app.floatview.JumpHelper;
import app.util.DeviceInfo;
import app.util.ResIds;

/**
 * 文件描述：登录注册页
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Its height is set per real-name mode in onHiddenChanged, so its parent must be a
     * LinearLayout.
     */
    public ScrollView scrollView;

    /**
     * The view fields are public and set only in onViewCreated, so they stay null until the view
     * exists.
     */
    public EditText usernameInput;

    public EditText passwordInput;

    public EditText nameInput;

    public EditText idCardInput;

    public CheckBox agreeCheckBox;

    public TextView licenseText;

    public TextView protocolText;

    public Button registerButton;

    public ImageButton passwordToggle;

    public ImageView backButton;

    public ImageView expandArrow;

    public View realNameContainer;

    public View realNameSection;

    public LoginActivity activity;
    /**
     * Page the back button returns to; setPageIndex replaces this default.
     */
    public int pageIndex = 17;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    /**
     * PhoneLoginFragment calls this with 16 just before showing this page; the value stays for
     * later showings until it is set again.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.registerFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All views are bound before any listener is attached, and every clickable one shares this
        // fragment as its listener.
        scrollView = view.findViewById(ResIds.IdRes.scrollView);
        usernameInput = view.findViewById(ResIds.IdRes.usernameInput);
        passwordInput = view.findViewById(ResIds.IdRes.passwordInput);
        agreeCheckBox = view.findViewById(ResIds.IdRes.agreeCheckBox);
        licenseText = view.findViewById(ResIds.IdRes.licenseText);
        // The submit button is looked up under the view id loginButton.
        registerButton = view.findViewById(ResIds.IdRes.loginButton);
        passwordToggle = view.findViewById(ResIds.IdRes.passwordToggle);
        backButton = view.findViewById(ResIds.IdRes.backButton);
        protocolText = view.findViewById(ResIds.IdRes.protocolText);
        realNameContainer = view.findViewById(ResIds.IdRes.realNameContainer);

        nameInput = view.findViewById(ResIds.IdRes.nameInput);
        idCardInput = view.findViewById(ResIds.IdRes.idCardInput);

        expandArrow = view.findViewById(ResIds.IdRes.expandArrow);
        realNameSection = view.findViewById(ResIds.IdRes.realNameSection);
        registerButton.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        backButton.setOnClickListener(this);
        licenseText.setOnClickListener(this);
        expandArrow.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        //  初始化密码状态
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Spaces and newlines are stripped as they are typed. setText re-enters this watcher once,
        // the cleaned text ends the loop, and the cursor moves to the end.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    if (s.toString().contains(" ") || s.toString().contains("\n")) {
                        // For example, "ab c" becomes "abc" and the caret moves after the "c".
                        String newS = s.toString().replace(" ", "").replace("\n", "");
                        nameInput.setText(newS);
                        nameInput.setSelection(newS.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same stripping as the name field.
        idCardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    if (s.toString().contains(" ") || s.toString().contains("\n")) {
                        String newS = s.toString().replace(" ", "").replace("\n", "");
                        // For example, "1234 56" becomes "123456", and a lone space becomes empty
                        // text.
                        idCardInput.setText(newS);
                        idCardInput.setSelection(newS.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws unless the host is a LoginActivity; onClick relies on this field for
        // submit and back.
        activity = (LoginActivity) getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs each time the page is shown, so the layout follows the config current at that
        // moment.
        if (!hidden) {
            // A null controlInfo hides the section here and leaves protocolText unchanged.
            ControlInfo controlInfo = ConfigStore.getInstance().getControlInfo();
            //是否显示实名制
            realNameSection.setVisibility(controlInfo != null && controlInfo.getRealnameauthReg() != 0
                    && !TextUtils.isEmpty(controlInfo.getRealnameauthRegtips()) ? View.VISIBLE : View.GONE);

            //实名制框显示
            int type = ConfigStore.getInstance().getRealNameAuthReg();
            // The container copies the notice-based section state, which is computed before the
            // mode override below. With the notice off, mode 1 shows the section with the fields
            // collapsed and mode 2 opens them below.
            realNameContainer.setVisibility(realNameSection.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            if (controlInfo != null) {
                // Notice text is rendered as HTML.
                protocolText.setText(Html.fromHtml(TextUtils.isEmpty(controlInfo.getRealnameauthRegtips()) ? "" : controlInfo.getRealnameauthRegtips()));
            }
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            // Mode 0 gives 195dp. Mode 1 gives 235dp and shows the arrow as expanded. Mode 2 gives
            // 255dp, opens the fields and hides the arrow, so they can't be collapsed. Any other
            // value keeps the current height.
            switch (type) {
                // Mode 0 leaves the arrow's visibility as it was and keeps whatever the notice
                // check decided for the section and fields.
                case 0:
                    linearParams.height = DeviceInfo.dpToPx(195.0F);
                    break;
                case 1:
                    linearParams.height = DeviceInfo.dpToPx(235.0F);
                    expandArrow.setImageResource(ResIds.DrawableRes.arrowExpanded);
                    expandArrow.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    linearParams.height = DeviceInfo.dpToPx(255.0F);
                    expandArrow.setVisibility(View.GONE);
                    realNameContainer.setVisibility(View.VISIBLE);
                    break;
            }

            // Any non-zero mode shows the section even when the notice is off.
            if (type != 0) {
                realNameSection.setVisibility(View.VISIBLE);
            }


        }
    }

    @Override
    public void onClick(View v) {
        if (v == registerButton) {
            // All four inputs are read up front; the name and ID card already had spaces and
            // newlines stripped by their watchers.
            String username = usernameInput.getText().toString();
            String pwd = passwordInput.getText().toString();
            String name = nameInput.getText().toString();
            String idCard = idCardInput.getText().toString();
            // Only length is checked, 4 to 16 characters inclusive: "abc" fails and "abcd" passes.
            if (TextUtils.isEmpty(username) || username.length() < 4 || username.length() > 16) {
                showToast("请输入4-16位数字/字母账号");
                return;
            }
            // The password uses the same 4 to 16 length range, so a 17-character password is
            // rejected.
            if (TextUtils.isEmpty(pwd) || pwd.length() < 4 || pwd.length() > 16) {
                showToast("请输入4-16位数字/字母密码");
                return;
            }
            //实名制 不为0 [1-不强制 2-强制]
            if (ConfigStore.getInstance().getRealNameAuthReg() == 2) {
                // Mode 2 requires both fields.
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入姓名");
                    return;
                }
                if (TextUtils.isEmpty(idCard)) {
                    showToast("请输入身份证号码");
                    return;
                }
            } else {
                // Other modes accept both or neither; when both are empty, empty strings go to
                // register.
                if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard)) {
                    // For example, name "a" with an empty ID card passes this check and fails the
                    // next one with the ID card toast.
                    showToast("请输入姓名");
                    return;
                }
                if (TextUtils.isEmpty(idCard) && !TextUtils.isEmpty(name)) {
                    showToast("请输入身份证号码");
                    return;
                }
            }
            // Agreement is checked after the field rules, so field errors show first.
            if (!agreeCheckBox.isChecked()) {
                showToast("请先阅读并勾选同意《用户协议与隐私政策》哦～");
                return;
            }
            // The presenter receives the four strings as typed, with no trimming beyond the
            // watchers' stripping.
            activity.getPresenter().registerAccount(username, pwd, name, idCard);
            // The keyboard is hidden only after a submit that passed every check.
            hideSoftInput(getActivity());
        } else if (v == passwordToggle) {
            // Identity check against the shared instance. The field starts masked, so the first
            // tap reveals the password.
            if (passwordInput.getTransformationMethod() == HideReturnsTransformationMethod
                    .getInstance()) {
                passwordInput.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                // Back to masked: the icon shows the hidden state again.
                passwordToggle.setImageResource(ResIds.DrawableRes.passwordHidden);
            } else {
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                passwordToggle.setImageResource(ResIds.DrawableRes.passwordVisible);
            }
        } else if (v == backButton) {
            // pageIndex is 17 unless setPageIndex changed it; PhoneLoginFragment sets 16.
            activity.showPage(pageIndex);
        } else if (v == licenseText) {
            // Every "/?" in the base URL is removed before the page path is appended.
            JumpHelper.openWeb(ApiHost.getBaseUrl().replace("/?", "") + "/html/license.html");
        } else if (v == expandArrow) {
            // Toggles the real-name fields; the icon follows the state.
            if (realNameContainer.getVisibility() == View.GONE) {
                realNameContainer.setVisibility(View.VISIBLE);
                expandArrow.setImageResource(ResIds.DrawableRes.arrowExpanded);
            } else {
                realNameContainer.setVisibility(View.GONE);
                expandArrow.setImageResource(ResIds.DrawableRes.arrowCollapsed);
            }
        } else if (v == protocolText) {
            // The config is read at tap time, not when the page was shown.
            ControlInfo controlInfo = ConfigStore.getInstance().getControlInfo();
            // Does nothing unless a notice URL is configured.
            if (controlInfo == null || TextUtils.isEmpty(controlInfo.getRealnameauthIntroduceReg())) {
                return;
            }
            JumpHelper.openWeb(controlInfo.getRealnameauthIntroduceReg());
        }
    }
}
