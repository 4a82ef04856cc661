/*
 * Shows a dialog whose text, buttons and form depend on the fcmType in the FcmConfig passed under
 * "key_fcminfo". The dialog can collect a name and an ID card number for real-name submission.
 * createContentView binds the views, sizes the scroll area and installs whitespace filters.
 * onCreate then fills in the text and buttons for the type, or finishes for type 0 or a missing
 * extra. Taps close the dialog, open the support chat, end the process, or send the form to
 * RealNamePresenter; its result may hand over to OfflineForceActivity.
 */
package com.brivivia.sdk.ui.activity;

import app.data.FcmConfig;
import app.floatview.LoadingHelper;
import app.user.UserSession;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.ResIds;
import app.config.ConfigStore;
import app.presenter.RealNamePresenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.base.BaseDialogActivity;
import com.brivivia.sdk.common.entity.ServiceInfo;

public class OnlineControlActivity extends BaseDialogActivity<RealNamePresenter>
        implements View.OnClickListener, RealNamePresenter.RealNameView {

    // 弹窗是否显示
    public static boolean isShowing;

    /**
     * Set in onCreate from the intent extra. The type it carries selects the branches in onCreate,
     * onClick and isClosable.
     */
    public FcmConfig fcmInfo;
    public View rootView;
    public View scrollView;
    public TextView tipView;
    public EditText nameInput;
    public EditText idCardInput;

    public Button leftButton;
    public Button rightButton;
    public LinearLayout formLayout;
    public ImageView closeButton;

    /**
     * Both are read from ConfigStore's ServiceInfo in createContentView. They stay null when no
     * ServiceInfo exists and are passed to AppUtils.openQq as they are.
     */
    public String serviceQq;
    public String serviceQqChatUrl;

    public LoadingHelper loadingHelper;

    @Override
    public View createContentView() {

        rootView = getLayoutInflater().inflate(ResIds.LayoutRes.dialog_online_control, null);
        scrollView = rootView.findViewById(ResIds.IdRes.scroll_view);
        tipView = rootView.findViewById(ResIds.IdRes.tv_tip);
        nameInput = rootView.findViewById(ResIds.IdRes.et_name);
        idCardInput = rootView.findViewById(ResIds.IdRes.et_id_card);
        leftButton = rootView.findViewById(ResIds.IdRes.btn_left);
        rightButton = rootView.findViewById(ResIds.IdRes.btn_right);
        formLayout = rootView.findViewById(ResIds.IdRes.layout_form);
        closeButton = rootView.findViewById(ResIds.IdRes.iv_close);

        if (getIntent() != null && getIntent().hasExtra("key_fcminfo")) {
            int fcmType = ((FcmConfig) getIntent().getSerializableExtra("key_fcminfo")).getFcmType();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            int[] sizeInfo = DeviceInfo.getScreenSize();
            // Orientation is judged by comparing width with height, so a 1920x1080 screen counts
            // as landscape. Types 1 and 2 show the form and get the taller area: 260 dp in
            // landscape or 280 dp in portrait. Other types get 170 or 190 dp.
            boolean isLandscape = sizeInfo[0] > sizeInfo[1];
            if (fcmType == 1 || fcmType == 2) {
                lp.height = DeviceInfo.dpToPx(isLandscape ? 260.0F : 280.0F);
            } else {
                lp.height = DeviceInfo.dpToPx(isLandscape ? 170.0F : 190.0F);
            }
        }

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Spaces and newlines are removed as they are typed or pasted, so "a b\nc" becomes
                // "abc". setText fires this listener again, but the cleaned text has nothing left
                // to remove, so the second pass stops there. The cursor is then placed at the end
                // of the cleaned text.
                if (!TextUtils.isEmpty(s) && (s.toString().contains(" ") || s.toString().contains("\n"))) {

                    String result = s.toString().replace(" ", "").replace("\n", "");
                    nameInput.setText(result);
                    nameInput.setSelection(result.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        idCardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // This applies the same filtering as the name field, so pasted ID numbers lose any
                // spaces or line breaks.
                if (!TextUtils.isEmpty(s) && (s.toString().contains(" ") || s.toString().contains("\n"))) {

                    String result = s.toString().replace(" ", "").replace("\n", "");
                    idCardInput.setText(result);
                    idCardInput.setSelection(result.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ServiceInfo info = ConfigStore.getInstance().getServiceInfo();
        if (info != null) {
            serviceQq = info.getQq();
            serviceQqChatUrl = info.getQqChatUrl();
        }

        return rootView;
    }

    @Override
    public RealNamePresenter initPresenter() {
        return new RealNamePresenter(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // rootView is assigned only in createContentView, so that must have run before this line.
        loadingHelper = new LoadingHelper(rootView);

        // As in OfflineForceActivity, the flag is set before the type check. A type 0 or a missing
        // extra finishes at once and clears it again.
        isShowing = true;

        if (getIntent() != null && getIntent().hasExtra("key_fcminfo")) {
            fcmInfo = (FcmConfig) getIntent().getSerializableExtra("key_fcminfo");
            int fcmType = fcmInfo.getFcmType();
            if (fcmType == 0) {
                finish();
            } else {
                // Type 1 can be closed, shows the form, and its left button declines and closes.
                // Type 2 cannot be closed, shows the form, and its left button opens the chat.
                // Type 3 can be closed and hides the form; left closes, and right opens the chat
                // and then closes. Type 4 cannot be closed and hides the form; left ends the
                // process, and right opens the chat while the dialog stays up. INVISIBLE keeps the
                // close button's space in the layout.
                closeButton.setVisibility((fcmType == 1 || fcmType == 3) ? View.VISIBLE : View.INVISIBLE);
                tipView.setText(Html.fromHtml(fcmInfo.getFcmTip()));
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                if (fcmType == 1) {
                    leftButton.setText("暂不填写");
                    rightButton.setText("提交信息");
                    formLayout.setVisibility(View.VISIBLE);
                } else if (fcmType == 2) {
                    leftButton.setText("联系qq客服");
                    rightButton.setText("提交信息");
                    formLayout.setVisibility(View.VISIBLE);
                } else if (fcmType == 3) {
                    leftButton.setText("知道了");
                    rightButton.setText("联系qq客服");
                    //调整左按钮右间距
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftButton.getLayoutParams();
                    lp.rightMargin = 0;
                    leftButton.setLayoutParams(lp);
                    formLayout.setVisibility(View.GONE);
                } else if (fcmType == 4) {
                    leftButton.setText("下线休息");
                    rightButton.setText("联系qq客服");
                    //调整左按钮右间距
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftButton.getLayoutParams();
                    lp.rightMargin = 0;
                    leftButton.setLayoutParams(lp);
                    formLayout.setVisibility(View.GONE);
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed unless isClosable holds, which is true only for types 1 and 3, the
        // same types that show the close button. Back is also swallowed when fcmInfo is null.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isClosable()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final boolean isClosable() {
        return fcmInfo != null && (fcmInfo.getFcmType() == 1 || fcmInfo.getFcmType() == 3);
    }

    @Override
    public void finish() {
        super.finish();

        isShowing = false;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();
        } else if (v == leftButton) {
            int fcmType = fcmInfo.getFcmType();
            if (fcmType == 2) {
                AppUtils.openQq(serviceQq, serviceQqChatUrl);
            } else if (fcmType == 4) {
                AppUtils.finishAllActivities();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                finish();
            }
        } else if (v == rightButton) {
            int fcmType = fcmInfo.getFcmType();
            if (fcmType == 3 || fcmType == 4) {
                AppUtils.openQq(serviceQq, serviceQqChatUrl);
                if (fcmType == 3) {
                    finish();
                }
            } else {
                String name = nameInput.getText().toString();
                String idCard = idCardInput.getText().toString();
                // Name and ID number are only checked for being empty, name first. The submission
                // also carries the session user name and user token.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show("姓名不能为空");
                    return;
                }
                if (TextUtils.isEmpty(idCard)) {
                    ToastUtil.show("身份证号码不能为空");
                    return;
                }
                String userName = UserSession.getUserName();
                String accessToken = UserSession.getUserToken();
                mPresenter.submitRealName(userName, accessToken, name, idCard);
            }
        }
    }

    @Override
    public void showLoading() {
        loadingHelper.showLoading();
    }

    @Override
    public void onRealNameResult(int forceOffline, String offlineTip, String tip) {
        // A forceOffline value of 1 replaces this dialog with OfflineForceActivity, passing
        // offlineTip under the extra key that activity requires. Any other value sends the
        // USER_INFO_CHANGED broadcast and closes the dialog. The tip argument is not read here.
        if (forceOffline == 1) {
            Intent intent = new Intent(this, OfflineForceActivity.class);
            intent.putExtra("key_offline_tip", offlineTip);
            startActivity(intent);
            finish();
        } else {
            ToastUtil.show("已提交实名认证信息");
            BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.USER_INFO_CHANGED"));
            finish();
        }
    }

    @Override
    public void onRealNameFailed(String tip) {
        // On failure the loading view is hidden, and the dialog stays open with the typed values
        // kept so the user can try again.
        loadingHelper.hide();
        ToastUtil.show(tip);
    }

    @Override
    public void onRealNameStatus(String name, String idCard) {

    }
}
