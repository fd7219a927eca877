/*
 * Horizontal layout that paints the light sliding-panel color, over its full height, into the
 * space left of its first child and right of its last child after its normal drawing.
 */
package com.caldano.pagersnappyrecyclerview.slidingpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.caldano.pagersnappyrecyclerview.util.DisplayUtils;
import com.tenstudio.launcher.R;

public class BackgroundLayout extends LinearLayout {


    private final int gap = 0;
    private int padding;
    Paint paint;
    private boolean opened = false;

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    private void init() {
        setWillNotDraw(false);
        padding = DisplayUtils.dpToPx(0);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.sliding_layout_light));


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSideBackgrounds(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);


    }

    /**
     * Needs at least one child, since getChildAt returns null when there are none. The strips run
     * from x 0 to the first child's left edge and from the last child's right edge to the measured
     * width.
     */
    private void drawSideBackgrounds(Canvas canvas) {
        canvas.drawRect(0, 0, getChildAt(0).getLeft(), getMeasuredHeight(), paint);
        canvas.drawRect(getChildAt(getChildCount() - 1).getRight(), 0, getMeasuredWidth(), getMeasuredHeight(), paint);
    }
}
