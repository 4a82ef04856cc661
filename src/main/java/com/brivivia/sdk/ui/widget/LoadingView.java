/*
 * An ImageView that plays the loading animation resource whenever it is made visible and clears
 * that animation whenever it is hidden or gone.
 */
package com.brivivia.sdk.ui.widget;

import app.util.ResIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class LoadingView extends ImageView
{

    public LoadingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        // Routing through the overridden setVisibility starts the animation once inflation ends,
        // even when the view was already visible.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE)
        {
            startAnimation(AnimationUtils.loadAnimation(getContext(), ResIds.AnimRes.loading));
        }
        else
        {
            clearAnimation();
        }
    }
}
