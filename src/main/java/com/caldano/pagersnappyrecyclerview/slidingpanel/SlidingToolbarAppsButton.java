/*
 * Image button that frames its icon with a light mask with rounded inner corners and fills a
 * rounded backing whose color follows the state field. A press sets ENABLED and a release sets
 * DISABLED, redrawing each time, and the release also fires the click. The mask path is built on
 * the first draw from the width at that moment and kept afterwards.
 */
package com.caldano.pagersnappyrecyclerview.slidingpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tenstudio.launcher.R;

public class SlidingToolbarAppsButton extends AppCompatImageView implements View.OnTouchListener {

    Paint fillPaint;
    Paint borderPaint;
    public ButtonState state = ButtonState.DISABLED;
    private int iconResId;
    private Bitmap icon;
    private Path clipPath;
    private RectF outerBounds;
    private RectF innerBounds;

    public SlidingToolbarAppsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        readIcon(attrs);
        initPaints();
        setOnTouchListener(this);
    }


    /**
     * Set by buildClipPath and reused by onDraw for the backing shape, so it is meaningful only
     * once the first draw has built the path.
     */
    int cornerRadius;

    /**
     * The outer rectangle and the inset rounded rectangle overlap, and even-odd filling paints
     * only where exactly one covers, the frame between them. For a width of 100 the inset is 5 and
     * the corner radius 20, so the inner shape runs from 5 to 95.
     */
    private Path buildClipPath() {
        int inset = (int) (getWidth() * 0.05d);
        cornerRadius = (int) (getWidth() * 0.2d);
        outerBounds = new RectF(0, 0, getWidth(), getHeight());
        innerBounds = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        Path p = new Path();
        p.addRect(outerBounds, Path.Direction.CCW);
        p.close();
        p.addRoundRect(innerBounds, cornerRadius, cornerRadius, Path.Direction.CCW);
        p.setFillType(Path.FillType.EVEN_ODD);
        return p;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (clipPath == null)
            clipPath = buildClipPath();
        canvas.drawPath(clipPath, fillPaint);
        // setColor replaces the alpha as well, so setAlpha must come after it; in the DISABLED
        // case the color resource's own alpha applies.
        if (state == ButtonState.ENABLED) {
            borderPaint.setColor(Color.rgb(250, 250, 250));
            borderPaint.setAlpha(215);
        }
        if (state == ButtonState.TOUCH) {
            borderPaint.setColor(Color.rgb(194, 194, 194));
            borderPaint.setAlpha(170);
        }
        if (state == ButtonState.DISABLED)
            borderPaint.setColor(getResources().getColor(R.color.sliding_layout_dark));
        // borderPaint keeps the default fill style, so this fills the inner shape, and the image
        // drawn by super.onDraw lands on top of it.
        canvas.drawRoundRect(innerBounds, cornerRadius, cornerRadius, borderPaint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every event, so the click is produced here by performClick on
        // release.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Log.e("SlidingApps", "down");
                state = ButtonState.ENABLED;
                invalidate();
            }
            break;
            case MotionEvent.ACTION_UP: {
                Log.e("SlidingApps", "up");
                state = ButtonState.DISABLED;
                performClick();
                invalidate();
            }
            break;
        }
        return true;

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

    private void readIcon(AttributeSet attrs) {
        // The icon id comes from the standard android:src attribute, 0 when it is absent.
        iconResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        icon = BitmapFactory.decodeResource(getContext().getResources(), iconResId);
    }
}
