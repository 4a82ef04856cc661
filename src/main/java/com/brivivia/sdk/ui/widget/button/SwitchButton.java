/*
 * A custom-drawn on/off switch. setup reads colours, padding and the animate flag from styled
 * attributes and makes a click call toggle, and onLayout derives the track and thumb geometry from
 * the view size. setProgress maps a value from 0 (off) to 1 (on) onto the thumb position and a
 * track colour blended between offColor and onColor, and animateToggle drives it over 200 ms. Only
 * toggle notifies the listener; turnOn, turnOff, setToggleOn and setToggleOff change the state
 * without a callback.
 */
package com.brivivia.sdk.ui.widget.button;

import app.util.ResIds;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 开关按钮
 *
 */
public class SwitchButton extends View
{

    public int onColor = Color.parseColor("#4ebb7f");
    public int offColor = Color.parseColor("#dadbda");
    public int thumbOffColor = Color.parseColor("#ffffff");
    public int thumbColor = Color.parseColor("#ffffff");
    public int trackColor = offColor;
    public boolean checked = false;
    public int padding = 2;
    /**
     * Geometry in px, all zero until onLayout fills it in; toggleX is the thumb centre and moves
     * between toggleMinX and toggleMaxX.
     */
    public float radius, centerY, leftCenterX, rightCenterX, toggleX, toggleMinX, toggleMaxX;
    public int spotDiameter;
    public RectF drawRect = new RectF();
    public boolean animate = true;
    public Paint paint;
    public OnToggleChangedListener onToggleChangedListener;

    public SwitchButton(Context context)
    {
        super(context);
        setup(null);
    }

    public SwitchButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup(attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    /**
     * 设置初始属性
     * 
     * @param attrs
     */
    public void setup(AttributeSet attrs)
    {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggle(animate);
            }
        });
        TypedArray a = getContext().obtainStyledAttributes(attrs, ResIds.StyleableRes.SwitchButton);
        offColor = a.getColor(ResIds.StyleableRes.offColor, offColor);
        onColor = a.getColor(ResIds.StyleableRes.onColor, onColor);
        thumbColor = a.getColor(ResIds.StyleableRes.thumbColor, thumbColor);
        thumbOffColor = a.getColor(ResIds.StyleableRes.thumbOffColor, thumbOffColor);
        // The styled dimension overrides the default of 2, which is in raw px.
        padding = a.getDimensionPixelSize(ResIds.StyleableRes.padding, padding);
        animate = a.getBoolean(ResIds.StyleableRes.animate, animate);
        a.recycle();
        // The track starts in the styled off colour, matching checked being false.
        trackColor = offColor;
    }

    public void toggle()
    {
        toggle(true);
    }

    public void toggle(boolean animate)
    {
        // The state flips before updateToggle, so the animation heads toward the new state.
        checked = !checked;
        updateToggle(animate);
        if (onToggleChangedListener != null)
        {
            onToggleChangedListener.onToggleChanged(this, checked);
        }
    }

    public void turnOn()
    {
        setToggleOn(true);
    }

    public void setToggleOn(boolean animate)
    {
        // Unlike toggle, this calls no listener.
        checked = true;
        updateToggle(animate);
    }

    public void turnOff()
    {
        setToggleOff(true);
    }

    public void setToggleOff(boolean animate)
    {
        checked = false;
        updateToggle(animate);
    }

    /**
     * 更新状态
     * 
     * @param animate
     */
    public final void updateToggle(boolean animate)
    {
        if (animate)
        {
            animateToggle();
        }
        else
        {
            // Without animation, the thumb and colour jump straight to the end.
            setProgress(checked ? 1.0 : 0.0);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int mw = MeasureSpec.getMode(widthMeasureSpec);
        int mh = MeasureSpec.getMode(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        int dw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, Resources.getSystem()
            .getDisplayMetrics());
        int dh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, Resources.getSystem()
            .getDisplayMetrics());

        // An UNSPECIFIED or AT_MOST spec is replaced by an exact 50 dp by 30 dp default, sized
        // with the system display metrics; an EXACTLY size is kept.
        int width = mw == MeasureSpec.UNSPECIFIED || mw == MeasureSpec.AT_MOST ? MeasureSpec.makeMeasureSpec(dw,
            MeasureSpec.EXACTLY) : widthMeasureSpec;

        int height = mh == MeasureSpec.UNSPECIFIED || mh == MeasureSpec.AT_MOST ? MeasureSpec.makeMeasureSpec(dh,
            MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(width, height);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        int w = getWidth();
        int h = getHeight();
        // For 150 x 90 px with padding 2, this gives radius 45, thumb travel from 47 to 103, and
        // spotDiameter 90 - 8 = 82.
        radius = Math.min(w, h) * 0.5f;
        centerY = radius;
        leftCenterX = radius;
        rightCenterX = w - radius;
        toggleMinX = leftCenterX + padding;
        toggleMaxX = rightCenterX - padding;
        // Padding is taken twice on each side, so the thumb diameter is h - 4 * padding.
        spotDiameter = h - 2 * padding * 2;
        // Any relayout snaps the thumb to the end that matches checked.
        toggleX = checked ? toggleMaxX : toggleMinX;
    }

    public final void animateToggle()
    {
        Animation a = new Animation()
        {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t)
            {
                // Reads checked on each frame, so progress runs from 0 to 1 when turning on and
                // from 1 to 0 when turning off.
                if (checked)
                {
                    setProgress(interpolatedTime);
                }
                else
                {
                    setProgress(1 - interpolatedTime);
                }

            }
        };
        a.setDuration(200);
        // Clearing first stops a running toggle animation before the new one starts.
        clearAnimation();
        this.startAnimation(a);
    }

    public final int clamp(int c, int min, int max)
    {
        return Math.min(Math.max(c, min), max);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        drawRect.set(0, 0, getWidth(), getHeight());
        paint.setColor(trackColor);
        // The track is a pill spanning the whole view, filled with the current blended colour.
        canvas.drawRoundRect(this.drawRect, this.radius, this.radius, this.paint);
        // Before the thumb, a track-coloured pill of full height, about 2 px wider than twice
        // radius, is centred on the thumb.
        this.drawRect.set(this.toggleX - 1 - this.radius, this.centerY - this.radius, this.toggleX + 1.1f + this.radius,
            this.centerY + this.radius);
        paint.setColor(trackColor);
        canvas.drawRoundRect(this.drawRect, this.radius, this.radius, this.paint);
        float half = spotDiameter * 0.5f;
        this.drawRect.set(this.toggleX - half, this.centerY - half, this.toggleX + half, this.centerY + half);
        paint.setColor(thumbColor);
        // A corner radius of half the diameter makes the thumb a circle.
        canvas.drawRoundRect(this.drawRect, half, half, this.paint);
    }

    public final void setProgress(double p)
    {
        // p = 0.5 with travel from 47 to 103 puts the thumb at 75.
        this.toggleX = (float) mapRange(p, 0, 1, toggleMinX, toggleMaxX);
        int fromb = Color.blue(onColor);
        int fromr = Color.red(onColor);
        int fromg = Color.green(onColor);
        int tob = Color.blue(offColor);
        int tor = Color.red(offColor);
        int tog = Color.green(offColor);
        // Mapping 1 - p blends from onColor at p = 1 to offColor at p = 0, so with on blue 100 and
        // off blue 200, p = 0.25 gives 175.
        int b = (int) mapRange(1.0 - p, 0, 1, fromb, tob);
        int r = (int) mapRange(1.0 - p, 0, 1, fromr, tor);
        int g = (int) mapRange(1.0 - p, 0, 1, fromg, tog);
        // Clamping holds each channel within 0 to 255 if p falls outside 0 to 1.
        b = clamp(b, 0, 255);
        r = clamp(r, 0, 255);
        g = clamp(g, 0, 255);
        this.trackColor = Color.rgb(r, g, b);
        // postInvalidate requests a redraw from any thread.
        this.postInvalidate();
    }

    public void setOnToggleChanged(OnToggleChangedListener onToggleChanged)
    {
        this.onToggleChangedListener = onToggleChanged;
    }

    public void setAnimate(boolean animate)
    {
        this.animate = animate;
    }

    /**
     * A linear map, so mapRange(0.25, 0, 1, 47, 103) gives 61; equal source ends divide by zero in
     * double maths.
     */
    public static double mapRange(double value, double sourceStart, double sourceEnd, double targetStart,
        double targetEnd)
    {
        double sourceRange = sourceEnd - sourceStart;
        double targetRange = targetEnd - targetStart;
        double sourceScale = (value - sourceStart) / sourceRange;
        return sourceScale * targetRange + targetStart;
    }

    public interface OnToggleChangedListener
    {
        void onToggleChanged(View v, boolean on);
    }
}
