// Replacement for PageIndicatorView (library not served): one dot per page in a row, the selected page's
// dot drawn highlighted.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    private static final int COLOR_UNSELECTED = 0x66FFFFFF;
    private static final int COLOR_SELECTED = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count;
    private int selection;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Layout attributes are ignored, so radius is always 3 dp and spacing 8 dp. At density 3
        // that is 9 px and 24 px, and 5 dots span 186 px.
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        count = Math.max(0, count);
        if (this.count == count) {
            return;
        }
        this.count = count;
        if (selection >= count) {
            selection = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int selection) {
        selection = Math.max(0, Math.min(selection, count - 1));
        if (this.selection != selection) {
            this.selection = selection;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dots = (int) (count * 2 * radius + Math.max(0, count - 1) * spacing);
        int width = dots + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count == 0) {
            return;
        }
        float dots = count * 2 * radius + (count - 1) * spacing;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + (contentWidth - dots) / 2f + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? COLOR_SELECTED : COLOR_UNSELECTED);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}
