/*
 * Image view that keeps its own reference to the bitmap last bound through setImageBitmap, skips
 * drawing when that bitmap has been recycled, and plays an icon press animation. Drawable state
 * changes refresh the IconPressAnimator, and each animation update copies the animator's current
 * color and scale onto this view and onto any decorated views, so they press together.
 */
package com.caldano.pagersnappyrecyclerview.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.caldano.pagersnappyrecyclerview.ui.view.animation.IconPressAnimator;
import com.caldano.pagersnappyrecyclerview.ui.view.animation.IconPressCallbacks;

public class BitmapImageView extends AppCompatImageView implements IconPressCallbacks, ValueAnimator.AnimatorUpdateListener {


    /**
     * Drives the icon press animation (color filter and scale)
     */
    private final IconPressAnimator iconPressAnimator = new IconPressAnimator(this);


    //A reference to the bitmap being drawn
    private Bitmap bitmap;

    public BitmapImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BitmapImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Copies the bitmap the other view last received through setImageBitmap, not whatever drawable
     * it currently shows.
     */
    public void copyBitmapFrom(BitmapImageView other) {
        setImageBitmap(other.bitmap);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Lets the press animator react to the new drawable state, such as pressed or released.
        iconPressAnimator.refresh();
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Views that mirror this icon's press scale and, when they are ImageViews, its color filter;
     * null until setDecoratedViews is called.
     */
    private View[] decoratedViews;

    public BitmapImageView setDecoratedViews(View... views) {
        this.decoratedViews = views;
        return this;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        //Update outline press animator
        setColorFilter(iconPressAnimator.getColor());
        setScaleX(iconPressAnimator.getScale());
        setScaleY(iconPressAnimator.getScale());

        // A null or empty array leaves only this view animated; decorated views that are not
        // ImageViews are scaled but not tinted.
        if (decoratedViews != null && decoratedViews.length > 0) {
            for (View v : decoratedViews) {
                v.setScaleX(iconPressAnimator.getScale());
                v.setScaleY(iconPressAnimator.getScale());
                if (v instanceof ImageView)
                    ((ImageView) v).setColorFilter(iconPressAnimator.getColor());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Canvas throws when asked to draw a recycled bitmap, so the frame is logged and skipped;
        // a null bitmap falls through to normal drawing.
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                Log.e("BMPImageView", "onDraw: skipped drawing! bitmap is recycled!");
                return;
            }
        }
        super.onDraw(canvas);
    }

    /**
     * This method is for setting whether we want to play the 'icon press animation'
     */
    public void setDoIconPressAnimation(boolean doPressAnimation) {
        this.iconPressAnimator.setEnabled(doPressAnimation);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // Stored after the superclass call so getBitmap and onDraw see the same bitmap; a recycled
        // bitmap is still accepted, only logged.
        this.bitmap = bm;
        if (this.bitmap != null && this.bitmap.isRecycled())
            Log.e("BMPImageView", "setImageBitmap: was bound a recycled bitmap!");
    }


    public void setOnIconPressAnimationListener(IconPressCallbacks.OnIconPressAnimationListener onIconPressAnimationListener) {
        iconPressAnimator.setListener(onIconPressAnimationListener);
    }

}
