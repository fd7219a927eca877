/*
 * Robolectric tests for the icon-picking screen. The package manager is faked: it holds a mail app
 * with a red icon, plus an icon pack that is found through the themes intent. Each test starts the
 * screen with the extras the bubble sends, clicks rows in the pack list and icons in the top grid,
 * and then checks the result intent or the fragment stack. IconPackResources supplies a small
 * appfilter in code, so pack parsing runs without a real pack package.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldano.pagersnappyrecyclerview.appmanager.AppIconResources;
import com.tenstudio.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeIconActivityTest {

    /**
     * PACK is used as the installed package name, as the key for its fake resources and as the
     * expected provider, so all three must stay equal.
     */
    private static final String PACK = "com.example.iconpack";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void installAppAndIconPack() {
        install("com.example.mail");
        shadowOf(context.getPackageManager()).setApplicationIcon("com.example.mail", new ColorDrawable(Color.RED));
        install(PACK);
        ResolveInfo pack = new ResolveInfo();
        pack.activityInfo = new ActivityInfo();
        pack.activityInfo.packageName = PACK;
        pack.activityInfo.name = PACK + ".Pack";
        pack.activityInfo.nonLocalizedLabel = "Round Pack";
        pack.activityInfo.applicationInfo = new ApplicationInfo();
        // The pack is listed only because its ResolveInfo answers the "org.adw.launcher.THEMES"
        // action, and nonLocalizedLabel becomes its row text "Round Pack".
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("org.adw.launcher.THEMES"), pack);
    }

    /**
     * Installs a bare package whose ApplicationInfo carries the same package name, so lookups by
     * name find it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Starts the screen with the intent IconEditBubble builds for the mail app's icon (database id 42). */
    private ChangeIconActivity start() {
        Intent intent = new Intent(context, ChangeIconActivity.class)
                .putExtra("app_icon_id", 42L)
                .putExtra("app_icon_pkg", "com.example.mail")
                .putExtra("app_icon_aa", "com.example.mail.MainActivity");
        // setup() drives the activity through create, start, resume and becoming visible, so the
        // pack list is laid out before settle() runs pending work.
        ChangeIconActivity activity = Robolectric.buildActivity(ChangeIconActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Advances the fake main looper in ten steps of 50 ms, 500 ms in all, so work posted by
     * earlier steps also gets run.
     */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Only rows already attached as children of the pack list are searched. The click is followed
     * by settle() so its fragment change is applied, and an AssertionError is thrown when no row
     * has the label.
     */
    private static void clickRow(Activity activity, String label) {
        RecyclerView packs = activity.findViewById(R.id.f_icon_packs_pick_recycler);
        for (int i = 0; i < packs.getChildCount(); i++) {
            View row = packs.getChildAt(i);
            if (label.contentEquals(((TextView) row.findViewById(R.id.item_name)).getText())) {
                row.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The icon grid on top (the fragment added last). */
    private static RecyclerView topGrid(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.a_change_icon_container);
        // The last child of the container is the view of the last added fragment; if its root is
        // not itself a RecyclerView, the grid is looked up as R.id.list inside it.
        View top = container.getChildAt(container.getChildCount() - 1);
        return top instanceof RecyclerView ? (RecyclerView) top : (RecyclerView) top.findViewById(R.id.list);
    }

    @Test
    public void listsResetTheInstalledPackAndTheIosPack() {
        RecyclerView packs = start().findViewById(R.id.f_icon_packs_pick_recycler);
        // Three rows are expected, in this order: reset, the one installed pack, and the bundled
        // iOS pack.
        assertEquals(3, packs.getChildCount());
        assertEquals("Reset icon to default", ((TextView) packs.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        assertEquals("Round Pack", ((TextView) packs.getChildAt(1).findViewById(R.id.item_name)).getText().toString());
        assertEquals("iOS Icon Pack", ((TextView) packs.getChildAt(2).findViewById(R.id.item_name)).getText().toString());
    }

    @Test
    public void aBundledIosIconIsTheResult() {
        ChangeIconActivity activity = start();
        clickRow(activity, "iOS Icon Pack");
        RecyclerView grid = topGrid(activity);
        grid.getChildAt(0).performClick();

        // The expected icon is the first value in getIconMap's iteration order, which assumes the
        // grid shows icons in that same order.
        int firstIcon = new ArrayList<>(AppIconResources.getIconMap(context).values()).get(0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("com.tenstudio.launcher", result.getStringExtra("app_icon_provider"));
        assertEquals(context.getResources().getResourceEntryName(firstIcon), result.getStringExtra("app_icon_name"));
        // 42 is the id put into the intent by start(); the default of -1 would show that the extra
        // was dropped.
        assertEquals(42L, result.getLongExtra("app_icon_id", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetAsksForTheDefaultIcon() {
        ChangeIconActivity activity = start();
        clickRow(activity, "Reset icon to default");

        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("icon_reset", false));
        assertEquals(42L, result.getLongExtra("app_icon_id", -1));
    }

    @Test
    public void aPackIconFromItsAppfilterIsTheResult() throws Exception {
        // The resources are registered before start() so the screen receives them when it loads
        // PACK's appfilter.
        ShadowPackageManager.resources.put(PACK, new IconPackResources(context.getResources()));
        ChangeIconActivity activity = start();
        clickRow(activity, "Round Pack");
        RecyclerView grid = topGrid(activity);
        // the appfilter names two drawables; the pack only has one of them
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(PACK, result.getStringExtra("app_icon_provider"));
        // The result carries the drawable's name from the appfilter, not its numeric resource id.
        assertEquals("mail_round", result.getStringExtra("app_icon_name"));
    }

    @Test
    public void recreatedScreenRestoresThePackPreviewOnce() {
        ShadowPackageManager.resources.put(PACK, new IconPackResources(context.getResources()));
        // This intent carries only the package, with no icon id or activity extras.
        ActivityController<ChangeIconActivity> controller = Robolectric.buildActivity(ChangeIconActivity.class,
                new Intent(context, ChangeIconActivity.class).putExtra("app_icon_pkg", "com.example.mail")).setup();
        settle();
        clickRow(controller.get(), "Round Pack");
        controller.recreate();
        settle();
        // After recreate the container should hold the pack list plus a single restored preview; a
        // third child would mean the preview was added again.
        assertEquals(2, ((ViewGroup) controller.get().findViewById(R.id.a_change_icon_container)).getChildCount());
        assertEquals(1, topGrid(controller.get()).getChildCount());
    }

    /** An icon pack's resources: an appfilter.xml naming two drawables, of which the pack has "mail_round". */
    @SuppressWarnings("deprecation")
    static class IconPackResources extends Resources {
        /**
         * Two appfilter items: mail_round for the mail app and maps_round for another app; only
         * mail_round resolves in getIdentifier.
         */
        private static final String APPFILTER = "<resources>"
                + "<item component=\"ComponentInfo{com.example.mail/com.example.mail.MainActivity}\" drawable=\"mail_round\"/>"
                + "<item component=\"ComponentInfo{com.example.maps/com.example.maps.Main}\" drawable=\"maps_round\"/>"
                + "</resources>";

        IconPackResources(Resources base) {
            // Borrows the app's assets, display metrics and configuration, so lookups that are not
            // overridden behave like the app's own resources.
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        @Override
        public int getIdentifier(String name, String type, String packageName) {
            if ("xml".equals(type) && "appfilter".equals(name)) {
                // Any nonzero id tells the caller the appfilter exists; getXml ignores the id it
                // is given.
                return 1;
            }
            // mail_round maps to the app's own ic_launcher so that loading the drawable succeeds;
            // every other name returns 0, meaning not found.
            return "drawable".equals(type) && "mail_round".equals(name) ? R.drawable.ic_launcher : 0;
        }

        @Override
        public XmlResourceParser getXml(int id) {
            try {
                // A fresh parser is built on each call, so each read starts at the top of
                // APPFILTER.
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(new StringReader(APPFILTER));
                // The proxy makes close a no-op that returns null and forwards every other call to
                // the plain parser, matching the method by name and parameter types.
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{XmlResourceParser.class},
                        (proxy, method, args) -> "close".equals(method.getName()) ? null
                                : XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
            } catch (Exception e) {
                // Checked parser and reflection errors are rethrown unchecked because getXml
                // declares none.
                throw new IllegalStateException(e);
            }
        }
    }
}
