/*
 * Base tab view: a centred horizontal row on white whose first child is the title TextView, and
 * subclasses append count or badge views after it. When maxTabWidth is positive, onMeasure caps
 * the width by measuring a second time with an exact width.
 */
package app.tabs.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ResIds;

public class TabItemView extends LinearLayout {
    public int maxTabWidth;

    /**
     * This position value is kept for callers and is not read within this view.
     */
    public int index;

    public TabItemView(Context context, CharSequence text) {
        super(context);
        //设置属性
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        this.setBackgroundColor(Color.WHITE);
        // 设置标题
        TextView textView = new TextView(context, null, ResIds.StyleRes.tabTitleStyle);
        textView.setText(text);
        textView.setIncludeFontPadding(false);
        this.addView(textView);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (maxTabWidth > 0) {
            final int measuredWidth = getMeasuredWidth();
            // A second pass is needed so the children are measured again within the narrower
            // width. A measured width of 200 with maxTabWidth 150 is remeasured at exactly 150,
            // while a width of 120 stays as measured.
            if (measuredWidth > maxTabWidth) {
                final int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY);
                super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMaxTabWidth(int maxTabWidth) {
        this.maxTabWidth = maxTabWidth;
    }
}
