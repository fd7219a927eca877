/*
 * Handles the service's broadcast actions. One action turns the notification-bar drag overlay on
 * or off to match the notification panel preference. The others hide or show the service's
 * overlays around a permission request. It writes the service's dragOverlay field directly: it
 * creates the overlay only when none exists while the preference is on, and releases it and clears
 * the field when the preference is off.
 */
package com.belvonex.controlcenter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;
import com.belvonex.controlcenter.settings.AppPreferences;

class ServiceActionReceiver extends BroadcastReceiver {
    final SlideOutService service;

    ServiceActionReceiver(SlideOutService slideOutService) {
        this.service = slideOutService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        dev.tools.log.Logger.log("BROADCAST_ACTION_TOGGLE_NOTIFICATION_BAR");
        if ("SlideOutService.BROADCAST_ACTION_TOGGLE_NOTIFICATION_BAR".equals(intent.getAction())) {
            if (AppPreferences.isNotificationPanel(service)) {
                if (service.dragOverlay == null) {
                    service.dragOverlay = new OverlayController(service);
                    try {
                        // setState throws SecurityException without the draw-overlay permission;
                        // the reference is dropped so that a later toggle tries again.
                        service.dragOverlay.setState(1, false);
                    } catch (SecurityException e) {
                        service.dragOverlay = null;
                        Toast.makeText(context, "Missing DRAW OVERLAY permission.", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (service.dragOverlay != null) {
                    service.dragOverlay.release();
                    service.dragOverlay = null;
                }
            }
        } else if ("SlideOutService.BROADCAST_ACTION_REQUESTING_PERMISSION".equals(intent.getAction())) {
            service.setOverlaysVisible(false);

        } else if ("SlideOutService.BROADCAST_ACTION_REQUESTING_PERMISSION_TIMED".equals(intent.getAction())) {
            service.setOverlaysVisible(false);
            // After hiding, schedules the service's hideOverlaysTask to run 30000 ms (30 s) later.
            service.hideOverlaysHandler.postDelayed(service.hideOverlaysTask, 30000L);

        } else if ("SlideOutService.BROADCAST_ACTION_REQUESTING_PERMISSION_END".equals(intent.getAction())) {
            service.setOverlaysVisible(true);
        }
    }
}
