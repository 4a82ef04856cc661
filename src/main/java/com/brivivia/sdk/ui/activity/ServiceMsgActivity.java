/*
 * Shows a paged list of service messages on a white background, with paging, loading and the empty
 * state left to the list base class. Each item's click listener reads a JumpInfo from the tapped
 * view's tag and hands it to JumpHelper, which performs the navigation the message describes.
 */
package com.brivivia.sdk.ui.activity;

import app.floatview.JumpHelper;
import app.util.ResIds.LayoutRes;
import app.presenter.PagedMessagePresenter;
import app.list.adapter.SimpleMessageAdapter;

import android.view.View;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.base.BaseListActivity;
import com.brivivia.sdk.common.entity.JumpInfo;
import com.brivivia.sdk.common.entity.MessageInfo;

/**
 * 服务消息页面
 */
public class ServiceMsgActivity extends BaseListActivity<PagedMessagePresenter, MessageInfo> implements PagedMessagePresenter.MessageView {
    @Override
    public void initListViews() {
        super.initListViews();
        setTitleText("服务消息");
        // The background is set after the base setup, which is where recyclerView is created.
        recyclerView.setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public String getEmptyText() {
        return "暂无消息";
    }

    @Override
    public PagedMessagePresenter initPresenter() {
        return new PagedMessagePresenter(this);
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new SimpleMessageAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter must store a JumpInfo as the tag of the clickable view; any other
                // type fails this cast with a ClassCastException, and a missing tag passes null to
                // handleJump.
                JumpInfo jumpInfo = (JumpInfo) view.getTag();
                onJumpClick(jumpInfo);
            }
        });
    }

    /**
     * Kept separate from the listener, so every message tap goes through one method.
     */
    public void onJumpClick(JumpInfo jumpInfo) {
        JumpHelper.handleJump(jumpInfo);
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_service_msg;
    }
}
