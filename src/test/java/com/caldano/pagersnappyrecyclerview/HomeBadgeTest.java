/*
 * Robolectric test that a notification posted through the notification listener service shows a
 * count badge on the icon of the app that posted it and leaves other icons without a badge.
 */
package com.caldano.pagersnappyrecyclerview;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.belvonex.controlcenter.mediaController.MusicNotificationService;
import com.caldano.pagersnappyrecyclerview.util.AppPreferences;
import com.tenstudio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;

import static com.caldano.pagersnappyrecyclerview.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3 job 6: notification badges on icons */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeBadgeTest {

    @Test
    public void aPostedNotificationShowsABadgeOnItsApp() {
        installApps(3);
        Application app = RuntimeEnvironment.getApplication();
        ComponentName listener = new ComponentName(app, MusicNotificationService.class);
        // Badges are turned on in preferences and the listener is enabled in secure settings
        // before the launcher starts, so the launcher sees both when it is created.
        AppPreferences.setNotificationBadges(app, true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        Intent bind = new Intent(app, MusicNotificationService.class).setAction("NotificationService.DIRECT_BIND");
        MusicNotificationService service = Robolectric.buildService(MusicNotificationService.class, bind).create().get();
        // Binding to the listener component hands back this service's own binder, so the
        // launcher's bind reaches the same instance the test posts through.
        shadowOf(app).setComponentNameAndServiceForBindService(listener, service.onBind(bind));
        MainLauncherActivity activity = startLauncher().get();

        Notification notification = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.ic_dialog_info).build();
        ((ShadowNotificationListenerService) Shadow.extract(service)).addActiveNotification("com.example.app01", 1, notification);
        // The notification was just added to the shadow's active list, so index 0 is that
        // notification; idle(300) then gives the launcher time to update its icons.
        service.onNotificationPosted(service.getActiveNotifications()[0]);
        idle(300);

        TextView badge = iconOf(activity, "com.example.app01").findViewById(R.id.recyclerview_badge_gext);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A single notification for app01 gives the badge text "1".
        assertEquals("1", badge.getText().toString());
        // app00 posted nothing, so its badge must be GONE rather than showing a zero.
        assertEquals(View.GONE, iconOf(activity, "com.example.app00").findViewById(R.id.recyclerview_badge_gext).getVisibility());
    }
}
