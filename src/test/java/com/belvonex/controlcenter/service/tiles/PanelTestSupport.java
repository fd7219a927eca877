package com.belvonex.controlcenter.service.tiles;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belvonex.controlcenter.service.SlideOutContentView;
import com.belvonex.controlcenter.service.SlideOutService;
import com.belvonex.controlcenter.service.SlideOutView;
import com.belvonex.controlcenter.settings.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** Starts the control center as the user has switched it on and swipes its panel open. */
final class PanelTestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static SlideOutService startService() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AppPreferences.setControlPanel(app(), true);
        SlideOutService service = Robolectric.buildService(SlideOutService.class).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    static <T extends View> T window(Context context, Class<T> type) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    static SlideOutContentView openPanel(SlideOutService service) {
        SlideOutView handle = window(service, SlideOutView.class);
        float fromY = handle.getDisplayHeight() - 5;
        long down = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            handle.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 10, fromY + (50 - fromY) * i / 5f, 0));
        }
        handle.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 10, 50, 0));
        idle();
        return window(service, SlideOutContentView.class);
    }

    private PanelTestSupport() {
    }
}
