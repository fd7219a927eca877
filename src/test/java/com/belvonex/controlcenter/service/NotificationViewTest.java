package com.belvonex.controlcenter.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvonex.controlcenter.mediaController.MusicNotificationService;
import com.belvonex.controlcenter.settings.DateTimeUtils;
import com.caldano.pagersnappyrecyclerview.HomeWallpaperShadow;
import com.tenstudio.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static com.belvonex.controlcenter.service.ShadeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationViewTest {

    private MusicNotificationService listener;

    @Before
    public void setUp() {
        listener = startListener();
    }

    private Notification notification(String title, String text, Intent open) {
        Notification.Builder builder = new Notification.Builder(app(), "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text);
        if (open != null) {
            // Only when an intent is given; otherwise the notification has no content intent.
            builder.setContentIntent(PendingIntent.getActivity(app(), 0, open, PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    /** The titles shown by the list's notification cards, top to bottom. */
    private static String titles(RecyclerView list) {
        layout(list.getRootView());
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.txtVHNotificationTitle);
            if (title != null) {
                titles.append(title.getText()).append(';');
            }
        }
        return titles.toString();
    }

    private static View card(RecyclerView list, String title) {
        layout(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.txtVHNotificationTitle);
            if (view != null && title.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        // Null when no laid-out card has this title.
        return null;
    }

    @After
    public void tearDown() {
        // Stopping the service removes its windows before the next test.
        stopService();
    }

    @Test
    public void shadeListsTheActiveNotificationsAndFollowsPostsAndRemovals() {
        post(listener, "com.example.mail", 1, notification("Inbox", "2 new mails", null));
        startService();
        NotificationView shade = openShade();
        assertNotNull(shade);
        // The shade opens on page 1, the notifications; page 0 is Today.
        assertEquals(1, pager(shade).getCurrentItem());
        RecyclerView list = notificationList(shade);
        assertEquals("Inbox;", titles(list));

        StatusBarNotification chat = post(listener, "com.example.chat", 7, notification("Ann", "Hi!", null));
        // The newest notification goes on top.
        assertEquals("Ann;Inbox;", titles(list));

        // The removal is delivered to the listener directly; idle lets the shade refresh.
        listener.onNotificationRemoved(chat);
        idle();
        assertEquals("Inbox;", titles(list));

        // The system's own notifications are left out.
        post(listener, "android", 3, notification("USB debugging", "connected", null));
        assertEquals("Inbox;", titles(list));
    }

    @Test
    public void swipeShowsOpenAndCloseWhichActOnTheListener() {
        Intent open = new Intent(Intent.ACTION_VIEW).setClassName("com.example.chat", "com.example.chat.Main");
        StatusBarNotification chat = post(listener, "com.example.chat", 7, notification("Ann", "Hi!", open));
        StatusBarNotification mail = post(listener, "com.example.mail", 1, notification("Inbox", "2 new mails", null));
        startService();
        NotificationView shade = openShade();
        RecyclerView list = notificationList(shade);

        // Swiping the card to the left shows its Open and Close buttons.
        View card = card(list, "Inbox");
        drag(card, 400, 20, 100, 20);
        View close = card.findViewById(R.id.btnVHSwipeClose);
        assertTrue(close.isShown());
        assertTrue(card.findViewById(R.id.btnVHSwipeOpen).isShown());
        // Close dismisses through the listener, so the notification leaves the active set.
        close.performClick();
        assertNull(find(listener, mail.getKey()));

        // Open sends the notification's intent and the shade slides away.
        card = card(list, "Ann");
        drag(card, 400, 20, 100, 20);
        card.findViewById(R.id.btnVHSwipeOpen).performClick();
        idle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.Main"), started.getComponent());
        // After Open the shade's window is detached.
        assertFalse(shade.isAttachedToWindow());
        // Opening does not dismiss the notification.
        assertNotNull(find(listener, chat.getKey()));
    }

    @Test
    public void afterBuyingPremiumNewNotificationsStillGoOnTop() {
        post(listener, "com.example.mail", 1, notification("Inbox", "2 new mails", null));
        startService();
        RecyclerView list = notificationList(openShade());
        // The purchase removes the ad card from the open shade.
        buyPremium();
        // With the ad card gone, the new notification must still land above Inbox.
        post(listener, "com.example.chat", 7, notification("Ann", "Hi!", null));
        assertEquals("Ann;Inbox;", titles(list));
    }

    @Test
    public void clearOnTheClockCardDismissesAll() {
        post(listener, "com.example.chat", 7, notification("Ann", "Hi!", null));
        post(listener, "com.example.mail", 1, notification("Inbox", "2 new mails", null));
        startService();
        NotificationView shade = openShade();
        layout(shade);
        shade.findViewById(R.id.txtVHClockClearNoti).performClick();
        // Clear removes every active notification from the listener, not only the cards.
        assertEquals(0, listener.getActiveNotifications().length);
    }

    @Test
    public void errorCardShowsWhenTheListenerCannotBeBound() {
        // Binding to the listener fails, so the shade shows its error card.
        shadowOf(app()).declareComponentUnbindable(new ComponentName(app(), MusicNotificationService.class));
        startService();
        NotificationView shade = openShade();
        layout(shade);
        TextView error = shade.findViewById(R.id.txtVHNotificationErrorMessage);
        assertEquals("Error connecting to the notification service", error.getText().toString());
    }

    @Test
    public void floatingClockShowsTheTimeAndFollowsThePages() {
        startService();
        NotificationView shade = openShade();
        layout(shade);
        View clock = shade.findViewById(R.id.v_root_clock);
        TextView hours = clock.findViewById(R.id.txtVHClockHours);
        TextView date = clock.findViewById(R.id.txtVHClockDate);
        assertEquals(DateTimeUtils.currentTime(), hours.getText().toString());
        assertEquals(DateTimeUtils.todayLabel(), date.getText().toString());
        assertEquals(0f, hours.getTranslationX(), 0.01f);

        // On the Today page the clock moves to the side of its tile.
        pager(shade).setCurrentItem(0, false);
        idle();
        layout(shade);
        // Both the pager and the swipe controller are moved, because the clock's offset is checked
        // after the controller scrolls.
        shade.swipeController.scrollToPage(0);
        assertNotEquals(0f, hours.getTranslationX(), 0.01f);

        // Back on the notifications the clock is centred again and a time tick refreshes it.
        pager(shade).setCurrentItem(1, false);
        idle();
        layout(shade);
        shade.swipeController.scrollToPage(1);
        assertEquals(0f, hours.getTranslationX(), 0.01f);
        // The text is cleared first, so a filled text proves the tick rewrote it.
        hours.setText("");
        shade.getContext().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals(DateTimeUtils.currentTime(), hours.getText().toString());
    }

    /** A wallpaper the app cannot read (a live one, or none): WallpaperManager gives no drawable. */
    @Implements(WallpaperManager.class)
    public static class UnreadableWallpaper extends HomeWallpaperShadow {
        @Implementation
        protected Drawable getDrawable() {
            return null;
        }
    }

    @Test
    @Config(shadows = UnreadableWallpaper.class)
    public void shadeOpensWhenTheWallpaperCannotBeRead() {
        startService();
        assertTrue(openShade().isAttachedToWindow());
    }
}
