/*
 * Paints a stored blurred bitmap stretched over the whole view, then an overlay colour over it.
 * canBlur keeps two bitmaps a quarter of the view's size, and applyBlur fills an output bitmap
 * from an input through BlurHelper. Attaching sets blurTarget to the root view and adds a pre-draw
 * listener, and detaching undoes both. draw is guarded by isDrawing and by the shared activeDraws
 * count.
 */
package com.caldano.pagersnappyrecyclerview.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.caldano.pagersnappyrecyclerview.util.BlurHelper;

/**
 * Shows a blurred copy of what lies under it (the window's content), tinted with an overlay colour
 */
public class RealtimeBlurView extends View {
    /**
     * Static, so it is shared by every instance: while it is above zero, draw in each of them
     * returns without drawing.
     */
    static int activeDraws;

    boolean blurPaused;
    Bitmap blurBitmap;
    Bitmap downsampledBitmap;
    Canvas blurCanvas;
    int[] locationBuffer;
    View blurTarget;
    int overlayColor = 0x66FFFFFF;
    boolean isDrawing;
    boolean forceInvalidate;

    private final float downsampleFactor = 4f;
    private final BlurPreDrawListener preDrawListener = new BlurPreDrawListener(this);
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();

    static class StopException extends RuntimeException {
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurEnabled(boolean enabled) {
        blurPaused = !enabled;
        forceInvalidate = true;
        invalidate();
    }

    /**
     * Makes the bitmaps for the current size
     */
    boolean canBlur() {
        // Sizes are divided as floats, cut to int and kept at least 1: a 1081 × 1920 view gives
        // 270 × 480, and a 3 px width gives 1.
        int width = (int) Math.max(1, getWidth() / downsampleFactor);
        int height = (int) Math.max(1, getHeight() / downsampleFactor);
        if (getWidth() == 0 || getHeight() == 0)
            return false;
        // Both bitmaps are remade only when the size changes; blurCanvas draws into
        // downsampledBitmap, not blurBitmap.
        if (downsampledBitmap == null || downsampledBitmap.getWidth() != width || downsampledBitmap.getHeight() != height) {
            downsampledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            blurBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            blurCanvas = new Canvas(downsampledBitmap);
        }
        return true;
    }

    void applyBlur(Bitmap input, Bitmap output) {
        Bitmap blurred = BlurHelper.blur(input, 1, 8f, getContext());
        // output isn't cleared first, so where blurred is translucent it blends over output's old
        // pixels.
        new Canvas(output).drawBitmap(blurred, 0, 0, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        blurTarget = getRootView();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        blurTarget = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void draw(Canvas canvas) {
        if (isDrawing)
            throw new StopException();
        if (activeDraws > 0)
            return;
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no bitmap yet, or while paused, only the overlay is drawn; otherwise the small
        // bitmap is stretched about four times over the full view and smoothed by the filter flag.
        if (blurBitmap != null && !blurPaused) {
            srcRect.set(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
            dstRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(blurBitmap, srcRect, dstRect, paint);
        }
        canvas.drawColor(overlayColor);
        forceInvalidate = false;
    }
}
