/*
 * Registers the high-importance notification channel that the screen-recording notification posts
 * to, doing all its work in the constructor. The channel id matches the literal that
 * SlideOutService gives its NotificationCompat builder, so this object is built before that
 * notification is posted.
 */
package com.belvonex.controlcenter.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;

/**
 * Creates the notification channel used while the screen is being recorded.
 */
public class ScreenRecordingNotifier extends ContextWrapper {
    /** Notification channel id **/
    private static final String RECORDING_CHANNEL_ID = "com.belvonex.controlcenter.ScreenRecording";
    private static final String RECORDING_CHANNEL_NAME = "Screen recording";
    private NotificationManager notificationManager;

    public ScreenRecordingNotifier(Context base) {
        super(base);
        // NotificationChannel exists only from API 26, which is why SlideOutService builds this
        // class only on that level or newer.
        NotificationChannel mChannel = new NotificationChannel(
                RECORDING_CHANNEL_ID, RECORDING_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mChannel.setDescription("Notification shown when service is recording.");
        // Creating a channel whose id already exists does not add a second one, so repeated
        // construction is harmless.
        this.getNotificationManager().createNotificationChannel(mChannel);
    }

    /**
     * Gets the notification manager, falling back to the system service
     * @return notification manager
     */
    private NotificationManager getNotificationManager() {
        // With no cached manager, the system service is looked up on each call.
        if (this.notificationManager == null) {
            return (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return this.notificationManager;
    }
}
