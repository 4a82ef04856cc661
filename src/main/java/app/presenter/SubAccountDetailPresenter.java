/*
 * Loads one sub-account for a detail view and can trigger a separate refresh. loadSubAccount shows
 * loading, runs QuerySubAccountTask through RxHelper, and then calls onSubAccountLoaded, or shows
 * a toast and calls onSubAccountFailed. refreshSubAccount runs GlobalConfigRequest the same way
 * and only asks the view to refresh; it does not reload the sub-account itself.
 */
package app.presenter;

import com.brivivia.framework.base.BaseWorkerPresenter;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.entity.SubAccountInfo;

import app.api.request.QuerySubAccountTask;
import app.api.request.GlobalConfigRequest;
import app.floatview.RxHelper;
import app.util.AppUtils;

public class SubAccountDetailPresenter extends BaseWorkerPresenter<SubAccountDetailPresenter.SubAccountDetailView> {

    public SubAccountDetailPresenter(SubAccountDetailView view) {
        super(view);
    }

    public void loadSubAccount(String altId) {
        mView.showLoading();
        RxHelper.request(new RxHelper.ValueSource<QuerySubAccountTask>() {
            @Override
            public QuerySubAccountTask produce() {
                // altId is captured by the source and sent as altid in cmd 121.
                return new QuerySubAccountTask().queryByAltId(altId);
            }
        }).subscribe(new RxHelper.ResultConsumer<QuerySubAccountTask>() {
            @Override
            public void onResult(QuerySubAccountTask task) {
                // A null task, or one whose handleSuccess never saw cmd 121, takes the failure
                // path.
                if (task != null && task.isSuccess()) {
                    mView.onSubAccountLoaded(task.getSubAccountInfo());
                } else {
                    // A null message shows as the text "null" because of the string concatenation.
                    ToastUtil.show("" + task.getMessage());
                    mView.onSubAccountFailed();
                }
            }
        });
    }

    /**
     * Fetches the global config (cmd 802) without showing loading. onNeedRefresh is called only on
     * success and only while the view is still alive. Failures are silent.
     */
    public void refreshSubAccount() {
        RxHelper.request(new RxHelper.ValueSource<GlobalConfigRequest>() {
            @Override
            public GlobalConfigRequest produce() {
                return new GlobalConfigRequest().refresh();
            }
        }).subscribe(new RxHelper.ResultConsumer<GlobalConfigRequest>() {
            @Override
            public void onResult(GlobalConfigRequest task) {
                if (task != null && task.isSuccess() && AppUtils.isAlive(mView)) {
                    mView.onNeedRefresh();
                }
            }
        });
    }

    public interface SubAccountDetailView {

        void onSubAccountLoaded(SubAccountInfo subAccountInfo);

        void showLoading();

        void onNeedRefresh();

        void onSubAccountFailed();

    }

}
