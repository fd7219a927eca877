/*
 * Image button that shows its icon inside an oval cut out of a light frame and fills that oval
 * with a color chosen by its state. setButtonState switches the state, the icon and the redraw
 * together, while a press only moves the state to TOUCH and leaves icon changes to callers. Both
 * icons and the enabled color come from XML attributes.
 */
package com.caldano.pagersnappyrecyclerview.slidingpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tenstudio.launcher.R;

public class SlidingToolbarOvalButton extends AppCompatImageView implements View.OnTouchListener {

    Paint fillPaint;
    Paint borderPaint;
    public ButtonState state = ButtonState.ENABLED;
    private int iconResId;
    private int enabledIconResId;
    int enabledColor = Color.BLUE;
    private Path clipPath;
    private RectF innerBounds;

    public SlidingToolbarOvalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        readAttributes(attrs);

        initPaints();
        setOnTouchListener(this);
    }

    /**
     * Same even-odd layout as a rectangle around an inner oval, with a 10% inset: an 80-pixel-wide
     * button gets an oval from 8 to 72.
     */
    private Path buildClipPath() {
        int inset = (int) (getWidth() * 0.1d);
        RectF outerBounds = new RectF(0, 0, getWidth(), getHeight());
        innerBounds = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        Path p = new Path();
        p.addRect(outerBounds, Path.Direction.CCW);
        p.close();
        p.addOval(innerBounds, Path.Direction.CCW);
        p.setFillType(Path.FillType.EVEN_ODD);
        return p;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipPath == null)
            clipPath = buildClipPath();
        canvas.drawPath(clipPath, fillPaint);
        // For TOUCH and the transitional states the paint keeps whatever color the previous draw
        // left in it.
        if (state == ButtonState.ENABLED) {
            borderPaint.setColor(enabledColor);
        }
        if (state == ButtonState.DISABLED)
            borderPaint.setColor(getResources().getColor(R.color.sliding_layout_dark));
        canvas.drawOval(innerBounds, borderPaint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                state = ButtonState.TOUCH;
                invalidate();
            }
            break;
            case MotionEvent.ACTION_UP: {
                invalidate();
            }
            break;
        }
        return false;

    }

    public void setButtonState(ButtonState newState) {
        state = newState;
        // ENABLED shows the icon from app:src_enabled; every other state shows the one from
        // android:src.
        if(state == ButtonState.ENABLED)
            setImageResource(enabledIconResId);
        else
            setImageResource(iconResId);
        invalidate();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(getResources().getColor(R.color.sliding_layout_light));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint = new Paint();


        borderPaint.setColor(Color.WHITE);


        borderPaint.setAlpha(215);
        borderPaint.setAntiAlias(true);
    }

    private void readAttributes(AttributeSet attrs) {
        iconResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        enabledIconResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "src_enabled", 0);
        // Read as a plain integer; when the attribute is missing the value is 0.
        this.enabledColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "background_enabled", 0);
    }
}
