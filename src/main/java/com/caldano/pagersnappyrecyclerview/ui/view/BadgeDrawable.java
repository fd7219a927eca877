/*
 * Draws a filled or outlined red rounded rectangle over its whole bounds, with a corner radius of
 * half the shorter side so the ends are round. setStyle picks fill for 1 and stroke for any other
 * value; until it is called, the paint keeps Paint's default fill style.
 */
package com.caldano.pagersnappyrecyclerview.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Background of the notification badge on an icon: a red pill (style 1) or a red outline (style 0)
 */
public class BadgeDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BadgeDrawable() {
        paint.setColor(0xFFFF3B30);
    }

    public void setStyle(int style) {
        paint.setStyle(style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        // Bounds of 40 × 20 give radius 10 and semicircular ends; square bounds give a circle.
        float radius = Math.min(rect.width(), rect.height()) / 2f;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
