/*
 * Shows loading, then has RxHelper produce a refreshed GlobalConfigRequest; when the result comes
 * back, it tells the view the data is ready, provided the view is still alive.
 */
package sdk.core.impl.presenter;

import app.api.request.GlobalConfigRequest;
import app.floatview.RxHelper;
import app.util.AppUtils;

import com.brivivia.framework.base.BaseWorkerPresenter;

/**
 * 客服信息：随全局配置(cmd 802)下发，应答经 AppUtils.applyGlobalConfig 存入 ConfigStore 后回调界面
 */
public class ServiceInfoPresenter extends BaseWorkerPresenter<ServiceInfoPresenter.ServiceInfoView> {

    public ServiceInfoPresenter(ServiceInfoView view) {
        super(view);
    }

    /**
     * The view reads the result back from ConfigStore, so a failed request also ends in
     * onServiceInfoLoaded.
     */
    public void requestServiceInfo() {
        // Loading is shown before the request, so the view gives feedback while the refresh runs.
        mView.showLoading();
        RxHelper.request(new RxHelper.ValueSource<GlobalConfigRequest>() {
            @Override
            public GlobalConfigRequest produce() {
                return new GlobalConfigRequest().refresh();
            }
        }).subscribe(new RxHelper.ResultConsumer<GlobalConfigRequest>() {
            @Override
            public void onResult(GlobalConfigRequest task) {
                // A view that has gone away by the time the result arrives gets no call.
                if (AppUtils.isAlive(mView)) {
                    mView.onServiceInfoLoaded();
                }
            }
        });
    }

    public interface ServiceInfoView {

        void showLoading();

        void onServiceInfoLoaded();
    }
}
