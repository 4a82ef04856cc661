/*
 * Forwards each scroll change to a single optional listener, passing only the new vertical offset
 * t.
 */
package com.brivivia.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position.
 */
public class CanListenYScrollView extends ScrollView {

    public OnScrollListener onScrollListener;

    public CanListenYScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so the ScrollView finishes its own handling before the listener reads
        // the position.
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener, scrolling works as usual.
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(t);
        }
    }

    public interface OnScrollListener {
        void onScrollChanged(int scrollY);
    }
}
