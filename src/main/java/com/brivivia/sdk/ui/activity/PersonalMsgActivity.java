package com.brivivia.sdk.ui.activity;

import app.util.ResIds.IdRes;
import app.util.ResIds.LayoutRes;
import app.account.ui.MessageFragment;

import android.os.Bundle;

import com.brivivia.framework.base.BasePresenter;
import com.brivivia.sdk.common.base.BaseTitleActivity;

/**
 * 消息列表页面
 */
public class PersonalMsgActivity extends BaseTitleActivity {

    /**
     * Hosts the message list fragment and only sets the title; the fragment is added into
     * layout_content, so the layout must provide that container.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commitAllowingStateLoss avoids an exception if the state is already saved, at the cost
        // of possibly losing this commit. A recreated screen keeps its restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(IdRes.layout_content, MessageFragment.newInstance()).commitAllowingStateLoss();
        }
        // 设置标题
        setTitleText("消息");
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_personal_msg;
    }

    /**
     * The fragment does the work, so this screen has no presenter.
     */
    @Override
    public BasePresenter initPresenter() {
        return null;
    }
}
