/*
 * A WebView that ignores the height limit its parent passes and measures itself against a
 * near-unbounded AT_MOST height, so it grows to fit all of its content.
 */
package com.brivivia.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 内部WebView控件
 *
 */
public class InnerWebView extends WebView
{

    public InnerWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public InnerWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
    }

    public InnerWebView(Context context)
    {
        super(context, null, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 以最大可用高度测量，使内容完全展开
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting right by 2 keeps the size inside the 30 bits a MeasureSpec leaves beside its
        // two mode bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
