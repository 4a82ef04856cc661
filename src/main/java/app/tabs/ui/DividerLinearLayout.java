/*
 * Draws a divider drawable between the visible children of a LinearLayout, reading the drawable,
 * the show-divider flags and the divider padding from a theme style instead of XML attributes.
 * Measurement makes room for each divider by overwriting the child's leading margin, and onDraw
 * then paints the drawable into that gap. Measurement and drawing both consult
 * hasDividerBeforeChild, so the gaps and the painted dividers fall at the same places.
 */
package app.tabs.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 在子项之间绘制分割线的 LinearLayout
 */
@SuppressLint("NewApi")
public class DividerLinearLayout extends LinearLayout {
    /**
     * The positions in this array are the TypedArray indexes read in the constructor: 0 is the
     * divider, 1 is showDividers and 2 is dividerPadding.
     */
    public static final int[] ATTRS = new int[]{android.R.attr.divider, android.R.attr.showDividers, android.R.attr.dividerPadding};
    public Drawable divider;
    public int dividerWidth;
    public int dividerHeight;
    public int dividerPadding;
    public int showDividers;

    public DividerLinearLayout(Context context, int defStyleAttr) {
        super(context);
        // No AttributeSet is given, so values come only from the style resolved through the theme
        // attribute defStyleAttr.
        TypedArray typedArray = context.obtainStyledAttributes(null, ATTRS, defStyleAttr, 0);
        // Going through setDividerDrawable caches the drawable's intrinsic size and switches
        // drawing on or off.
        setDividerDrawable(typedArray.getDrawable(0));
        this.dividerPadding = typedArray.getDimensionPixelSize(2, 0);
        // This holds LinearLayout SHOW_DIVIDER_* bit flags and is 0 when the style leaves it
        // unset.
        this.showDividers = typedArray.getInteger(1, 0);
        typedArray.recycle();
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        // Setting the same drawable again skips the relayout.
        if (divider == this.divider) return;
        this.divider = divider;
        if (divider != null) {
            this.dividerWidth = divider.getIntrinsicWidth();
            this.dividerHeight = divider.getIntrinsicHeight();
            Log.i("Indicator", "height" + this.dividerHeight);
        } else {
            this.dividerWidth = 0;
            this.dividerHeight = 0;
        }
        // onDraw is needed only when there is a divider to paint. The relayout follows because the
        // divider size feeds the margins set during measurement.
        setWillNotDraw(divider == null);
        requestLayout();
    }

    @Override
    public void measureChildWithMargins(View child, int widthMeasureSpec, int widthUsed, int heightMeasureSpec, int heightUsed) {
        int index = indexOfChild(child);
        int orientation = getOrientation();
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        // The margin is assigned, not added, so any margin the child had on that side is replaced.
        // For example, a divider 2px high in a vertical layout sets topMargin to 2, leaving the
        // gap that the divider is drawn into.
        if (hasDividerBeforeChild(index)) {
            if (orientation == VERTICAL) {
                params.topMargin = this.dividerHeight;
            } else {
                params.leftMargin = this.dividerWidth;
            }
        }
        int count = getChildCount();
        if (index == count - 1 && hasDividerBeforeChild(count)) {
            if (orientation == VERTICAL) {
                params.bottomMargin = this.dividerHeight;
            } else {
                params.rightMargin = this.dividerWidth;
            }
        }
        // Measuring with the adjusted margins makes the layout's total size include the divider
        // gaps.
        super.measureChildWithMargins(child, widthMeasureSpec, widthUsed, heightMeasureSpec, heightUsed);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.divider != null)
            if (getOrientation() == VERTICAL) {
                drawVerticalDividers(canvas);
            } else {
                drawHorizontalDividers(canvas);
            }
        super.onDraw(canvas);
    }

    public final void drawVerticalDividers(Canvas canvas) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children get no divider. The divider fills the top-margin gap, so a child with
            // top 50 and topMargin 2 gets a divider spanning 48 to 50.
            if (child != null && child.getVisibility() != GONE && hasDividerBeforeChild(i)) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                int top = child.getTop() - params.topMargin;
                drawHorizontalDivider(canvas, top);
            }
        }
        if (hasDividerBeforeChild(count)) {
            View child = getChildAt(count - 1);
            int bottom = child == null ? getHeight() - getPaddingBottom() - this.dividerHeight : child.getBottom();
            drawHorizontalDivider(canvas, bottom);
        }
    }

    public final void drawHorizontalDividers(Canvas canvas) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // This mirrors the vertical case along x: the divider fills the left-margin gap before
            // the child.
            if (child != null && child.getVisibility() != GONE && hasDividerBeforeChild(i)) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                int left = child.getLeft() - params.leftMargin;
                drawVerticalDivider(canvas, left);
            }
        }
        if (hasDividerBeforeChild(count)) {
            View child = getChildAt(count - 1);
            int right = child == null ? getWidth() - getPaddingRight() - this.dividerWidth : child.getRight();
            drawVerticalDivider(canvas, right);
        }
    }

    public final void drawHorizontalDivider(Canvas canvas, int top) {
        // The divider spans the width inside the padding, inset by dividerPadding at both ends; a
        // width of 300 with no padding and dividerPadding 10 gives bounds from 10 to 290.
        this.divider.setBounds(getPaddingLeft() + this.dividerPadding, top, getWidth() - getPaddingRight() - this.dividerPadding, top + this.dividerHeight);
        this.divider.draw(canvas);
    }

    public final void drawVerticalDivider(Canvas canvas, int left) {
        // The divider spans the full height inside the padding, inset by dividerPadding at the top
        // and bottom.
        this.divider.setBounds(left, getPaddingTop() + this.dividerPadding, left + this.dividerWidth, getHeight() - getPaddingBottom() - this.dividerPadding);
        this.divider.draw(canvas);
    }

    /**
     * Index 0 and an index equal to the child count return false. For a middle index, the result
     * is true only when the middle flag is set and some earlier child is not GONE. With children A
     * (gone), B and C, index 1 gives false and index 2 gives true.
     */
    public final boolean hasDividerBeforeChild(int childIndex) {
        boolean result = false;
        if (childIndex != 0) {
            if (childIndex == getChildCount()) return result;
            if ((this.showDividers & SHOW_DIVIDER_MIDDLE) != 0) {
                // The loop walks back from the previous child: the first non-GONE child ends the
                // search with true, and passing index 0 ends it with false.
                for (int j = childIndex - 1; ; j--)
                    if (j >= 0) {
                        if (getChildAt(j).getVisibility() != GONE) {
                            result = true;
                            break;
                        }
                    } else {
                        result = false;
                        break;
                    }
            }
        }
        return result;
    }
}
