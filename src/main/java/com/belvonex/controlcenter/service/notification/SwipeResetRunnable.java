/*
 * Clears both cached widths so they are re-measured on next use, then snaps the card closed
 * without animation.
 */
package com.belvonex.controlcenter.service.notification;

class SwipeResetRunnable implements Runnable {
    final SwipeViewHolder holder;

    SwipeResetRunnable(SwipeViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.contentWidth = 0;
        holder.buttonsWidth = 0;
        holder.animateClose(false);
    }
}
