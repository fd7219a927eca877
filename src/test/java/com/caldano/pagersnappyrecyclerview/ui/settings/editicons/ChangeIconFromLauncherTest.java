/*
 * End-to-end Robolectric test of changing an icon from the launcher. Two launchable apps are
 * registered, the launcher is waited on until loading ends, and long-pressing one icon enters edit
 * mode. Tapping the other icon opens its bubble, and the bubble opens the picker for a result. The
 * picker is driven with the launcher's own intent, its result is passed back to the launcher, and
 * the icon database is then checked for the stored provider and drawable name.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldano.pagersnappyrecyclerview.MainLauncherActivity;
import com.caldano.pagersnappyrecyclerview.appmanager.database.IconOrderDatabase;
import com.tenstudio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4 job 6 from the launcher: edit mode, tap the icon, the bubble, pick an icon, the launcher stores it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ChangeIconFromLauncherTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs twenty rounds, each sleeping 5 ms of real time and then advancing the fake main looper
     * by 100 ms, so work on other threads can progress between rounds.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given text, or null if none matches.
     */
    private static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The launcher finds the app only if an activity exists with a MAIN action and LAUNCHER
     * category filter, so the label is set on both the application and that activity.
     */
    private void installApp(String packageName, String label) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
        pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void aPickedIconIsStoredForTheApp() {
        installApp("com.example.mail", "Mail");
        installApp("com.example.notes", "Notes");
        MainLauncherActivity launcher = Robolectric.buildActivity(MainLauncherActivity.class).setup().get();
        // Settles up to twenty times until the loading container is GONE; the loop also ends
        // quietly on the limit, and later lookups would then fail.
        for (int i = 0; i < 20 && launcher.findViewById(R.id.mainloadingContainer).getVisibility() != View.GONE; i++) {
            settle();
        }
        RecyclerView pages = launcher.findViewById(R.id.recyclerView);
        // a long press (on another icon) enters edit mode
        pages.findContainingItemView(findByText(pages, "Notes")).performLongClick();
        settle();
        View mail = pages.findContainingItemView(findByText(pages, "Mail"));
        mail.performClick();
        settle();
        // the bubble's copy of the icon lies over the tapped icon
        int[] tapped = new int[2];
        int[] copy = new int[2];
        mail.findViewById(R.id.recyclerview_item_icon).getLocationInWindow(tapped);
        // The bubble's copy of the icon is looked up from the decor view rather than from the
        // activity content.
        launcher.getWindow().getDecorView().findViewById(R.id.v_bubble_root).findViewById(R.id.recyclerview_item_icon).getLocationInWindow(copy);
        assertArrayEquals(tapped, copy);
        launcher.getWindow().getDecorView().findViewById(R.id.v_bubble_text).performClick();

        ShadowActivity.IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();
        // The launcher must ask for the picker's result with request code 7452.
        assertEquals(7452, request.requestCode);
        // The picker is built from the exact intent the launcher sent, so the app id and package
        // it reads are the launcher's.
        ChangeIconActivity picker = Robolectric.buildActivity(ChangeIconActivity.class, request.intent).setup().get();
        settle();
        View iosPack = findByText(picker.findViewById(R.id.f_icon_packs_pick_recycler), "iOS Icon Pack");
        ((RecyclerView) picker.findViewById(R.id.f_icon_packs_pick_recycler)).findContainingItemView(iosPack).performClick();
        settle();
        ViewGroup container = picker.findViewById(R.id.a_change_icon_container);
        ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();

        // Hands the picker's result to the launcher as if the picker had just finished.
        shadowOf(launcher).receiveResult(request.intent, Activity.RESULT_OK, result);
        settle();

        // Reads back the id the launcher sent; -1 means the extra was missing.
        long appId = request.intent.getLongExtra("app_icon_id", -1);
        try (Cursor icon = new IconOrderDatabase(context).getReadableDatabase().rawQuery(
                "SELECT icon_provider_name, icon_provider_res_name FROM IconsTable WHERE icon_app_ID=?", new String[]{String.valueOf(appId)})) {
            assertTrue(icon.moveToFirst());
            // A bundled icon is stored under the launcher's own package, com.tenstudio.launcher,
            // as provider, together with the same name the picker returned.
            assertEquals("com.tenstudio.launcher", icon.getString(0));
            assertEquals(result.getStringExtra("app_icon_name"), icon.getString(1));
        }
    }
}
