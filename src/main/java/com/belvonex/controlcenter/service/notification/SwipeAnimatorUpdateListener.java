/*
 * Asks the holder's adapter to redraw on every frame of the swipe animation it is attached to.
 */
package com.belvonex.controlcenter.service.notification;

import android.animation.ValueAnimator;

class SwipeAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SwipeViewHolder holder;

    SwipeAnimatorUpdateListener(SwipeViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        holder.adapter.redraw();
    }
}
