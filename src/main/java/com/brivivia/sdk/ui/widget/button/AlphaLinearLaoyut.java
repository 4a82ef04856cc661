/*
 * A LinearLayout that fades to 60% opacity while pressed and returns to full opacity otherwise.
 */
package com.brivivia.sdk.ui.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AlphaLinearLaoyut extends LinearLayout
{

	public AlphaLinearLaoyut(Context context)
	{
		super(context);
	}

	public AlphaLinearLaoyut(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AlphaLinearLaoyut(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void drawableStateChanged()
	{
		super.drawableStateChanged();
		// drawableStateChanged runs whenever the pressed state changes, so the alpha follows each
		// press and release.
		updateAlpha();
	}

	public final void updateAlpha()
	{
		if (isPressed())
		{
			setAlpha(0.6f);
		}
		else
		{
			setAlpha(1f);
		}
	}
}
