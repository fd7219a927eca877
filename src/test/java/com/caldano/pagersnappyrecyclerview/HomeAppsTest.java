package com.caldano.pagersnappyrecyclerview;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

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
        int position = activity.appAdapter.findPositionByPackage("com.example.app03");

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

        HomeTestSupport.pm().deletePackage("com.example.app01");
        HomeTestSupport.pm().removePackage("com.example.app01");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app01")));
        HomeTestSupport.idle(500);
        assertEquals(-1, activity.appAdapter.findPositionByPackage("com.example.app01"));
    }
}
