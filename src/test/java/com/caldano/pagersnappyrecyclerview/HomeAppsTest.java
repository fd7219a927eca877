/*
 * Robolectric tests for the launcher's app pages and dock. Apps are installed through the package
 * manager shadow, the launcher activity is started, and the adapters are then searched by package
 * name. The tests cover starting an app by clicking its icon, and keeping the pages and dock in
 * step with package added, removed and changed broadcasts. After each broadcast, idle(500) runs
 * before the adapters are read.
 */
package com.caldano.pagersnappyrecyclerview;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeAppsTest {

    @Test
    public void tappingAnIconStartsThatApp() {
        HomeTestSupport.installApps(5);
        MainLauncherActivity activity = HomeTestSupport.startLauncher().get();
        // The position is looked up by package name, so the test does not depend on the order in
        // which the apps are sorted.
        int position = activity.appAdapter.findPositionByPackage("com.example.app03");

        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so this
        // app must sit on the page being shown.
        RecyclerView.ViewHolder holder = activity.pagingRecycler.findViewHolderForAdapterPosition(position);
        holder.itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.app03", started.getComponent().getPackageName());
        assertEquals("com.example.app03.MainActivity", started.getComponent().getClassName());
    }

    @Test
    public void installingAndRemovingAPackageUpdatesThePages() {
        HomeTestSupport.installApps(3);
        MainLauncherActivity activity = HomeTestSupport.startLauncher().get();

        HomeTestSupport.installApp("com.example.fresh", "Fresh");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
        HomeTestSupport.idle(500);
        assertTrue(activity.appAdapter.findPositionByPackage("com.example.fresh") >= 0);

        // Both calls run before the removal broadcast, so the package is gone from the shadow when
        // the launcher reloads.
        HomeTestSupport.pm().deletePackage("com.example.app01");
        HomeTestSupport.pm().removePackage("com.example.app01");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app01")));
        HomeTestSupport.idle(500);
        // findPositionByPackage returns -1 when no item belongs to the package.
        assertEquals(-1, activity.appAdapter.findPositionByPackage("com.example.app01"));
    }

    @Test
    public void anUpdatedPackageUpdatesItsIconsInTheDockAndOnThePages() {
        HomeTestSupport.installApp("com.example.dialer", "Dialer");
        // The dialer package gets an ACTION_DIAL filter on its main activity and a second launcher
        // activity, Other; the test then expects an entry both on the pages and in the dock.
        HomeTestSupport.pm().addIntentFilterForActivity(new ComponentName("com.example.dialer", "com.example.dialer.MainActivity"), new IntentFilter(Intent.ACTION_DIAL));
        ComponentName other = new ComponentName("com.example.dialer", "com.example.dialer.Other");
        HomeTestSupport.pm().addActivityIfNotPresent(other);
        HomeTestSupport.pm().addIntentFilterForActivity(other, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        MainLauncherActivity activity = HomeTestSupport.startLauncher().get();

        // Raising versionCode in the shadow's package record and then sending
        // ACTION_PACKAGE_CHANGED checks that both adapters rebuild their entry, each of which must
        // now report 7.
        HomeTestSupport.pm().getInternalMutablePackageInfo("com.example.dialer").versionCode = 7;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.example.dialer")));
        HomeTestSupport.idle(500);
        AppData onPage = (AppData) activity.appAdapter.getItems().get(activity.appAdapter.findPositionByPackage("com.example.dialer"));
        AppData inDock = (AppData) activity.footerAdapter.getItems().get(activity.footerAdapter.findPositionByPackage("com.example.dialer"));
        assertEquals(7, onPage.getVersionCode());
        assertEquals(7, inDock.getVersionCode());
    }
}
