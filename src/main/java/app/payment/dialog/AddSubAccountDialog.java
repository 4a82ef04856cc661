/*
 * Asks for a sub-account name and submits it through AddSubAccountPresenter, which reports back
 * through the AddSubAccountView callbacks. The cancel button closes the dialog at once. The
 * confirm button leaves the dialog open so the progress dialog and any retry happen on top of it.
 * On success the dialog shows a toast, hands the new SubAccountInfo to OnAddSuccessListener and
 * closes. On failure only the progress dialog is removed.
 */
package app.payment.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.presenter.AddSubAccountPresenter;
import app.util.ResIds;

import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.entity.SubAccountInfo;

public class AddSubAccountDialog extends BaseDialog<AddSubAccountPresenter> implements AddSubAccountPresenter.AddSubAccountView {
    public EditText inputField;  //输入框
    public OnAddSuccessListener listener;  //回调

    public AddSubAccountDialog(Context context, OnAddSuccessListener listener) {
        super(context);
        this.listener = listener;
        // The primary button acts as cancel and closes on tap. The secondary button is confirm and
        // stays open until the presenter answers.
        setPrimaryAutoDismiss(true);  //关闭弹窗
        setSecondaryAutoDismiss(false);  //不关闭弹窗
        setTitleText("添加小号");  //标题
        setPrimaryText("取消");  //取消
        // setSecondaryButton below sets the same text again, together with its click handler.
        setSecondaryText("确定");  //确定
        //确定按钮：提交小号名称
        setSecondaryButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name only shows a toast and sends nothing. The filter set in initContentViews
                // caps input at 8 characters.
                String name = inputField.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show("请输入小号名称");
                } else {
                    presenter.addSubAccount(name);
                }
            }
        });
    }

    @Override
    public View createContentView() {
        return View.inflate(context, ResIds.layout.xxsdk_dialog_add_sub_account, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the base frame and inflates createContentView, so the input field
        // can only be found after this call.
        super.onCreate(savedInstanceState);
        initContentViews();
    }

    @Override
    public AddSubAccountPresenter createPresenter() {
        return new AddSubAccountPresenter(this);
    }

    /**
     * Creates a progress dialog that neither outside touches nor the back key can cancel. It stays
     * until onSubAccountAdded or onAddFailed dismisses it.
     */
    public final void initContentViews() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据加载中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        inputField = findViewById(ResIds.id.et_sub_account_input);
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
    }

    public ProgressDialog progressDialog;

    @Override
    public void showLoading() {
        // progressDialog is created in initContentViews, so loading can only be shown after onCreate.
        progressDialog.show();
    }

    @Override
    public void onSubAccountAdded(SubAccountInfo accountInfo) {
        progressDialog.dismiss();
        // 提示成功、回调通知并关闭对话框
        ToastUtil.show("添加小号成功");
        if (listener != null) {
            listener.onSuccess(accountInfo);
        }
        dismiss();
    }

    /**
     * The dialog stays open and keeps the typed name, so the user can tap confirm again.
     */
    @Override
    public void onAddFailed() {
        progressDialog.dismiss();
    }

    /**
     * Called once for each successful add, with the entity passed to onSubAccountAdded.
     */
    public interface OnAddSuccessListener {
        void onSuccess(SubAccountInfo accountInfo);
    }
}
