/*
 * Sets alpha from the pressed state whenever the drawable state changes: 0.6 while pressed and 1
 * otherwise.
 */
package com.brivivia.sdk.ui.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that dims to 60% opacity while pressed, like AlphaLinearLaoyut.
 */
public class AlphaImageView extends ImageView {

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void drawableStateChanged() {
        // Calling super keeps the image and background drawables in step with the state.
        super.drawableStateChanged();
        setAlpha(isPressed() ? 0.6f : 1f);
    }
}
