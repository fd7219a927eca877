/*
 * Checks where the launcher gets each icon and how its disk cache behaves, using real bitmap
 * drawing so that pixels can be read and compared. shownIcon, centre and app read, for a package
 * on the pages or in the dock, the bitmap its view shows, that bitmap's middle pixel and the
 * AppData behind it. The tests cover the app's own icon cached under the cache folder as
 * package/activity, the bundled phone icon for an ACTION_DIAL app, a PNG file or an icon-pack
 * entry chosen through onActivityResult, a restart that reads the cache, lookups by package and
 * activity, and a package change.
 */
package com.caldano.pagersnappyrecyclerview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.caldano.pagersnappyrecyclerview.appmanager.IconSource;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;
import com.tenstudio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static com.caldano.pagersnappyrecyclerview.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Issue 3 job 3: icons loaded and cached */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeIconsTest {

    static Bitmap shownIcon(MainLauncherActivity activity, String packageName) {
        ImageView icon = iconOf(activity, packageName).findViewById(R.id.recyclerview_item_icon);
        // Returns null while the view holds anything but a BitmapDrawable, so callers can wait
        // with idleUntil until the loaded bitmap arrives.
        return icon.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) icon.getDrawable()).getBitmap() : null;
    }

    static int centre(Bitmap bitmap) {
        // A null or recycled bitmap gives 0, which never equals an opaque colour such as
        // Color.RED, so a wait on that colour keeps going.
        return bitmap == null || bitmap.isRecycled() ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static AppData app(MainLauncherActivity activity, String packageName) {
        // Looks on the pages first, then in the dock. The package must be on one of them.
        int position = activity.appAdapter.findPositionByPackage(packageName);
        if (position < 0)
            return (AppData) activity.footerAdapter.getItems().get(activity.footerAdapter.findPositionByPackage(packageName));
        return (AppData) activity.appAdapter.getItems().get(position);
    }

    @Test
    public void iconsComeFromTheAppTheBundleAPackOrAFileAndAreCachedOnDisk() throws Exception {
        installApps(3);
        installApp("com.example.dialer", "Dialer");
        // The ACTION_DIAL filter makes com.example.dialer the dialer app, whose source must be the
        // R.drawable.ios_phone resource.
        pm().addIntentFilterForActivity(new ComponentName("com.example.dialer", "com.example.dialer.MainActivity"), new IntentFilter(Intent.ACTION_DIAL));
        MainLauncherActivity activity = startLauncher().get();
        idleUntil(() -> shownIcon(activity, "com.example.app00") != null);

        // the app's own icon, cached on disk under package/activity
        assertNotNull(shownIcon(activity, "com.example.app00"));
        assertTrue(new File(activity.getCacheDir(), "com.example.app00/com.example.app00.MainActivity").exists());
        // the dialer gets the bundled phone icon
        AppData dialer = app(activity, "com.example.dialer");
        assertEquals(IconSource.ofResource(R.drawable.ios_phone), dialer.getAppInfo());

        // a picture file chosen as icon
        Bitmap red = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = new File(activity.getFilesDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.onActivityResult(7452, Activity.RESULT_OK, new Intent()
                .putExtra("app_icon_id", app(activity, "com.example.app01").getItemId()).putExtra("file", file.getPath()));
        // Only the middle pixel is compared, so any scaling of the bitmap does not matter.
        idleUntil(() -> centre(shownIcon(activity, "com.example.app01")) == Color.RED);
        assertEquals(Color.RED, centre(shownIcon(activity, "com.example.app01")));

        // an icon of an icon pack (the built-in iOS pack of this app)
        activity.onActivityResult(7452, Activity.RESULT_OK, new Intent()
                .putExtra("app_icon_id", app(activity, "com.example.app02").getItemId())
                .putExtra("app_icon_provider", activity.getPackageName()).putExtra("app_icon_name", "ios_camera"));
        // The provider and name select the ios_camera entry of this app's own package. After 1500
        // ms the shown bitmap is polled until it is set, and the stored source must match.
        idle(1500);
        idleUntil(() -> shownIcon(activity, "com.example.app02") != null);
        assertEquals(IconSource.ofIconPack(activity.getPackageName(), "ios_camera"), app(activity, "com.example.app02").getAppInfo());
        assertNotNull(shownIcon(activity, "com.example.app02"));
    }

    @Test
    public void aRestartedLauncherReadsTheIconBackFromTheDiskCache() {
        installApps(1);
        ActivityController<MainLauncherActivity> first = startLauncher();
        File cached = new File(first.get().getCacheDir(), "com.example.app00/com.example.app00.MainActivity");
        // Setting the cached file's modification time to 1000 ms marks it, and assertTrue also
        // fails if the file is absent.
        assertTrue(cached.setLastModified(1000));
        first.pause().stop().destroy();

        MainLauncherActivity again = startLauncher().get();
        idleUntil(() -> shownIcon(again, "com.example.app00") != null);
        // The new launcher must show exactly the bitmap in the file and leave its time at 1000, so
        // it read the cache and did not write the file again.
        assertTrue(shownIcon(again, "com.example.app00").sameAs(BitmapFactory.decodeFile(cached.getPath())));
        assertEquals(1000, cached.lastModified());
    }

    @Test
    public void aCachedIconIsFoundByPackageAndActivity() {
        installApps(2);
        MainLauncherActivity activity = startLauncher().get();
        AppData shown = app(activity, "com.example.app00");

        // another item of the same app (a new id) gets the cached bitmap at once
        AppData sameApp = new AppData(9999, shown.getPackageName(), shown.getLabel(), shown.getVersionCode(), shown.getActivityName());
        assertSame(shownIcon(activity, "com.example.app00"), activity.appManager.getIconCache().getIcon(sameApp, 0));
    }

    @Test
    public void aChangedPackageLeavesTheShownIconIntactAndCachesItAgain() {
        installApps(1);
        MainLauncherActivity activity = startLauncher().get();
        idleUntil(() -> shownIcon(activity, "com.example.app00") != null);
        File cached = new File(activity.getCacheDir(), "com.example.app00/com.example.app00.MainActivity");
        Bitmap shown = shownIcon(activity, "com.example.app00");

        // After PACKAGE_CHANGED, the bitmap already on screen must not be recycled, and the cache
        // file must exist once the reload settles.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.example.app00")));
        idle(500);
        idleUntil(cached::exists);
        assertFalse(shown.isRecycled());
        assertTrue(cached.exists());
    }
}
