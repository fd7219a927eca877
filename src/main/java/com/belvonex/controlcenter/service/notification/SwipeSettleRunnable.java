/*
 * End action of a right swipe that opens the card: it reports the holder to the adapter as
 * clicked.
 */
package com.belvonex.controlcenter.service.notification;

class SwipeSettleRunnable implements Runnable {
    final SwipeViewHolder holder;

    SwipeSettleRunnable(SwipeViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.adapter.onNotificationClicked(holder);
    }
}
