/*
 * A horizontal tab strip that draws a small rounded bar under the current tab. setTabs stores the
 * titles and counts, builds one RelativeLayout per tab holding a title and a count badge, then
 * styles tab 0 as selected. selectTab and setTabNum find those views again through their tags.
 * scrollIndicator moves the bar in steps of tabWidth, which is either the fixed width or the view
 * width divided by tabCount. buildTabs reads the style flags and sizes only once, so they must be
 * set before setTabs.
 */
package com.brivivia.sdk.ui.widget;

import app.util.DeviceInfo;
import app.util.ResIds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 滑动带指示器的TabIndicator
 *
 */
public class SimpleViewPagerIndicator extends LinearLayout
{
    public Paint indicatorPaint = new Paint();
    public Paint dividerPaint = new Paint();
    public String[] titles;
    public int[] tabNums;

    /**
     * Horizontal shift of the bar in px, set by scrollIndicator and applied in dispatchDraw.
     */
    public float indicatorOffsetX;
    public int tabCount;
    /**
     * Width of one tab in px, used for the dividers, the bar and its offset.
     */
    public int tabWidth;
    public boolean drawVerticalLine = false;
    public boolean redPoint = false;
    public boolean hasRedNumBackground;
    /**
     * When above zero, every tab gets this width in px; otherwise the tabs share the width through
     * equal weights.
     */
    public int fixTabWidth;

    public int textDpSize = 16;
    public int textSelectDpSize = 16;

    /**
     * Field initializers run after the LinearLayout constructor, so resources are reachable. They
     * also run before the constructor body, so the paints below get these colours.
     */
    public int indicatorColor = getResources().getColor(ResIds.ColorRes.indicator);
    public int colorTextNormal = getResources().getColor(ResIds.ColorRes.textNormal);
    public int colorTextSelected = getResources().getColor(ResIds.ColorRes.textSelected);

    public int colorNumNormal = getResources().getColor(ResIds.ColorRes.textNormal);
    public int colorNumSelected = getResources().getColor(ResIds.ColorRes.textSelected);

    public OnIndicatorItemClickListener onIndicatorItemClickListener;

    public int dividerColor = getResources().getColor(ResIds.ColorRes.divider);

    public SimpleViewPagerIndicator(Context context)
    {
        this(context, null);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStrokeWidth(DeviceInfo.dpToPx(4.0F));

        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(1);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // With 4 tabs and w = 1080, tabWidth becomes 270. With no tabs yet, or with a fixed width,
        // it takes fixTabWidth, which defaults to 0.
        if (tabCount > 0 && fixTabWidth <= 0)
        {
            tabWidth = w / tabCount;
        }
        else
        {
            tabWidth = fixTabWidth;
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if (drawVerticalLine)
        {
            // Draws one divider at each inner tab boundary, so 3 tabs give lines at tabWidth and 2
            // * tabWidth.
            for (int i = 0; i < tabCount - 1; i++)
            {
                canvas.drawLine(tabWidth * (i + 1), 0, tabWidth * (i + 1), getHeight(), dividerPaint);
            }
        }
        canvas.save();
        // The bar's top sits 10 dp above the bottom edge and the bar is 4 dp tall, leaving 6 dp
        // below it.
        canvas.translate(indicatorOffsetX, getHeight() - dp2px(10));
        // The bar covers the middle seventh of a tab in integer maths, so tabWidth 270 gives left
        // 115 and right 154.
        RectF rect = new RectF(tabWidth * 3 / 7, 0, tabWidth * 4 / 7, dp2px(4));
        canvas.drawRoundRect(rect, dp2px(2), dp2px(2), indicatorPaint);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }

    public final int dp2px(float dpValue)
    {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, so 10 dp at
        // density 2.75 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 构建Tabs
     */
    public final void buildTabs()
    {
        // Clearing first lets setTabs run again without piling up tabs.
        if (getChildCount() > 0)
        {
            this.removeAllViews();
        }

        // titles must be set, and tabNums is read with the same index, so it needs at least as
        // many entries.
        int count = titles.length;
        // A weight sum equal to the count, with each weight 1, gives every tab an equal share.
        setWeightSum(count);
        for (int i = 0; i < count; i++)
        {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            // A width of 0 with weight 1 lets the weights decide; a positive fixTabWidth keeps
            // weight 0 and a fixed width.
            LayoutParams tabParams = new LayoutParams(fixTabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            if (fixTabWidth <= 0)
            {
                tabParams.weight = 1.0f;
            }
            relativeLayout.setLayoutParams(tabParams);
            addView(relativeLayout, tabParams);
            // This Integer tag is the key that selectTab and setTabNum pass to findViewWithTag,
            // and the click handler casts it back to the tab index.
            relativeLayout.setTag(i);
            relativeLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (onIndicatorItemClickListener != null)
                    {
                        onIndicatorItemClickListener.onItemClick((Integer) v.getTag());
                    }
                }
            });

            TextView textView = new TextView(getContext());
            textView.setId(ResIds.IdRes.title);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(layoutParams);
            // The string tags let selectTab and setTabNum find the title and the badge inside a
            // tab.
            textView.setTag("title");
            textView.setTextColor(colorTextNormal);
            textView.setText(titles[i]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textDpSize);
            relativeLayout.addView(textView);

            TextView numView = new TextView(getContext());
            RelativeLayout.LayoutParams numParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            numParams.addRule(RelativeLayout.RIGHT_OF, textView.getId());
            // numParams is the same object the branches below change, so their height and
            // topMargin still apply when the badge is added.
            numView.setLayoutParams(numParams);
            numView.setTag("num");
            // The badge is hidden for counts of zero or less.
            numView.setVisibility(tabNums[i] > 0 ? View.VISIBLE : View.GONE);
            // Dot mode shows no text; otherwise counts above 99 read 99+, so 150 shows 99+ and 7
            // shows 7.
            numView.setText(redPoint ? "" : tabNums[i] > 99 ? "99+" : String.valueOf(tabNums[i]));
            if (redPoint)
            {
                numView.setHeight(dp2px(5));
                numView.setWidth(dp2px(5));
                numView.setBackgroundResource(ResIds.DrawableRes.redBadge);
                numParams.topMargin = dp2px(15);
            }
            else
            {
                // Both number badge styles share padding and margin. The gray one is larger, with a
                // light background that the selected and normal count colours read on.
                if (hasRedNumBackground)
                {
                    numParams.height = dp2px(15); // 角标高度15dp
                    numView.setGravity(Gravity.CENTER);
                    numView.setPadding(dp2px(5), 0, dp2px(5), 0);
                    numView.setBackgroundResource(ResIds.DrawableRes.redBadge);
                    numView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    numView.setTextColor(getResources().getColor(ResIds.ColorRes.white));
                    numParams.topMargin = dp2px(10); // 顶部距离10dp
                }
                else
                {
                    numParams.height = dp2px(18); // 角标高度18dp
                    numView.setGravity(Gravity.CENTER);
                    numView.setPadding(dp2px(5), 0, dp2px(5), 0); // 边距5dp
                    numView.setBackgroundResource(ResIds.DrawableRes.grayBadge); // 灰色角标
                    numView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    // For the gray badge, selectTab later replaces this white with
                    // colorNumSelected or colorNumNormal.
                    numView.setTextColor(getResources().getColor(ResIds.ColorRes.white));
                    numParams.topMargin = dp2px(10); // 顶部距离10dp
                }
            }
            relativeLayout.addView(numView);
        }
    }

    public void setDrawVerticalLine(boolean drawVerticalLine)
    {
        this.drawVerticalLine = drawVerticalLine;
    }

    public void setRedPoint(boolean redPoint)
    {
        // Read by buildTabs and setTabNum, so set it before setTabs for the badges to be built as
        // dots.
        this.redPoint = redPoint;
    }

    public void setHasRedNumBackground(boolean hasRedNumBackground)
    {
        // Read by buildTabs and selectTab, so set it before setTabs.
        this.hasRedNumBackground = hasRedNumBackground;
    }

    public int getTextDpSize()
    {
        return textDpSize;
    }

    public void setTextDpSize(int textDpSize)
    {
        this.textDpSize = textDpSize;
    }

    public int getTextSelectDpSize()
    {
        return textSelectDpSize;
    }

    public void setTextSelectDpSize(int textSelectDpSize)
    {
        this.textSelectDpSize = textSelectDpSize;
    }

    public int getFixTabWidth()
    {
        return fixTabWidth;
    }

    public void setFixTabWidth(int fixTabWidth)
    {
        // Updating tabWidth too lets the bar and dividers use the new width without a size change;
        // buildTabs reads fixTabWidth, so set it before setTabs.
        this.fixTabWidth = fixTabWidth;
        this.tabWidth = fixTabWidth;
    }

    /**
     * 选中标签
     */
    public void selectTab(int position)
    {
        // Tabs are looked up by Integer tag and skipped if not built; a position outside the range
        // leaves every tab in the normal style.
        for (int i = 0; i < titles.length; i++)
        {
            ViewGroup viewGroup = findViewWithTag(i);
            if (viewGroup != null)
            {
                TextView textView = viewGroup.findViewWithTag("title");
                TextView numView = viewGroup.findViewWithTag("num");
                textView.setTextColor(i == position ? colorTextSelected : colorTextNormal);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i == position ? textSelectDpSize : textDpSize);
                textView.setTypeface(Typeface.defaultFromStyle(i == position ? Typeface.BOLD : Typeface.NORMAL));

                // Red badges always keep white text, while gray badges follow the selection
                // colours.
                numView.setTextColor(hasRedNumBackground ? getResources().getColor(ResIds.ColorRes.white)
                                                           : i == position ? colorNumSelected : colorNumNormal);
            }
        }
    }

    public void scrollIndicator(int position, float fraction)
    {
        // tabCount stays 0 until setTabs runs, so the bar does not move before then.
        if (tabCount == 0)
        {
            return;
        }

        // fraction is the scroll fraction toward the next page, e.g. position 1 with 0.5 and a
        // tabWidth of 270 gives an offset of 405 px.
        indicatorOffsetX = tabWidth * (position + fraction);
        invalidate();
    }

    public int getColorTextNormal()
    {
        return colorTextNormal;
    }

    public void setColorTextNormal(int colorTextNormal)
    {
        this.colorTextNormal = colorTextNormal;
    }

    public int getColorTextSelected()
    {
        return colorTextSelected;
    }

    public void setColorTextSelected(int colorTextSelected)
    {
        this.colorTextSelected = colorTextSelected;
    }

    /**
     * 设置Tabs
     */
    public void setTabs(String[] tabTitles, int[] tabNums)
    {
        // Both arrays are kept by reference, so setTabNum writes into the caller's count array.
        this.titles = tabTitles;
        this.tabNums = tabNums;
        tabCount = tabTitles.length;
        buildTabs();
        // Only the text styles move to tab 0; indicatorOffsetX is left as it was.
        selectTab(0);
    }

    public void setTabNum(int index, int num)
    {
        // Does nothing before setTabs, and index must lie within tabNums.
        if (tabNums != null)
        {
            tabNums[index] = num;
            ViewGroup viewGroup = findViewWithTag(index);
            if (viewGroup != null)
            {
                TextView textView = viewGroup.findViewWithTag("num");
                textView.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
                // Uses the same dot and 99+ rules as buildTabs but leaves the badge's size and
                // background as built.
                textView.setText(redPoint ? "" : num > 99 ? "99+" : String.valueOf(num));
            }
        }
    }

    public void setOnIndicatorItemClickListener(OnIndicatorItemClickListener onIndicatorItemClickListener)
    {
        this.onIndicatorItemClickListener = onIndicatorItemClickListener;
    }

    /**
     * Receives the index of the tab that was clicked.
     */
    public interface OnIndicatorItemClickListener
    {
        void onItemClick(int tabIndex);
    }
}
