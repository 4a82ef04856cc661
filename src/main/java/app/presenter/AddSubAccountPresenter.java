/*
 * Creates a sub-account from a name. It shows loading, runs SubAccountRequest through RxHelper,
 * and then calls the view with the new SubAccountInfo on success, or shows a toast and calls
 * onAddFailed otherwise.
 */
package app.presenter;

import com.brivivia.framework.base.BaseWorkerPresenter;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.entity.SubAccountInfo;

import app.api.request.SubAccountRequest;
import app.floatview.RxHelper;

/**
 * 添加子账号
 */
public class AddSubAccountPresenter extends BaseWorkerPresenter<AddSubAccountPresenter.AddSubAccountView> {

    public AddSubAccountPresenter(AddSubAccountView view) {
        super(view);
    }

    public void addSubAccount(String altName) {
        mView.showLoading();
        // The request is built inside produce, so it runs when RxHelper pulls the value, not when
        // this method is called.
        RxHelper.request(new RxHelper.ValueSource<SubAccountRequest>() {
            @Override
            public SubAccountRequest produce() {
                return new SubAccountRequest().createSubAccount(altName);
            }
        }).subscribe(new RxHelper.ResultConsumer<SubAccountRequest>() {
            @Override
            public void onResult(SubAccountRequest task) {
                // Each result leads to exactly one of the two view callbacks.
                if (task != null && task.isSuccess()) {
                    mView.onSubAccountAdded(task.getSubAccountInfo());
                } else {
                    // Concatenating with "" turns a null message into the text "null" instead of
                    // passing null to the toast.
                    ToastUtil.show("" + task.getMessage());
                    mView.onAddFailed();
                }
            }

        });
    }

    public interface AddSubAccountView {

        void onSubAccountAdded(SubAccountInfo subAccountInfo);

        void showLoading();

        void onAddFailed();
    }

}
