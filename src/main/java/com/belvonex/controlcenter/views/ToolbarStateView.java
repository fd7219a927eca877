/*
 * An image view that can draw a filled circle in stateColor behind its image to show an on state.
 * The circle path is built lazily from the padded bounds and dropped after each layout. It is
 * rebuilt on the next draw or the next getClipPath call, so the fill and the path handed out for
 * clipping always have the same shape.
 */
package com.belvonex.controlcenter.views;

import com.tenstudio.launcher.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;


public class ToolbarStateView extends AppCompatImageView implements ClippedView.ClipPathProvider {
    private boolean state = false;
    private int stateColor;
    private Paint paint;
    private Path clipPath;

    public ToolbarStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ToolbarStateView);
        stateColor = a.getColor(R.styleable.ToolbarStateView_stateColor, 0);
        a.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(stateColor);
    }

    /**
     * The circle is centred in the padded area with a radius of half the padded width, rounded
     * down by integer division. Example: a 100 px square view with 10 px padding gets centre 50,
     * 50 and radius 40.
     */
    private void buildClipPath() {
        clipPath = new Path();
        clipPath.addCircle(getPaddingLeft() + getPaddedWidth() / 2, getPaddingTop() + getPaddedHeight() / 2,
                getPaddedWidth() / 2,
                Path.Direction.CCW);
    }

    private int getPaddedHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getPaddedWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * The circle is painted before super draws the image, so the image sits on top of the fill.
     */
    @Override protected void onDraw(Canvas canvas) {
        if (clipPath == null) {
            buildClipPath();
        }
        if (state) {
            canvas.drawPath(clipPath, paint);
        }
        super.onDraw(canvas);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        clipPath = null;
    }

    /**
     * The invalidation makes the circle appear or disappear on the next draw.
     */
    public void setState(boolean on) {
        state = on;
        invalidate();
    }

    public boolean isChecked() {
        return state;
    }

    @Override public Path getClipPath(ClippedView clippedView) {
        if (clipPath == null) {
            buildClipPath();
        }
        return clipPath;
    }
}
