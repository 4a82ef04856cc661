/*
 * Lists the user's rebate application records, using a presenter and adapter supplied to the
 * shared list base class. A header above the list shows intro text from the cached config,
 * rendered as HTML. Tapping a record opens its detail screen, and a title-bar action opens the
 * service center.
 */
package com.brivivia.sdk.ui.activity;

import app.config.ConfigStore;
import app.floatview.JumpHelper;
import app.util.ResIds.IdRes;
import app.util.ResIds.LayoutRes;
import app.presenter.RebateRecordPresenter;
import app.list.adapter.RebateRecordAdapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.base.BaseListActivity;
import com.brivivia.sdk.common.entity.RebateIntroInfo;
import com.brivivia.sdk.common.entity.RebateRecordInfo;

/**
 * 申请历史页面
 */
public class RebateHistoryActivity extends BaseListActivity<RebateRecordPresenter, RebateRecordInfo>
        implements RebateRecordPresenter.RebateRecordView {

    public TextView historyIntroText;

    @Override
    public void initListViews() {
        super.initListViews();
        setTitleText("申请记录");
        // 设置Action区域
        setActionView(IdRes.btn_title_service, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开客服中心
                JumpHelper.openServiceCenter();
            }
        });
    }

    @Override
    public String getEmptyText() {
        return "暂无申请记录";
    }

    @Override
    public View getHeaderView() {
        // The header is inflated without a parent, so its own layout root gets no layout params
        // from a container.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View headerView = layoutInflater.inflate(LayoutRes.header_rebate_history, null);

        historyIntroText = headerView.findViewById(IdRes.tv_rebate_history_intro);
        RebateIntroInfo rebateIntro = ConfigStore.getInstance().getRebateIntroInfo();
        // The intro line is hidden when the config has not been cached or its history text is
        // empty, so an empty header row is not shown.
        if (rebateIntro != null && !TextUtils.isEmpty(rebateIntro.getHistory())) {
            historyIntroText.setVisibility(View.VISIBLE);
            historyIntroText.setText(Html.fromHtml(rebateIntro.getHistory()));
        } else {
            historyIntroText.setVisibility(View.GONE);
        }
        return headerView;
    }

    @Override
    public RebateRecordPresenter initPresenter() {
        return new RebateRecordPresenter(this);
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new RebateRecordAdapter();
    }

    @Override
    public void onItemClicked(int position, RebateRecordInfo itemInfo) {
        // The whole record object is passed on, so the detail screen can show it without a further
        // lookup.
        JumpHelper.openApplyDetail(itemInfo);
    }
}
