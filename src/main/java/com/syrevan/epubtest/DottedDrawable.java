/*
 * Draws a horizontal row of dots across its bounds, giving dots within the first value percent of
 * the width the active colour and the rest the inactive colour. Level changes trigger a redraw,
 * but the dot layout depends only on the bounds and value.
 */
package com.syrevan.epubtest;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class DottedDrawable extends Drawable {

    private Paint mPaint = new Paint();

    int color = 0;
    int value = 0;
    int inactiveColor = 0;
    public DottedDrawable(int color)
    {
        mPaint.setStrokeWidth(3);

        this.color = color;
        inactiveColor = color;
        // With value 100 every dot falls within range, so all are drawn in the single colour.
        value = 100;
    }
    public DottedDrawable(int color, int inactiveColor, int value)
    {
        mPaint.setStrokeWidth(3);

        this.color = color;
        this.inactiveColor = inactiveColor;
        this.value = value;
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public int getOpacity() {
        // Only the dots are painted, so the rest of the bounds stays see-through.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        int level = getLevel();
        Rect bounds = getBounds();
        float levelWidth = bounds.width()*level/10000.0f;
        // Vertical centre adjusted by the stroke width; a height of 20 gives (20 - 3) / 2 = 8.5.
        float center = (bounds.height() - mPaint.getStrokeWidth()) / 2.0f;
        mPaint.setStyle(Paint.Style.FILL);

        // Dots up to 'value' percent of the width are drawn in the active color
        for (int step = 10 ; step < bounds.width() ; step+=30)
        {
            // Dot position as a percentage of width minus the first 10 pixels; with width 310 the
            // dot at step 280 gets 100 * 270 / 300 = 90.
            float rate = 100*(float)(step-10) / (bounds.width()-10);

            if (rate <= value)
            {
                mPaint.setColor(color);
                // Active dots grow to radius 6 only when the two colours differ, so a
                // single-colour drawable shows uniform dots.
                if (color != inactiveColor)
                    canvas.drawCircle(step, center, 6, mPaint);
                else
                    canvas.drawCircle(step, center, 4, mPaint);
            }
            else
            {
                mPaint.setColor(inactiveColor);
                canvas.drawCircle(step, center, 4, mPaint);
            }
        }
    }
}
