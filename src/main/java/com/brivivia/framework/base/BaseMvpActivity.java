/*
 * BaseActivity subclass that owns one presenter of type P, built by initPresenter and notified
 * when the activity is created and destroyed.
 */
package com.brivivia.framework.base;

import android.os.Bundle;

// MVP Activity：initPresenter() 创建 Presenter（可为 null），随 Activity 创建与销毁
public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity {

    public P mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is created before super.onCreate, so it exists when BaseActivity sets the
        // layout and before the subclass's own onCreate code continues.
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.onCreate();
        }
        super.onCreate(savedInstanceState);
    }

    public abstract P initPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the activity's own teardown.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }
}
