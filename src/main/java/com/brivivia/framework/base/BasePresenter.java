/*
 * Keeps the view it was built with in mView; onCreate and onDestroy do nothing here, and mView is
 * never cleared.
 */
package com.brivivia.framework.base;

// Presenter 基类：持有 View，onCreate/onDestroy 跟随宿主生命周期
public class BasePresenter<V> {

    public V mView;

    public BasePresenter(V view) {
        mView = view;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }
}
