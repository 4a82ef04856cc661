/*
 * Hosts the rebate tab fragment under a title bar that has two actions, one for the application
 * history and one for the service center. The screen has no presenter of its own, and its content
 * comes entirely from the fragment.
 */
package com.brivivia.sdk.ui.activity;

import app.floatview.JumpHelper;
import app.util.ResIds.IdRes;
import app.util.ResIds.LayoutRes;
import app.account.ui.RebateTabFragment;

import android.os.Bundle;
import android.view.View;

import com.brivivia.framework.base.BasePresenter;
import com.brivivia.sdk.common.base.BaseTitleActivity;

/**
 * 返利申请Activity
 */
public class RebateListActivity extends BaseTitleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commitAllowingStateLoss avoids an exception if the state is already saved, but this
        // commit can then be lost. A recreated screen keeps its restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(IdRes.layout_content, RebateTabFragment.newInstance()).commitAllowingStateLoss();
        }
        // 设置标题
        setTitleText("申请返利");
        // 设置Action区域
        setActionView(IdRes.btn_title_history, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开申请历史
                JumpHelper.openRebateHistory();
            }
        });
        setActionView(IdRes.btn_title_service, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开客服中心
                JumpHelper.openServiceCenter();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_rebate_list;
    }

    @Override
    public BasePresenter initPresenter() {
        // The screen makes no requests of its own, so it has no presenter.
        return null;
    }
}
