package com.belvonex.controlcenter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles premium related broadcasts
 */
class AppsEventReceiver extends BroadcastReceiver {

    final SlideOutContentView host;

    /**
     * Creates receiver for giver overlay parent
     * @param parent parent view
     */
    AppsEventReceiver(SlideOutContentView parent) {
        this.host = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Do nothing if intent is null
        if (intent == null)
            return;

        // Matching is on the exact action strings, so senders must use these literal names. The
        // media projection action reaches no handler here, the same as any unknown action.
        String str3 = "SlideOutService.BROADCAST_ACTION_PREMIUM_APPS";
        if (str3.equals(intent.getAction()))
            host.updatePremiumButtons();

        else if (!"SlideOutService.BROADCAST_ACTION_MEDIA_PROJ".equals(intent.getAction())) {

            // Response to notification that user has unlocked
            if ("SlideOutService.BROADCAST_ACTION_PREMIUM_ACTIVATED".equals(intent.getAction()))
                host.transformIntoPremium();
        }
    }
}
