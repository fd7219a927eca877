/*
 * Image view for one screen corner, tinted with a single color, whose appearance and disappearance
 * is done by scaling about a pivot. animateVisibility grows it from scale 0 to 1 or shrinks it to
 * 0. After an animated shrink, HideViewRunnable sets it GONE, so a later show starts again from
 * scale 0.
 */
package com.caldano.pagersnappyrecyclerview.roundcorners.views;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class CornerImageView extends AppCompatImageView {
    private int color;

    public CornerImageView(final Context context, final AttributeSet set) {
        super(context, set);
    }

    public void setPivot(final float pivotX, final float pivotY) {
        this.setPivotX(pivotX);
        this.setPivotY(pivotY);
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(final int color) {
        this.color = color;
        // Opaque tint; the color's alpha is applied to the view instead
        this.setColorFilter((0xFFFFFF & color) - 16777216, PorterDuff.Mode.SRC_IN);
        // For example, 0x80FF0000 tints with opaque 0xFFFF0000 and sets the view alpha to 128/255,
        // about 0.5.
        this.setAlpha(Color.alpha(color) / 255.0f);
    }

    public void setScaleXY(final float scale) {
        this.setScaleX(scale);
        this.setScaleY(scale);
    }

    public void animateVisibility(final boolean visible, final TimeInterpolator showInterpolator, final TimeInterpolator hideInterpolator, final boolean animate) {
        if (visible) {
            // Coming from GONE, it starts at scale 0 so the show grows from nothing instead of
            // appearing at its last scale.
            if (this.getVisibility() == View.GONE) {
                this.setScaleXY(0.0f);
            }
            this.setVisibility(View.VISIBLE);
            if (animate && this.getScaleX() != 1.0f) {
                this.animateScale(-1.0f, 1.0f, showInterpolator, null);
                return;
            }
            // Cancelling first keeps a running shrink from overriding the snap to 1, and a
            // cancelled hide never runs its GONE action.
            this.animate().cancel();
            this.setScaleXY(1.0f);
        }
        else if (animate && this.getScaleX() != 0.0f) {
            this.animateScale(-1.0f, 0.0f, hideInterpolator, new HideViewRunnable(this));
        }
        else {
            // Cancelling stops any running grow or shrink before the scale is snapped to 0.
            this.animate().cancel();
            this.setScaleXY(0.0f);
            this.setVisibility(View.GONE);
        }
    }

    public void animateScale(final float fromScale, final float toScale, final TimeInterpolator timeInterpolator, final Runnable runnable) {
        // A negative start scale keeps the current scale
        if (fromScale >= 0.0f) {
            this.setScaleXY(fromScale);
        }
        // The end action runs only if the animation finishes without being cancelled.
        this.animate().scaleX(toScale).scaleY(toScale).setInterpolator(timeInterpolator).withEndAction(runnable);
    }
}
