/*
 * Hit-tests each touch against the ClickableSpans in the text, and keeps touch events only when
 * they land on one.
 */
package com.brivivia.sdk.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose links (e.g. from Html.fromHtml) open on tap. Touches outside a link fall through,
 * so the list row underneath still gets its click.
 */
public class LinkTextView extends TextView {

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Layout layout = getLayout();
        if (getText() instanceof Spanned && layout != null) {
            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll.
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            // Finds the line at y, then the character nearest x on that line.
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] links = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
            if (links.length > 0) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    links[0].onClick(this);
                }
                // Consuming every event on a link, ACTION_DOWN included, keeps the gesture here so
                // that ACTION_UP arrives and fires the click once.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
