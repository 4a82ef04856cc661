/*
 * Fragment counterpart of BaseMvpActivity: the presenter is built and created in onCreate and
 * destroyed in onDestroy.
 */
package com.brivivia.framework.base;

import android.os.Bundle;

// MVP Fragment：initPresenter() 创建 Presenter（可为 null），随 Fragment 创建与销毁
public abstract class BaseMvpFragment<P extends BasePresenter> extends BaseFragment {

    public P mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the activity version this runs after super.onCreate; it still comes before
        // onCreateView, so views can use the presenter.
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.onCreate();
        }
    }

    public abstract P initPresenter();

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }
}
