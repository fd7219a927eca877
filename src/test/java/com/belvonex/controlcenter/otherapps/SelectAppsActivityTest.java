/*
 * Tests the screen for choosing the apps that appear as shortcuts in the control panel's premium
 * row. Setup installs five launchable packages, saves three of them as already chosen, and records
 * every local broadcast with the premium-apps action. One test toggles rows and checks the saved
 * selection, the four-app limit and the broadcasts. Another goes from the settings switches
 * through the picker to the panel's shortcut buttons. The last checks that the comparator puts the
 * EXCLUDE header first.
 */
package com.belvonex.controlcenter.otherapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvonex.controlcenter.settings.AppPreferences;
import com.belvonex.controlcenter.service.ControlCenterTestSupport;
import com.belvonex.controlcenter.service.SlideOutContentView;
import com.caldano.pagersnappyrecyclerview.ui.settings.SettingsActivity;
import com.caldano.pagersnappyrecyclerview.util.billing.BillingHelper;
import com.tenstudio.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectAppsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the action of each broadcast seen by the receiver that setUp registers; JUnit gives
     * each test a fresh instance, so the list starts empty every time.
     */
    private final List<String> broadcasts = new ArrayList<>();

    /**
     * Installs a package labelled with the given name and a color icon, then registers a
     * launcher-category ACTION_MAIN activity, pkg + ".Main", for an intent limited to that
     * package. This lets a launchable-app lookup for the package resolve.
     */
    private void installLaunchable(String pkg, String label) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.name = label;
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = info;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
    }

    /**
     * Returns the saved selection as package names in stored order, so the assertions check both
     * which apps are saved and in what order.
     */
    private List<String> savedPackages() {
        List<String> pkgs = new ArrayList<>();
        for (AppEntry entry : AppPreferences.getSelectedApps(app)) {
            pkgs.add(entry.getPackageName());
        }
        return pkgs;
    }

    /**
     * Searches only the list's current children for the row whose app-name text equals the label,
     * so the list must already be laid out tall enough for the row to be a child. Callers use 2000
     * px. If no row matches, it throws an AssertionError that names the label.
     */
    private RecyclerView.ViewHolder row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.appName_text);
            if (name != null && name.getText().toString().equals(label)) {
                return list.getChildViewHolder(list.getChildAt(i));
            }
        }
        throw new AssertionError(label + " not shown");
    }

    /**
     * After the tap it runs the main looper, then measures the list and lays it out again at 320 x
     * 2000. Rows that moved between the two sections are then children at their new positions
     * before the next lookup.
     */
    private void toggle(RecyclerView list, String label) {
        row(list, label).itemView.findViewById(R.id.otherApps_actionButton).performClick();
        ShadowLooper.idleMainLooper();
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
    }

    @Before
    public void setUp() {
        // Installs five apps, Alpha to Echo, and saves the first three as selected, which leaves
        // room for exactly one more under the four-app limit.
        for (String name : Arrays.asList("Alpha", "Bravo", "Charlie", "Delta", "Echo")) {
            installLaunchable("com.example." + name.toLowerCase(), name);
        }
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.RED));
        List<AppEntry> chosen = new ArrayList<>();
        for (String name : Arrays.asList("Alpha", "Bravo", "Charlie")) {
            AppEntry entry = new AppEntry(name, "com.example." + name.toLowerCase());
            entry.setSelected(true);
            chosen.add(entry);
        }
        AppPreferences.setSelectedApps(app, chosen);
        // The receiver only matches this action string, so broadcasts counts the saves announced
        // with it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("SlideOutService.BROADCAST_ACTION_PREMIUM_APPS"));
    }

    @Test
    public void picksUpToFourAppsSavesAndBroadcastsThem() {
        SelectAppsActivity activity = Robolectric.buildActivity(SelectAppsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.apps_recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        // With three chosen apps, the INCLUDE header is child 0 and the EXCLUDE header is child 4,
        // so exactly three included rows sit between the two headers.
        assertEquals("INCLUDE", ((TextView) list.getChildAt(0).findViewById(R.id.header_text)).getText().toString());
        assertEquals("EXCLUDE", ((TextView) list.getChildAt(4).findViewById(R.id.header_text)).getText().toString());

        // Delta becomes the fourth pick. It is appended after the three saved packages, one
        // broadcast goes out, and its row moves to adapter position 4: header 0, Alpha 1, Bravo 2,
        // Charlie 3, Delta 4.
        toggle(list, "Delta");
        assertEquals(Arrays.asList("com.example.alpha", "com.example.bravo", "com.example.charlie", "com.example.delta"), savedPackages());
        assertEquals(1, broadcasts.size());
        assertEquals(4, list.getChildAdapterPosition(row(list, "Delta").itemView));

        // A fifth pick is refused with a toast and the saved list stays at four. The check two
        // steps later expects only 2 broadcasts in total, so the refusal sent none.
        toggle(list, "Echo");
        assertEquals("Only 4 apps allowed", ShadowToast.getTextOfLatestToast());
        assertEquals(4, savedPackages().size());

        // Removing Alpha takes it off the front, keeps the other three in order, and sends the
        // second broadcast.
        toggle(list, "Alpha");
        assertEquals(Arrays.asList("com.example.bravo", "com.example.charlie", "com.example.delta"), savedPackages());
        assertEquals(2, broadcasts.size());
    }

    @After
    public void tearDown() {
        // The test purchase is static, so it is cleared after every test to keep premium from
        // carrying into other tests.
        BillingHelper.setTestPurchase(null);
    }

    @Test
    public void thePremiumPanelShortcutsFollowTheSettingsRowsAndThePicks() {
        BillingHelper.setTestPurchase("premium");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ControlCenterTestSupport.grantAndEnable();
        SlideOutContentView panel = ControlCenterTestSupport.openPanel(ControlCenterTestSupport.startService());
        // Before the premium-apps switch is turned on, the first shortcut button is GONE.
        assertEquals(View.GONE, panel.findViewById(R.id.premiumButton1).getVisibility());

        // Turning the switch on makes button 1 VISIBLE. Button 4 stays INVISIBLE, still holding
        // its place, while only three apps are chosen.
        settings.findViewById(R.id.a_settings_cc_premium_apps_switch).performClick();
        ControlCenterTestSupport.idle();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.premiumButton1).getVisibility());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.premiumButton4).getVisibility());

        // The picker is built from the very intent the settings screen started, so any extras that
        // intent carries reach the activity.
        settings.findViewById(R.id.a_settings_cc_select_apps).performClick();
        Intent choose = shadowOf(settings).getNextStartedActivity();
        assertEquals(SelectAppsActivity.class.getName(), choose.getComponent().getClassName());
        SelectAppsActivity activity = Robolectric.buildActivity(SelectAppsActivity.class, choose).setup().get();
        RecyclerView list = activity.findViewById(R.id.apps_recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        // Picking Delta as the fourth app makes button 4 visible, and tapping it starts an
        // activity in Delta's package.
        toggle(list, "Delta");
        ControlCenterTestSupport.idle();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.premiumButton4).getVisibility());
        panel.findViewById(R.id.premiumButton4).performClick();
        assertEquals("com.example.delta", shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void theExcludeHeaderSortsBeforeTheAppsFromEitherSide() {
        // The header has an empty package name and is placed last in the input, so sorting has to
        // move it to the front.
        AppEntry header = new AppEntry("EXCLUDE", "");
        header.setHeader(true);
        List<AppEntry> apps = new ArrayList<>(Arrays.asList(new AppEntry("Alpha", "com.example.alpha"), header));
        Collections.sort(apps, new AppComparator());
        assertSame(header, apps.get(0));
    }
}
