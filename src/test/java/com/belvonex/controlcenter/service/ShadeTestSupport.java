/*
 * Helpers for notification shade tests. They run the notification listener and the weather service
 * that the shade binds, start SlideOutService with the shade on and the control panel off, and
 * drive its windows with touch events. startService must run before openShade, because the drag
 * handle window comes from it, and stopService undoes it. The weather controller and the service
 * controller are static fields shared across tests. The nested TableProvider answers
 * content-provider queries from in-memory SQLite tables, one per authority.
 */
package com.belvonex.controlcenter.service;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belvonex.controlcenter.mediaController.MusicNotificationService;
import com.belvonex.controlcenter.openweathermap.WeatherService;
import com.belvonex.controlcenter.settings.AppPreferences;
import com.caldano.pagersnappyrecyclerview.PremiumActivity;
import com.caldano.pagersnappyrecyclerview.util.billing.BillingHelper;
import com.tenstudio.launcher.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Starts the control center service with the notification shade switched on and drives it like a user. */
public final class ShadeTestSupport {

    /** The weather service the shade binds, set up by startService(). */
    public static ServiceController<WeatherService> weather;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The notification listener as Android runs it once the user allowed notification access. */
    public static MusicNotificationService startListener() {
        // Answers a bind with action DIRECT_BIND with the binder that this instance's own onBind
        // returns, so a bind made with that intent reaches this same listener and does not create
        // another.
        MusicNotificationService listener = Robolectric.buildService(MusicNotificationService.class).create().get();
        Intent bind = new Intent(app(), MusicNotificationService.class).setAction(MusicNotificationService.DIRECT_BIND);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app(), MusicNotificationService.class), listener.onBind(bind));
        return listener;
    }

    /** The weather service as Android runs it for the Today page's bind. */
    public static ServiceController<WeatherService> weatherService() {
        // Same pattern for WeatherService with a plain component intent. The controller is
        // returned, not the service, so tests can deliver its start command later.
        ServiceController<WeatherService> controller = Robolectric.buildService(WeatherService.class).create();
        Intent bind = new Intent(app(), WeatherService.class);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app(), WeatherService.class), controller.get().onBind(bind));
        return controller;
    }

    /** The service started with overlay permission and the shade switched on: the handle is at the top. */
    public static SlideOutService startService() {
        // With this off, unbinding does not call onServiceDisconnected on the connection.
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        // Every start makes a new weather controller and stores it in the static field that the
        // weather tests read.
        weather = weatherService();
        ShadowSettings.setCanDrawOverlays(true);
        AppPreferences.setNotificationPanel(app(), true);
        // Shade on and control panel off is the setup every helper in this class expects.
        AppPreferences.setControlPanel(app(), false);
        controller = Robolectric.buildService(SlideOutService.class).create().startCommand(0, 1);
        idle();
        return controller.get();
    }

    /**
     * Holds the service started last. stopService destroys it and sets this to null, so a second
     * stopService call does nothing.
     */
    private static ServiceController<SlideOutService> controller;

    /** Stops the service as Android does: its windows and receivers go (LocalBroadcastManager outlives a test). */
    public static void stopService() {
        if (controller != null) {
            // destroy() runs the service's teardown, and idle() then runs whatever that teardown
            // posted to the main looper.
            controller.destroy();
            controller = null;
            idle();
        }
    }

    public static void idle() {
        // Same 30 x 100 ms loop as ControlCenterTestSupport.idle: 3 s of looper time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Buys premium on PremiumActivity's Buy button, as the user does; the purchase is the test's own. */
    public static void buyPremium() {
        // PremiumActivity is built and idled before the test purchase exists. The purchase is set
        // only around the Buy click and cleared straight after, so later checks see premium only
        // through what the click recorded.
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        idle();
        BillingHelper.setTestPurchase("premium");
        premium.findViewById(R.id.buy_premium).performClick();
        idle();
        BillingHelper.setTestPurchase(null);
    }

    public static <T extends View> T window(Class<T> type) {
        WindowManager wm = (WindowManager) app().getSystemService(WindowManager.class);
        // Returns the first recorded window of the given type, or null. The window manager is
        // taken from the application, not from a given context.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** A finger dragging the view vertically. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            // Both coordinates move in five equal steps. If getDisplayHeight() is 800, openShade
            // moves y from 5 through 154, 303, 452 and 601 to 750, while x stays at 10.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5f, fromY + (toY - fromY) * i / 5f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /** Swipes down from the top edge: the handle brings the shade over the screen. */
    public static NotificationView openShade() {
        DragHandleView handle = window(DragHandleView.class);
        // Starts 5 pixels from the top edge and ends 50 pixels above the display's bottom.
        drag(handle, 10, 5, 10, handle.getDisplayHeight() - 50);
        return window(NotificationView.class);
    }

    public static ViewPager pager(NotificationView shade) {
        return shade.findViewById(R.id.v_root_viewPager);
    }

    public static RecyclerView notificationList(NotificationView shade) {
        return shade.findViewById(R.id.notificationRecycler);
    }

    public static RecyclerView todayList(NotificationView shade) {
        return shade.findViewById(R.id.lefPageRecycler);
    }

    /** Lays the window out as the next frame would. */
    public static void layout(View root) {
        // Uses exact 480 x 800 specs and a layout of that size, so the list binds its rows for a
        // 480 x 800 window whatever the device configuration says.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Posts a notification to the listener as Android does: it becomes active, then the callback runs. */
    public static StatusBarNotification post(MusicNotificationService listener, String pkg, int id, Notification n) {
        // Installs the posting package first, labelled with the part after the last dot, so
        // com.example.mail becomes "mail". A name without a dot keeps the whole string, because
        // lastIndexOf returns -1 and substring then starts at 0.
        install(pkg, pkg.substring(pkg.lastIndexOf('.') + 1));
        ShadowNotificationListenerService shadow = Shadow.extract(listener);
        // addActiveNotification returns the key, which is used to fetch the StatusBarNotification
        // that getActiveNotifications reports. The callback then gets the same object the listener
        // would read back later.
        String key = shadow.addActiveNotification(pkg, id, n);
        StatusBarNotification sbn = find(listener, key);
        // The callback is called only after the notification is already active, the order the
        // javadoc describes; idle() then runs anything it posted.
        listener.onNotificationPosted(sbn);
        idle();
        return sbn;
    }

    public static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.rgb(0, 122, 255)));
    }

    public static StatusBarNotification find(MusicNotificationService listener, String key) {
        StatusBarNotification[] active = listener.getActiveNotifications();
        // A null array from getActiveNotifications counts as empty, and null is returned when no
        // active notification has the key.
        for (StatusBarNotification sbn : active == null ? new StatusBarNotification[0] : active) {
            if (sbn.getKey().equals(key)) {
                return sbn;
            }
        }
        return null;
    }

    /** A content provider over one in-memory SQLite table per authority (calendar, contacts). */
    public static class TableProvider extends ContentProvider {
        /**
         * One static database serves every registered authority and every provider instance, and
         * it stays open across tests until something closes it.
         */
        public static SQLiteDatabase db;

        public static String table(String authority) {
            // The table name is the authority with its dots turned into underscores, so
            // com.android.calendar becomes com_android_calendar.
            return authority.replace('.', '_');
        }

        public static void register(String authority, String columns) {
            // A new in-memory database (create(null)) is made only when none exists or the old one
            // was closed; otherwise the new table goes into the existing database. CREATE TABLE
            // has no IF NOT EXISTS, so registering the same authority twice on an open database
            // throws.
            if (db == null || !db.isOpen()) {
                db = SQLiteDatabase.create(null);
            }
            db.execSQL("CREATE TABLE " + table(authority) + " (" + columns + ")");
            // create(authority) registers a provider instance under that authority, so content
            // resolver calls on it reach this class.
            Robolectric.buildContentProvider(TableProvider.class).create(authority);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Reads the table named after the URI's authority and ignores the path, with no
            // grouping or having, so every URI under one authority reads the same table.
            return db.query(table(uri.getAuthority()), projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts into the authority's table and returns the given URI as it was, without a
            // row id added.
            db.insert(table(uri.getAuthority()), null, values);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ShadeTestSupport() {
    }
}
