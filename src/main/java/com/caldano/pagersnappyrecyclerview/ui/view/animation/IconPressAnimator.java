/*
 * Animates a view's press feedback as a color and scale pair held here, which the view can read
 * through getColor and getScale. animate(true) tweens toward the press color and animate(false)
 * back to transparent, each starting from the current values so a reversal continues smoothly. The
 * state field gates requests, and the end listeners advance it, report to the optional listener
 * and, after a press, release at once if the view was let go.
 */
package com.caldano.pagersnappyrecyclerview.ui.view.animation;

import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;

public class IconPressAnimator implements IconPressCallbacks, ValueAnimator.AnimatorUpdateListener {
    private static final TypeEvaluator<Integer> colorEvaluator = new ArgbEvaluator();
    IconPressCallbacks.OnIconPressAnimationListener listener;
    final View view;
    private boolean pressAnimationEnabled = false;
    // 0 = idle, 1 = pressing, 2 = pressed, 3 = releasing
    int state = 0;
    private int color = Color.TRANSPARENT;
    private float scale = 1f;
    private ValueAnimator animator;
    private AnimatorListenerAdapter pressListener;
    private AnimatorListenerAdapter releaseListener;

    public IconPressAnimator(View view) {
        this.view = view;
    }

    private void startPressAnimation() {
        // The listener adapter is created once and reused by every later press.
        animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("PROP_SCALE", scale, 1f),
                PropertyValuesHolder.ofObject("PROP_COLOR", colorEvaluator, color, 1996488704));

        if (pressListener == null) {
            pressListener = new PressAnimatorEndListener(this);
        }
        // From here until the press end listener sets state 2, animate ignores every request.
        state = 1;
        animator.addListener(pressListener);
        animator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
    }

    private void startReleaseAnimation() {
        animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("PROP_SCALE", scale, 1f),
                PropertyValuesHolder.ofObject("PROP_COLOR", colorEvaluator, color, Color.TRANSPARENT));

        if (releaseListener == null) {
            releaseListener = new ReleaseAnimatorEndListener(this);
        }
        state = 3;
        animator.addListener(releaseListener);

        animator.setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator());
    }

    public void refresh() {
        if (pressAnimationEnabled) {
            animate(view.isPressed());
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        color = (Integer) valueAnimator.getAnimatedValue("PROP_COLOR");
        scale = (Float) valueAnimator.getAnimatedValue("PROP_SCALE");
    }

    final void animate(boolean pressed) {
        // A release while pressed or a press while releasing gets through; repeated requests and
        // anything arriving while pressing are dropped.
        if (state == 1) {
            return;
        } else if (pressed && state == 2) {
            return;
        } else if (!pressed && (state == 0 || state == 3)) {
            return;
        }

        // cancel also runs the old animator's end listener, so a cut-off release reports itself
        // and resets the state before the new press sets it.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        if (pressed) {
            startPressAnimation();
        } else {
            startReleaseAnimation();
        }

        animator.addUpdateListener(this);
        // Registered after this object, so on each frame the view reads the values
        // onAnimationUpdate has just stored.
        if (view instanceof ValueAnimator.AnimatorUpdateListener) {
            animator.addUpdateListener(((ValueAnimator.AnimatorUpdateListener)view));
        }

        animator.start();
    }

    public void setEnabled(boolean enabled) {
        pressAnimationEnabled = enabled;
    }

    public void setListener(IconPressCallbacks.OnIconPressAnimationListener listener) {
        // A non-null listener also enables refresh; passing null leaves the enabled flag as it
        // was.
        if (listener != null) {
            pressAnimationEnabled = true;
        }
        this.listener = listener;
    }

    public int getColor() {
        return color;
    }
    public float getScale() {
        return scale;
    }
}
