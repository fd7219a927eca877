/*
 * Starts the launcher for the first time with 30 apps and a dialer. It then checks that loading
 * ended, that the pages and the dock filled, and that the dialer went to the dock rather than onto
 * the pages. Finally the whole window is drawn into a bitmap with real graphics and saved as
 * target/home.png.
 */
package com.caldano.pagersnappyrecyclerview;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeStartTest {

    @Test
    public void firstStartBuildsDatabaseAndShowsPagesAndDock() throws Exception {
        HomeTestSupport.installApps(30);
        HomeTestSupport.installApp("com.example.dialer", "Phone");
        HomeTestSupport.pm().addIntentFilterForActivity(
                new ComponentName("com.example.dialer", "com.example.dialer.MainActivity"), new IntentFilter(Intent.ACTION_DIAL));
        MainLauncherActivity activity = HomeTestSupport.startLauncher().get();

        // 30 apps in a 4x6 grid: two pages, the loading screen is gone
        assertEquals(View.GONE, activity.loadingContainer.getVisibility());
        // The dialer sits in the dock, so 30 apps remain for the pages, and at 24 cells per 4x6
        // page they need at least two pages.
        assertTrue(activity.pagingRecycler.getPageCount() >= 2);
        assertTrue(activity.pagingRecycler.getChildCount() > 0);
        // the default phone app stands in the dock
        assertTrue(activity.footerAdapter.findPositionByPackage("com.example.dialer") >= 0);
        assertTrue(activity.appAdapter.findPositionByPackage("com.example.dialer") < 0);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The image is only written out for viewing, and nothing is asserted on it. mkdirs creates
        // the target folder if it is missing.
        File png = new File("target/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
