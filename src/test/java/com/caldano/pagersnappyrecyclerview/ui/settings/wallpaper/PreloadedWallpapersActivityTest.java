/*
 * Runs the preloaded wallpaper list and full-screen picker against a local HTTP server built with
 * three wallpapers, whose base URL is written into the static GetWallpaperData.baseUrl before each
 * test. The list is fetched off the main thread, so the tests use waitFor to poll a condition
 * while draining the main looper. They then check the grid adapter, the snackbar's texts, the
 * server's list request count, and in the last test the files and home wallpaper left by selecting
 * a wallpaper.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.caldano.pagersnappyrecyclerview.HomeWallpaperShadow;
import com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper.network.GetWallpaperData;
import com.caldano.pagersnappyrecyclerview.util.AppPreferences;
import com.tenstudio.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import server.wallpaper.WallpaperStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreloadedWallpapersActivityTest {

    private WallpaperStandInServer server;

    @Before
    public void startServer() throws Exception {
        // The argument is the number of wallpapers the server lists, which is why the grid waits
        // below expect 3 items.
        server = new WallpaperStandInServer(3);
        GetWallpaperData.baseUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Up to 250 rounds of a 20 ms sleep plus a main-looper drain, about 5 s in all; the final
     * assert turns a timeout into a failure instead of letting the test go on.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, or null;
     * contentEquals also matches styled CharSequence text.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void gridShowsTheServersWallpapers() throws Exception {
        PreloadedWallpapersActivity activity = Robolectric.buildActivity(PreloadedWallpapersActivity.class).setup().get();
        final GridView grid = activity.findViewById(R.id.preloaded_wallpapers_grid_view);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // Items are zero-based, so item 2 is the third wallpaper, and its thumbnail URL is built
        // from the server's base URL.
        assertEquals(server.baseUrl() + "images/wall2_thumb.png",
                ((WallpaperData) grid.getAdapter().getItem(2)).getTurl());
    }

    @Test
    public void serverErrorShowsRefreshThatReloads() throws Exception {
        // The server reads failing on each request, so the test can flip it back before pressing
        // refresh.
        server.failing = true;
        PreloadedWallpapersActivity activity = Robolectric.buildActivity(PreloadedWallpapersActivity.class).setup().get();
        final View root = activity.findViewById(R.id.activity_settings_wallpaper_coordinate_layout);
        // Waits until a REFRESH view appears anywhere under the coordinator layout; the error text
        // is then checked in the same tree.
        waitFor(() -> findText(root, "REFRESH") != null);
        assertNotNull(findText(root, "CONNECTION ERROR"));

        server.failing = false;
        findText(root, "REFRESH").performClick();
        final GridView grid = activity.findViewById(R.id.preloaded_wallpapers_grid_view);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // One failed list request at start plus one from refresh gives 2.
        assertEquals(2, server.listRequests);
    }

    @Test
    public void listArrivingWhilePausedIsShown() throws Exception {
        // The default server is replaced by one whose handler blocks on a latch, so the list
        // response cannot arrive until after the activity is paused.
        server.stop();
        final CountDownLatch held = new CountDownLatch(1);
        server = new WallpaperStandInServer(3) {
            @Override
            public void handle(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
                try {
                    // This runs on the server's handler thread, not the test thread, so blocking
                    // here does not stall the test.
                    held.await();
                } catch (InterruptedException e) {
                    // handle may only throw IOException, so an interruption is wrapped in one.
                    throw new java.io.IOException(e);
                }
                super.handle(exchange);
            }
        };
        // Points the loader at the replacement server before the activity is built.
        GetWallpaperData.baseUrl = server.baseUrl();
        ActivityController<PreloadedWallpapersActivity> controller =
                Robolectric.buildActivity(PreloadedWallpapersActivity.class).setup().pause();
        // Releases the handler; the grid must still fill even though the response lands while
        // paused.
        held.countDown();
        final GridView grid = controller.get().findViewById(R.id.preloaded_wallpapers_grid_view);
        waitFor(() -> grid.getAdapter().getCount() == 3);
    }

    @Test
    public void selectSavesTheSwipedToWallpaperAndSetsIt() throws Exception {
        PreloadedWallpapersActivity list = Robolectric.buildActivity(PreloadedWallpapersActivity.class).setup().get();
        final GridView grid = list.findViewById(R.id.preloaded_wallpapers_grid_view);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // Tapping item 0 starts the full-screen activity for a result, and its intent is replayed
        // to build WallpaperFullActivity.
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;

        final WallpaperFullActivity full = Robolectric.buildActivity(WallpaperFullActivity.class, open).setup().get();
        ((ViewPager) full.findViewById(R.id.viewPager_wallpaper)).setCurrentItem(1);
        full.findViewById(R.id.activity_wallpaper_big_image_select_button).performClick();
        String[] asked = shadowOf(full).getLastRequestedPermission().requestedPermissions;
        // The request asks for several permissions, with write storage second.
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", asked[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Robolectric does not deliver the callback, so it is called by hand with request code 222
        // and both results 0, which is PERMISSION_GRANTED.
        full.onRequestPermissionsResult(222, asked, new int[] {0, 0});

        waitFor(() -> full.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
        assertTrue(shadowOf(full).getResultIntent().getBooleanExtra("wallpaper.result.extra.save", false));
        File folder = new File(Environment.getExternalStorageDirectory(), "ioswallpapers");
        // Selecting writes both the wallpaper and a blurred copy into the ioswallpapers folder;
        // non-zero length shows each file was written.
        assertTrue(new File(folder, "wallpaper.jpg").length() > 0);
        assertTrue(new File(folder, "blurr.jpg").length() > 0);
        assertNotNull(HomeWallpaperShadow.current);
        // HomeWallpaperShadow keeps the bitmap that was set as the home wallpaper, and its width
        // is checked against the expected 270.
        assertEquals(270, HomeWallpaperShadow.current.getWidth());
    }
}
