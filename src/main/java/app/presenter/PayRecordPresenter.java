/*
 * Configures the inherited list loading for pay records. getListCmd supplies cmd 207 and
 * getItemClass names PayRecordInfo as the item type, and no fetchPage override is given here.
 */
package app.presenter;

import com.brivivia.sdk.common.entity.PayRecordInfo;

import app.ui.common.ListPresenter;

/**
 * 充值记录
 */
public class PayRecordPresenter extends ListPresenter<PayRecordPresenter.PayRecordView, PayRecordInfo> {

    public PayRecordPresenter(PayRecordView view) {
        super(view);
    }

    @Override
    public int getListCmd() {
        return 207;
    }

    @Override
    public Class getItemClass() {
        return PayRecordInfo.class;
    }

    public interface PayRecordView extends ListView<PayRecordInfo> {

    }

}
