/*
 * Helpers shared by the control center tests. They set up the permissions and preference a user
 * would leave, start SlideOutService, and find its overlay windows among the views the window
 * manager recorded. Gestures are built from raw MotionEvents, and the gesture and start helpers
 * end with idle() so posted work settles before the caller checks anything. openPanel needs the
 * handle window that startService adds, so grantAndEnable, then startService, must come first.
 */
package com.belvonex.controlcenter.service;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belvonex.controlcenter.settings.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts the control center service as Android does and drives its windows like a user. */
public final class ControlCenterTestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The state a user leaves after switching the control center on in the settings. */
    public static void grantAndEnable() {
        // Callers run this before startService(), as SlidingPanelManagerTest's setUp does.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AppPreferences.setControlPanel(app(), true);
    }

    public static SlideOutService startService() {
        // create() followed by startCommand(0, 1), with flags 0 and start id 1, is the order
        // Android uses for a started service; idle() then lets the service add its windows.
        ServiceController<SlideOutService> controller = Robolectric.buildService(SlideOutService.class).create().startCommand(0, 1);
        idle();
        return controller.get();
    }

    public static void idle() {
        // 30 passes of 100 ms move the main looper's clock forward 3 s in total, running every
        // task and delayed message that falls due within that time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static List<View> windows(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Copies the window manager's view list, so callers can walk it while windows are added or
        // removed.
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    /**
     * Returns the first window that is an instance of the type, or null if there is none;
     * openPanel uses the result without checking for null.
     */
    public static <T extends View> T window(Context context, Class<T> type) {
        for (View view : windows(context)) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** A finger pressing the handle and moving it up to the given screen height. */
    public static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        // All events of one gesture share the same down time; x stays at 10 while only y moves.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves split the drag evenly. From 795 to 50, y moves by 149 each step: 646,
            // 497, 348, 199, 50.
            float y = fromY + (toY - fromY) * i / 5f;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        // The up event, 200 ms after the down, ends the gesture at the target height.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 10, toY, 0));
        idle();
    }

    /** Swipes up on the control center's handle and returns the opened panel. */
    public static SlideOutContentView openPanel(SlideOutService service) {
        SlideOutView handle = window(service, SlideOutView.class);
        int bottom = handle.getDisplayHeight();
        // Starts 5 pixels above the bottom of the display and lifts to y 50; the content window is
        // looked up only after the drag's idle().
        drag(handle, bottom - 5, 50);
        return window(service, SlideOutContentView.class);
    }

    /** A vertical slider dragged by a finger from its bottom to the given fraction of its height. */
    public static void slide(View slider, float fraction) {
        long down = SystemClock.uptimeMillis();
        // Presses on the slider's last pixel row and moves to its fraction from the bottom. For a
        // fraction of 0.75 on a 200-pixel slider, bottom is 199, the target is 50 and the single
        // midway move is at 124.5.
        float bottom = slider.getHeight() - 1;
        float target = slider.getHeight() * (1 - fraction);
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, bottom, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 5, (bottom + target) / 2, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, 5, target, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 5, target, 0));
        idle();
    }

    public static File png(View view, String name) throws Exception {
        // The bitmap is at least 1 x 1 because createBitmap rejects a zero width or height, which
        // a view that was never laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Written under target/ relative to the working directory, with the folder created if
        // missing; an earlier file of the same name is overwritten.
        File file = new File("target/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private ControlCenterTestSupport() {
    }
}
