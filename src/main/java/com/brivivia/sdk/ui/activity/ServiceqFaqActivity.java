/*
 * Shows a paged FAQ list, using a presenter and adapter supplied to the list base class. The title
 * is taken from a string resource, and a title-bar action opens the service center.
 */
package com.brivivia.sdk.ui.activity;

import app.floatview.JumpHelper;
import app.util.ResIds.IdRes;
import app.util.ResIds.LayoutRes;
import app.util.ResIds.StringIds;
import app.presenter.PagedFaqPresenter;
import app.list.adapter.FaqAdapter;

import android.view.View;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.base.BaseListActivity;
import com.brivivia.sdk.common.entity.FaqInfo;

/**
 * FAQ列表页面
 */
public class ServiceqFaqActivity extends BaseListActivity<PagedFaqPresenter, FaqInfo> implements PagedFaqPresenter.FaqView {

    @Override
    public void initListViews() {
        super.initListViews();
        // The title and action are set after the base setup, so they apply to the title bar it has
        // already built.
        setTitleText(getString(StringIds.faq_title));
        setActionView(IdRes.btn_title_service, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开客服中心
                JumpHelper.openServiceCenter();
            }
        });
    }

    @Override
    public PagedFaqPresenter initPresenter() {
        return new PagedFaqPresenter(this);
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new FaqAdapter();
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_service_faq;
    }

}
