/*
 * Builds the shade's Today page from content providers and checks which calendar, contact and app
 * tiles it shows. setUp starts the listener and registers two TableProvider authorities with
 * calendar and contact columns; the raw SQL later reaches them as tables with dots replaced by
 * underscores. setUp then seeds one event an hour ahead, one from the previous day, and two
 * contacts, one of them starred. Each test chooses widgets, grants or withholds permissions,
 * starts the service and opens the shade on page 0. The text helper returns null for any view that
 * is missing or hidden. tearDown stops the service and closes the TableProvider database.
 */
package com.belvonex.controlcenter.service.tiles;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvonex.controlcenter.otherapps.AppEntry;
import com.belvonex.controlcenter.service.NotificationView;
import com.belvonex.controlcenter.settings.AppPreferences;
import com.belvonex.controlcenter.widgets.WidgetItem;
import com.belvonex.controlcenter.widgets.WidgetSettingsActivity;
import com.belvonex.controlcenter.widgets.data.WidgetRepository;
import com.tenstudio.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import static com.belvonex.controlcenter.service.ShadeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TodayPageTest {

    /**
     * One hour in milliseconds: 3600 × 1000 = 3,600,000.
     */
    private static final long HOUR = 3600 * 1000L;

    @Before
    public void setUp() {
        startListener();
        // Calendar rows are the instances (occurrences, begin to end) with their event's columns.
        TableProvider.register("com.android.calendar", "title TEXT, dtstart INTEGER, dtend INTEGER, begin INTEGER, end INTEGER, displayColor INTEGER, deleted INTEGER");
        TableProvider.register("com.android.contacts", "display_name TEXT, data1 TEXT, photo_thumb_uri TEXT, starred INTEGER, contact_id INTEGER");
        long now = System.currentTimeMillis();
        // The first event runs from one to two hours ahead, so it counts as coming. The second
        // ended 25 hours ago and is expected to be left out.
        event("Standup", now + HOUR, now + 2 * HOUR);
        event("Yesterday's review", now - 26 * HOUR, now - 25 * HOUR);
        // Starred values are 1 and 0, so only the first contact should appear among the
        // favourites.
        contact("Ann Lee", "555-0101", 1);
        contact("Bob", "555-0102", 0);
    }

    private static void event(String title, long start, long end) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("dtstart", start);
        values.put("dtend", end);
        values.put("begin", start);
        values.put("end", end);
        // begin/end and dtstart/dtend get the same times, matching the instance-row layout
        // described in setUp.
        values.put("displayColor", 0xFF34C759);
        values.put("deleted", 0);
        app().getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), values);
    }

    private static void contact(String name, String number, int starred) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("data1", number);
        values.put("starred", starred);
        // contact_id comes from the name's hashCode, giving each distinct name its own id without
        // a counter; two equal names would share one id.
        values.put("contact_id", name.hashCode());
        app().getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), values);
    }

    /**
     * Marks every widget the repository returns as selected and saves the whole list.
     */
    private static void chooseAll() {
        ArrayList<WidgetItem> widgets = WidgetRepository.getWidgets(app());
        for (WidgetItem widget : widgets) {
            widget.setSelected(true);
        }
        AppPreferences.setWidgets(app(), widgets);
    }

    private static void chooseCalendarAndContacts() {
        ArrayList<WidgetItem> widgets = WidgetRepository.getWidgets(app());
        // The widgets are picked by position in the repository list; the widget settings test
        // confirms that index 0 is the calendar.
        widgets.get(0).setSelected(true); // Calendar
        widgets.get(2).setSelected(true); // Contacts
        AppPreferences.setWidgets(app(), widgets);
    }

    private static NotificationView openToday() {
        NotificationView shade = openShade();
        // Page 0 is the Today page. Switching without smooth scroll makes the change immediate,
        // and the layout call afterwards measures the list so its rows exist for findViewById.
        pager(shade).setCurrentItem(0, false);
        idle();
        layout(shade);
        return shade;
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Null means missing or not shown, so assertNull also covers a hidden empty-state text. A
        // shown but empty TextView returns "".
        return view == null || !view.isShown() ? null : view.getText().toString();
    }

    @After
    public void tearDown() {
        stopService();
        TableProvider.db.close();
    }

    @Test
    public void todayPageShowsTheChosenTilesFromTheProviders() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS);
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        AppPreferences.setSelectedApps(app(), Arrays.asList(new AppEntry("Mail", "com.example.mail"),
                new AppEntry("Maps", "com.example.maps")));
        chooseAll();
        startService();
        NotificationView shade = openToday();
        RecyclerView today = todayList(shade);

        // Calendar: only the coming event; contacts: only the starred one; the chosen apps.
        View calendar = today.findViewById(R.id.calendar_event);
        assertEquals("Standup", text(calendar, R.id.v_calendar_e_title));
        assertNull(text(today, R.id.no_events_text));
        assertEquals("Ann Lee", text(today.findViewById(R.id.vh_left_contact_1), R.id.v_fav_contact_name));
        // The second contact slot is shown with an empty name because only one seeded contact is
        // starred.
        assertEquals("", text(today.findViewById(R.id.vh_left_contact_2), R.id.v_fav_contact_name));
        assertEquals("Mail", text(today.findViewById(R.id.vh_left_app_1), R.id.v_fav_contact_name));
        assertEquals("Maps", text(today.findViewById(R.id.vh_left_app_2), R.id.v_fav_contact_name));
        // Tapping a favourite contact calls them and closes the shade.
        today.findViewById(R.id.vh_left_contact_1).performClick();
        idle();
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel: 555-0101", call.getDataString());
        assertFalse(shade.isAttachedToWindow());

        // Below the tiles the ad place stays empty (the ad network answered no fill) above the edit button.
        today.scrollToPosition(today.getAdapter().getItemCount() - 1);
        layout(shade);
        assertNotNull(today.findViewById(R.id.vh_left_edit_button));
        assertEquals(View.GONE, today.findViewById(R.id.native_ad_root).getVisibility());
    }

    @Test
    public void repeatingEventsShowTheirComingOccurrence() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        long now = System.currentTimeMillis();
        // A weekly event started three weeks ago: its event row has a duration rule and no end time.
        event("Gym", now + HOUR / 2, now + HOUR);
        TableProvider.db.execSQL("UPDATE com_android_calendar SET dtstart = ?, dtend = NULL WHERE title = 'Gym'",
                new Object[]{now - 21 * 24 * HOUR});
        chooseCalendarAndContacts();
        startService();
        RecyclerView today = todayList(openToday());
        // This occurrence begins half an hour ahead and the setUp event an hour ahead, so ordering
        // by occurrence time puts this one in the first slot and the setUp event in the second.
        assertEquals("Gym", text(today.findViewById(R.id.calendar_event), R.id.v_calendar_e_title));
        assertEquals("Standup", text(today.findViewById(R.id.calendar_event_2), R.id.v_calendar_e_title));
    }

    @Test
    public void reloadedTilesDropWhatTheProvidersNoLongerHave() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS);
        // Emptying the calendar table brings up the no-events text. The new starred contact joins
        // the starred one from setUp and fills the second favourite slot.
        TableProvider.db.execSQL("DELETE FROM com_android_calendar");
        contact("Cy", "555-0103", 1);
        chooseCalendarAndContacts();
        startService();
        NotificationView shade = openToday();
        RecyclerView today = todayList(shade);
        assertEquals(app().getString(R.string.shade_no_events), text(today, R.id.no_events_text));
        assertEquals("Cy", text(today.findViewById(R.id.vh_left_contact_2), R.id.v_fav_contact_name));

        // An event is added and Cy unstarred; buying premium reloads the open page.
        long now = System.currentTimeMillis();
        event("Lunch", now + HOUR, now + 2 * HOUR);
        TableProvider.db.execSQL("UPDATE com_android_contacts SET starred = 0 WHERE display_name = 'Cy'");
        buyPremium();
        layout(shade);
        assertNull(text(today, R.id.no_events_text));
        assertEquals("Lunch", text(today.findViewById(R.id.calendar_event), R.id.v_calendar_e_title));
        // After the reload the unstarred contact's slot is empty, and clicking it leaves the shade
        // attached, unlike the filled slot tapped in the first test.
        assertEquals("", text(today.findViewById(R.id.vh_left_contact_2), R.id.v_fav_contact_name));
        today.findViewById(R.id.vh_left_contact_2).performClick();
        assertTrue(shade.isAttachedToWindow());
    }

    @Test
    public void withoutPermissionsCalendarAndContactsTilesStayEmpty() {
        // No permissions are granted, so both chosen tiles show their empty-state strings even
        // though setUp seeded both tables.
        chooseCalendarAndContacts();
        startService();
        RecyclerView today = todayList(openToday());
        assertEquals(app().getString(R.string.shade_no_events), text(today, R.id.no_events_text));
        assertEquals(app().getString(R.string.shade_no_contacts), text(today, R.id.no_contacts_text));
    }

    @Test
    public void choosingATileAsksItsPermissionAndThePageFollows() {
        startService();
        NotificationView shade = openToday();
        // With no widget chosen, the Today page has no calendar event view.
        assertNull(todayList(shade).findViewById(R.id.calendar_event));

        // The edit button opens the widget settings.
        todayList(shade).findViewById(R.id.vh_left_edit_button).performClick();
        Intent edit = shadowOf(app()).getNextStartedActivity();
        assertEquals(WidgetSettingsActivity.class.getName(), edit.getComponent().getClassName());
        idle();

        // A one-element array lets the anonymous receiver change the count, because a captured
        // local variable must be effectively final.
        final int[] changes = {0};
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes[0]++;
            }
        }, new IntentFilter("WidgetSettingsActivity.BROADCAST_WIDGETS_CHANGED"));
        // The settings activity is built from the intent the edit button started, so it runs with
        // that intent's extras.
        WidgetSettingsActivity settings = Robolectric.buildActivity(WidgetSettingsActivity.class, edit).setup().get();
        RecyclerView widgets = settings.findViewById(R.id.widget_recycler);
        layout(settings.getWindow().getDecorView());
        assertEquals("Calendar", text(widgets.getChildAt(0), R.id.vh_widget_title));

        // Choosing the calendar asks for its permission first.
        widgets.getChildAt(0).findViewById(R.id.vh_widget_indicator).performClick();
        // Clicking the calendar indicator asks for READ_CALENDAR only, and no change broadcast is
        // sent before the grant.
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CALENDAR), Arrays.asList(request.requestedPermissions));
        assertEquals(0, changes[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        // The permission result is delivered by hand after the grant. Only then is the widget
        // marked selected and exactly one change broadcast sent.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(1, changes[0]);
        assertTrue(AppPreferences.getSelectedWidgets(app()).get(0).getSelected());

        // The shade rebuilds its Today page with the calendar tile the next time it opens.
        shade.collapse(true);
        idle();
        shade = openToday();
        assertEquals("Standup", text(todayList(shade).findViewById(R.id.calendar_event), R.id.v_calendar_e_title));
    }
}
