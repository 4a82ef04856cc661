/*
 * Shows the user's recharge records in a list. The base list activity supplies the list screen,
 * PayRecordPresenter supplies the records, and PayRecordAdapter draws each PayRecordInfo row.
 */
package com.brivivia.sdk.ui.activity;

import app.util.ResIds;
import app.presenter.PayRecordPresenter;
import app.list.adapter.PayRecordAdapter;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.base.BaseListActivity;
import com.brivivia.sdk.common.entity.PayRecordInfo;

/**
 * 充值历史
 */
public class ChargeHistoryActivity extends BaseListActivity<PayRecordPresenter, PayRecordInfo>
        implements PayRecordPresenter.PayRecordView {

    @Override
    public void initListViews() {
        // The base list views are set up first, then the title is set.
        super.initListViews();
        setTitleText("充值记录");
    }

    @Override
    public int getLayoutResId() {
        return ResIds.layout.sdk_activity_charge_history;
    }

    @Override
    public PayRecordPresenter initPresenter() {
        return new PayRecordPresenter(this);
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new PayRecordAdapter();
    }

}
