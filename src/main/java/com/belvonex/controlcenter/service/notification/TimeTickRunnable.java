/*
 * Sends a TIME_TICK payload to each notification row after the headers and reschedules itself
 * every 20 seconds while bound and attached. With no notification rows it stops rescheduling,
 * until connect posts it again.
 */
package com.belvonex.controlcenter.service.notification;

class TimeTickRunnable implements Runnable {

    final NotificationsAdapter adapter;

    TimeTickRunnable(NotificationsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // Example: 5 items with 2 header rows refreshes 3 rows, at positions 2 to 4.
        if (adapter.getItemCount() > adapter.headerCount) {
            adapter.notifyItemRangeChanged(adapter.headerCount, adapter.getItemCount() - adapter.headerCount, "TIME_TICK");
            if(adapter.bound && adapter.recyclerView != null) {
                adapter.recyclerView.removeCallbacks(this);
                adapter.recyclerView.postDelayed(this, 20000);
            }
        }
    }
}
