package com.belvonex.controlcenter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for catching notification view related broadcasts
 */
class NotificationEventReceiver extends BroadcastReceiver {

    final NotificationView notificationView;

    /**
     * Creates receiver with hard reference to given view
     * @param view view to use
     */
    NotificationEventReceiver(NotificationView view) {
        this.notificationView = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Premium activation refreshes the pages, and a widgets change only cleans up child views.
        // Any other action is ignored.
        if ("SlideOutService.BROADCAST_ACTION_PREMIUM_ACTIVATED".equals(intent.getAction()))
            notificationView.onPremiumActivated();
        else if ("WidgetSettingsActivity.BROADCAST_WIDGETS_CHANGED".equals(intent.getAction())) {
            notificationView.cleanupChildren();
        }
    }
}
