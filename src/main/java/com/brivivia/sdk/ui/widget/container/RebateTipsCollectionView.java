/*
 * Builds one TextView per tip inside a ViewFlipper set up with a 3000 ms interval and fade
 * animations, and flips automatically once more than one tip is set.
 */
package com.brivivia.sdk.ui.widget.container;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

/**
 * Rolling rebate tips: shows one tip line at a time and flips to the next every 3 s.
 */
public class RebateTipsCollectionView extends ViewFlipper {

    public RebateTipsCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
    }

    public void setDatas(ArrayList<String> datas) {
        // Stops and clears first, so a repeat call replaces the old tips instead of adding to them
        // while flipping.
        stopFlipping();
        removeAllViews();
        for (String tip : datas) {
            TextView textView = new TextView(getContext());
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Tips are parsed as HTML and cut to one line with an ellipsis at the end.
            textView.setText(Html.fromHtml(tip));
            addView(textView);
        }
        // A single tip stays still.
        if (datas.size() > 1) {
            startFlipping();
        }
    }
}
