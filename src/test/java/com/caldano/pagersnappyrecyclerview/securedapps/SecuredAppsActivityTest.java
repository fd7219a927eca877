/*
 * Checks that switching an app on in the secured apps list stores it as blocked in
 * IconOrderDatabase. The test registers a fake package with an icon, a label and a launcher
 * activity, then opens SecuredAppsActivity. It waits for the list to be filled, finds the row
 * labelled Mail and clicks its switch.
 */
package com.caldano.pagersnappyrecyclerview.securedapps;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldano.pagersnappyrecyclerview.appmanager.AppBlockState;
import com.caldano.pagersnappyrecyclerview.appmanager.database.IconOrderDatabase;
import com.tenstudio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecuredAppsActivityTest {

    @Test
    public void checkingAnAppBlocksIt() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.MainActivity");
        PackageInfo info = new PackageInfo();
        info.packageName = mail.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = mail.getPackageName();
        // The package, its icon and a labelled launcher activity are all registered, so the app
        // shows in the list under the name Mail.
        pm.installPackage(info);
        pm.setApplicationIcon(mail.getPackageName(), new ColorDrawable(Color.BLUE));
        pm.addActivityIfNotPresent(mail).nonLocalizedLabel = "Mail";
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(mail, filter);

        SecuredAppsActivity activity = Robolectric.buildActivity(SecuredAppsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.securedAppsRecycler);
        // The adapter may not be set right after setup. The loop sleeps 20 ms and drains the main
        // looper up to 50 times, about one second, letting work from other threads post back.
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // A further 100 ms of looper time lets the list create and lay out its rows before they
        // are searched.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.securedItemName);
            // Rows are matched by their visible label; if none matches, row stays null and the
            // click below fails the test.
            if ("Mail".equals(name.getText().toString())) row = list.getChildAt(i);
        }
        row.findViewById(R.id.securedItemSwitch).performClick();

        // A fresh IconOrderDatabase reads the stored state, showing the click was saved and not
        // only shown.
        assertEquals(AppBlockState.BLOCKED, new IconOrderDatabase(activity).getBlockState("com.example.mail"));
    }
}
