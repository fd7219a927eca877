/*
 * A single Robolectric test that starts one activity of the app on an xxhdpi phone-sized screen
 * with native graphics. It lets the main looper run, saves the decor view to target/screen.png and
 * prints the visible texts. Before that, it starts local banner, wallpaper, feedback and weather
 * servers and writes their URLs into the app's static URL fields. The finally block stops every
 * server, whether the activity started or threw.
 */
package com.caldano.pagersnappyrecyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvonex.controlcenter.network.ApiClient;
import com.belvonex.controlcenter.openweathermap.WeatherService;
import com.caldano.pagersnappyrecyclerview.ui.settings.feedback.FeedbackSendTask;
import com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper.network.GetWallpaperData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.StandInServer;
import server.banner.BannerStandInServer;
import server.feedback.FeedbackStandInServer;
import server.wallpaper.WallpaperStandInServer;
import server.weather.WeatherStandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): Robolectric, as the Android host, starts the manifest's LAUNCHER activity
 * (or the activity named by -Dactivity=...), lets the main looper run, writes the window to target/screen.png
 * and prints the texts it shows. The stand-in servers of stubs/server run meanwhile, and the app's base URLs
 * point at them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer[] servers = startServers();
        try {
            startActivity();
        } finally {
            for (StandInServer server : servers) {
                server.stop();
            }
        }
    }

    /** The stand-in servers of stubs/server, with the app's base URLs pointed at them. */
    private static StandInServer[] startServers() throws Exception {
        BannerStandInServer banner = new BannerStandInServer();
        WallpaperStandInServer wallpapers = new WallpaperStandInServer(6);
        FeedbackStandInServer feedback = new FeedbackStandInServer();
        WeatherStandInServer weather = new WeatherStandInServer();
        // These static fields are set before any activity exists, so code that reads them at
        // start-up reaches the local servers.
        ApiClient.baseUrl = banner.baseUrl();
        GetWallpaperData.baseUrl = wallpapers.baseUrl();
        FeedbackSendTask.formUrl = feedback.formUrl();
        WeatherService.baseUrl = weather.baseUrl();
        return new StandInServer[]{banner, wallpapers, feedback, weather};
    }

    @SuppressWarnings("unchecked")
    private static void startActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty activity property selects the package's launch intent; any other value is taken
        // as a class name and started directly.
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name);
        // The class is loaded from the intent's component, so Robolectric builds exactly that
        // activity type with the intent attached.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Twenty steps of 100 ms move the main looper clock forward two seconds in all, running
        // delayed posts that fall due in that time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        // Width and height are raised to at least 1, because createBitmap rejects a size of zero,
        // which a view that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // Creates the target directory if it does not exist, so the output stream can open the
        // file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + type.getName() + "; window written to " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Walks the view tree depth first and skips any view that is not VISIBLE together with its
     * whole subtree. It prints the text of each TextView whose text is not empty, indented by two
     * spaces.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
