/*
 * Gives each subclass one lazily created SwipeBackLayout and wraps the activity's content in it
 * once creation is done, so the whole screen can be dragged away.
 */
package com.brivivia.sdk.ui.widget.swipeback;

import android.os.Bundle;

import com.brivivia.framework.base.BaseMvpActivity;
import com.brivivia.framework.base.BasePresenter;

/**
 * MVP activity that can be closed by swiping from the left edge.
 */
public abstract class SwipeBackActivity<P extends BasePresenter> extends BaseMvpActivity<P> {

    public SwipeBackLayout swipeBackLayout;

    /**
     * Creates the layout on first call, so it can be read before onPostCreate; later calls return
     * the same instance.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout(this);
        }
        return swipeBackLayout;
    }

    /**
     * Attached after onCreate, so subclasses may still request window features there.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSwipeBackLayout().attachToActivity(this);
    }
}
