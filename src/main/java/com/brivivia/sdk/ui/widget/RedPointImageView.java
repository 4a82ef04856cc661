/*
 * An ImageView that can paint a filled red dot near its top-right corner over the image;
 * setShowRedPoint switches the dot and redraws, while the offset and the right and top padding
 * shift it inward.
 */
package com.brivivia.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RedPointImageView extends ImageView {
    public boolean showRedPoint;
    /**
     * Only stored and returned; drawing never reads it.
     */
    public String redPointVersion;
    public int redPointOffset;

    public RedPointImageView(Context context) {
        super(context);
    }

    public RedPointImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedPointImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showRedPoint) {
            // The dot scales with the view, so a 130 px wide view gives radius 10.
            int radius = getWidth() / 13;
            int offsetX = redPointOffset + getPaddingRight();
            int offsetY = redPointOffset + getPaddingTop();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            // Half of each offset moves the centre inward: width 130, radius 10, paddingRight 8,
            // paddingTop 8 and offset 0 put the centre at (116, 14).
            canvas.drawCircle(getWidth() - radius - offsetX / 2, radius + offsetY / 2, radius, paint);
        }
    }

    public void setShowRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
        invalidate();
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    public String getRedPointVersion() {
        return redPointVersion;
    }

    public void setRedPointVersion(String redPointVersion) {
        this.redPointVersion = redPointVersion;
    }

    /**
     * Takes effect on the next draw, since no invalidate is called here.
     */
    public void setRedPointOffset(int redPointOffset) {
        this.redPointOffset = redPointOffset;
    }

}
