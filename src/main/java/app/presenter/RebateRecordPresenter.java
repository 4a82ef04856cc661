/*
 * Lists rebate records entirely through ListPresenter. It supplies only list command 703 and
 * RebateRecordInfo as the item class, and its view adds nothing to ListView.
 */
package app.presenter;

import app.ui.common.ListPresenter;

import com.brivivia.sdk.common.entity.RebateRecordInfo;

/**
 * 描述：返利记录 P
 */
public class RebateRecordPresenter
        extends ListPresenter<RebateRecordPresenter.RebateRecordView, RebateRecordInfo> {

    public RebateRecordPresenter(RebateRecordView view) {
        super(view);
    }

    @Override
    public int getListCmd() {
        return 703;
    }

    @Override
    public Class getItemClass() {
        return RebateRecordInfo.class;
    }

    public interface RebateRecordView extends ListView<RebateRecordInfo> {

    }
}
