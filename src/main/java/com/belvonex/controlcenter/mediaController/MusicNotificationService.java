/*
 * Components inside the app bind with DIRECT_BIND, get the service from the binder and register
 * one badge listener and one notification listener. Each posted or removed notification goes first
 * to the notification listener; then its package's count is recomputed from the active
 * notifications and the badge listener hears about that package alone. requestBadgeUpdate rebuilds
 * every count at once, and both paths share one count map.
 */
package com.belvonex.controlcenter.mediaController;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.HashMap;

/**
 * Listens to the notifications: counts the badges per package for the launcher and passes the
 * notifications on to the control center's shade. Its own components bind it with {@link #DIRECT_BIND}.
 */
public class MusicNotificationService extends NotificationListenerService {
    /**
     * Intent action that makes onBind return the local binder instead of the system listener
     * binding.
     */
    public static final String DIRECT_BIND = "NotificationService.DIRECT_BIND";

    private final IBinder binder = new NotificationServiceBinder();
    /**
     * Package name to number of active notifications; a package is present only while its count is
     * one or more.
     */
    private final HashMap<String, Integer> badges = new HashMap<>();
    private IBadgeListener badgeListener;
    private INotificationListener notificationListener;

    public class NotificationServiceBinder extends Binder {
        public MusicNotificationService getService() {
            return MusicNotificationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null intent or any other action goes to super.onBind, which the system needs to
        // connect the listener.
        if (intent != null && DIRECT_BIND.equals(intent.getAction()))
            return binder;
        return super.onBind(intent);
    }

    public void setBadgeListener(IBadgeListener badgeListener) {
        this.badgeListener = badgeListener;
    }

    public void setNotificationListener(INotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    /**
     * Counts the active notifications of every package and hands all badges to the listener
     */
    public void requestBadgeUpdate() {
        // Cleared first so packages whose notifications are all gone drop out; e.g. two active
        // notifications from one package and one from another give counts 2 and 1.
        badges.clear();
        StatusBarNotification[] active = getActiveNotifications();
        if (active != null) {
            for (StatusBarNotification sbn : active) {
                Integer count = badges.get(sbn.getPackageName());
                badges.put(sbn.getPackageName(), count == null ? 1 : count + 1);
            }
        }
        if (badgeListener != null)
            badgeListener.onBadgesChanged(badges);
    }

    private void updateBadge(String packageName) {
        int count = 0;
        StatusBarNotification[] active = getActiveNotifications();
        if (active != null) {
            for (StatusBarNotification sbn : active) {
                if (packageName.equals(sbn.getPackageName()))
                    count++;
            }
        }
        // A package left with zero is removed rather than stored, so the listener sees it
        // disappear.
        if (count > 0)
            badges.put(packageName, count);
        else
            badges.remove(packageName);
        if (badgeListener != null)
            badgeListener.onBadgeChanged(packageName);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The notification listener is told before the badge is recounted.
        if (notificationListener != null)
            notificationListener.onNotificationPosted(sbn);
        updateBadge(sbn.getPackageName());
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (notificationListener != null)
            notificationListener.onNotificationRemoved(sbn);
        updateBadge(sbn.getPackageName());
    }

    public interface IBadgeListener {
        void onBadgesChanged(HashMap<String, Integer> badges);

        void onBadgeChanged(String appPackage);
    }

    public interface INotificationListener {
        void onNotificationPosted(StatusBarNotification sbn);

        void onNotificationRemoved(StatusBarNotification sbn);
    }
}
