package com.caldano.pagersnappyrecyclerview;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.ClipData;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Installs launchable apps in Robolectric's package manager and starts the launcher as Android does. */
public final class HomeTestSupport {

    public static ShadowPackageManager pm() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /**
     * Adds the package with a MainActivity that has a MAIN/LAUNCHER filter, which is what makes it
     * appear in the launcher's app list.
     */
    public static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm().installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
        ActivityInfo activity = pm().addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm().addIntentFilterForActivity(component, filter);
    }

    /**
     * Names are zero-padded: installApps(3) gives com.example.app00 to app02, labelled "App 00" to
     * "App 02".
     */
    public static void installApps(int count) {
        for (int i = 0; i < count; i++)
            installApp(String.format("com.example.app%02d", i), String.format("App %02d", i));
    }

    public static ActivityController<MainLauncherActivity> startLauncher() {
        // setup() runs create, start, resume and makes the activity visible; the database is still
        // loading afterwards.
        ActivityController<MainLauncherActivity> controller = Robolectric.buildActivity(MainLauncherActivity.class).setup();
        waitUntilLoaded(controller.get());
        return controller;
    }

    /** Lets the main looper run while the loader builds the database on its thread. */
    public static void waitUntilLoaded(MainLauncherActivity activity) {
        // appAdapter stays null until loading has finished, so it is checked before the loading
        // screen.
        idleUntil(() -> activity.appAdapter != null && activity.loadingContainer.getVisibility() == android.view.View.GONE);
        // One more second of looper time for work posted after the loading screen hides.
        idle(1000);
    }

    /** Lets the main looper run, in real time too (loaders work on their own threads), until the condition holds or 2 s pass */
    public static void idleUntil(BooleanSupplier condition) {
        // At most 200 rounds, each advancing the main looper 100 ms and sleeping 10 ms of real
        // time for the loader threads. The loop returns quietly on timeout; the caller's
        // assertions report the failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The icon view of a package on the pages or in the dock */
    public static View iconOf(MainLauncherActivity activity, String packageName) {
        int position = activity.appAdapter.findPositionByPackage(packageName);
        if (position >= 0)
            return activity.pagingRecycler.findViewHolderForAdapterPosition(position).itemView;
        position = activity.footerAdapter.findPositionByPackage(packageName);
        return activity.footerRecycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Holds a finger on the view's centre until the long press fires */
    public static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        // No ACTION_UP follows: the finger stays down, so the caller can go on with a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        // The long press is a delayed check posted on ACTION_DOWN; it runs only once the looper
        // has gone past the timeout.
        idle(ViewConfiguration.getLongPressTimeout() + 200);
    }

    /** Taps the view's centre */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        // UP 50 ms after DOWN, far below the long press timeout, so this counts as a click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        // The click is posted on ACTION_UP and needs the looper to run.
        idle(100);
    }

    /** Hands a drag event to the drag listener the app set on the view, as the system does during a drag */
    public static boolean drag(View view, int action, float x, float y) {
        // The clip of the last drag the app started, if any, so the listener sees the same data as
        // in a real drag.
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        DragEvent event = DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y)
                .setClipDescription(clip == null ? null : clip.getDescription()).setClipData(clip).build();
        try {
            // The drag listener is only reachable through the private ListenerInfo. A view without
            // a drag listener throws NullPointerException here.
            Method getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            Object info = getListenerInfo.invoke(view);
            Field field = info.getClass().getDeclaredField("mOnDragListener");
            field.setAccessible(true);
            return ((View.OnDragListener) field.get(info)).onDrag(view, event);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Moves the drag over a point of the view (entering it first), then waits */
    public static void dragOver(View view, float x, float y, long waitMillis) {
        // Same order as the system: STARTED, then ENTERED, then LOCATION.
        drag(view, DragEvent.ACTION_DRAG_STARTED, x, y);
        drag(view, DragEvent.ACTION_DRAG_ENTERED, x, y);
        drag(view, DragEvent.ACTION_DRAG_LOCATION, x, y);
        idle(waitMillis);
    }

    /** Drops at a point of the view and ends the drag on every given view */
    public static void drop(View target, float x, float y, View... others) {
        drag(target, DragEvent.ACTION_DRAG_LOCATION, x, y);
        drag(target, DragEvent.ACTION_DROP, x, y);
        drag(target, DragEvent.ACTION_DRAG_ENDED, x, y);
        // Every view that got ACTION_DRAG_STARTED must also get ACTION_DRAG_ENDED, or it stays in
        // its drag state.
        for (View other : others)
            drag(other, DragEvent.ACTION_DRAG_ENDED, 0, 0);
        idle(500);
    }

    /** Runs the main looper for that time in frame-long steps (a paused Choreographer gives one frame per step) */
    public static void idle(long millis) {
        // A frame delay of 0 would never end the loop. With 15 ms frames, idle(100) runs six steps
        // of 15 ms and one of 10 ms. A millis of 0 or less runs nothing.
        long frame = ShadowChoreographer.getFrameDelay().toMillis();
        for (long done = 0; done < millis; done += frame)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(frame, millis - done)));
    }
}
