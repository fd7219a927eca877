/*
 * Exercises the launcher's widget editor: adding, removing, reordering and resizing widgets,
 * cancelling, reacting to package broadcasts, and surviving recreation. Tests seed
 * WidgetDatabaseHelper through saveWidgets or install providers through WidgetTestSupport. Each
 * then starts MainLauncherActivity, opens the editor's RecyclerView, acts on rows found by label,
 * and presses save or cancel. Afterwards it reads the database and the widget container back.
 * settle follows each UI step because the editor loads rows in the background and posts to the
 * main looper. The fixed screen qualifiers keep sizes derived from the display the same in every
 * run.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.caldano.pagersnappyrecyclerview.MainLauncherActivity;
import com.tenstudio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static com.caldano.pagersnappyrecyclerview.widgetmanager.WidgetTestSupport.findByText;
import static com.caldano.pagersnappyrecyclerview.widgetmanager.WidgetTestSupport.installProvider;
import static com.caldano.pagersnappyrecyclerview.widgetmanager.WidgetTestSupport.settle;
import static com.caldano.pagersnappyrecyclerview.widgetmanager.WidgetTestSupport.startLauncher;
import static com.caldano.pagersnappyrecyclerview.widgetmanager.WidgetTestSupport.uninstall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class WidgetEditorTest {

    /**
     * The Robolectric application, the same one WidgetTestSupport installs providers into, so the
     * launcher and the database see what the tests set up.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * settle lets the editor fragment attach and its list load before the RecyclerView is looked
     * up.
     */
    private RecyclerView openEditor(MainLauncherActivity activity) throws Exception {
        activity.findViewById(R.id.btnWidgetEdit).performClick();
        settle();
        return activity.findViewById(R.id.widgetEditRecyclerView);
    }

    /** The list row showing the widget's label. */
    private static View row(RecyclerView list, String label) {
        View text = findByText(list, label);
        // findContainingItemView climbs from the label to the RecyclerView's direct child; null
        // when no row shows the label, as after the package is removed.
        return text == null ? null : list.findContainingItemView(text);
    }

    /** Taps the add/remove button of the widget's row, then saves the editor. */
    private static void toggleAndSave(MainLauncherActivity activity, RecyclerView list, String label) throws Exception {
        // The same button adds a listed widget or removes a saved one, depending on which kind of
        // row it sits in.
        row(list, label).findViewById(R.id.recyclerView_widget_remove).performClick();
        settle();
        activity.findViewById(R.id.widgetEditSave).performClick();
        settle();
    }

    /**
     * Binds ids 1, 2 and so on to the providers in argument order and stores one item per id, so
     * the launcher finds saved widgets it can host when it starts.
     */
    private void saveWidgets(AppWidgetProviderInfo... infos) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        WidgetProviderItem[] items = new WidgetProviderItem[infos.length];
        for (int i = 0; i < infos.length; i++) {
            shadowOf(manager).bindAppWidgetId(i + 1, infos[i].provider);
            items[i] = new WidgetProviderItem(i + 1, 2, 1, context, infos[i]);
        }
        new WidgetDatabaseHelper(context).saveWidgets(Arrays.asList(items));
    }

    @Test
    public void addingAListedWidgetPutsItOnThePageAndKeepsItAfterARestart() throws Exception {
        installProvider("com.example.clock", "Clock");
        MainLauncherActivity activity = startLauncher().get();
        // The host will hand out id 4 next, so the added widget can be told apart from ids that
        // saveWidgets binds.
        shadowOf(activity.getWidgetManager().getWidgetHost()).setAppWidgetIdToAllocate(4);
        RecyclerView list = openEditor(activity);

        toggleAndSave(activity, list, "Clock");

        ViewGroup page = activity.findViewById(R.id.layWidgetContainer);
        // The widget lands at child index 2 of the container, and the same id is the first saved
        // row.
        assertEquals(4, ((AppWidgetHostView) page.getChildAt(2)).getAppWidgetId());
        assertEquals(4, new WidgetDatabaseHelper(context).readSavedWidgets().get(0).getWidgetId());

        activity.finish();
        // A fresh activity loads from the database, so finding id 4 again proves the add was
        // persisted.
        MainLauncherActivity restarted = startLauncher().get();
        ViewGroup restartedPage = restarted.findViewById(R.id.layWidgetContainer);
        assertEquals(4, ((AppWidgetHostView) restartedPage.getChildAt(2)).getAppWidgetId());
    }

    @Test
    public void reorderAndResizeAreSaved() throws Exception {
        saveWidgets(installProvider("com.example.clock", "Clock"), installProvider("com.example.notes", "Notes"));
        MainLauncherActivity activity = startLauncher().get();
        RecyclerView list = openEditor(activity);

        // drag Notes above Clock
        WidgetDragCallback drag = new WidgetDragCallback((WidgetEditorAdapter) list.getAdapter());
        // Calls onMove directly, Notes as source and Clock as target, swapping the two in the
        // adapter as a finished drag would.
        drag.onMove(list, list.getChildViewHolder(row(list, "Notes")), list.getChildViewHolder(row(list, "Clock")));
        settle();
        // open Notes' details and drag its width bar to 3 cells
        row(list, "Notes").performClick();
        // Clicking the row opens its details with the size pickers; the row is looked up again
        // afterwards because rebinding may have replaced it.
        settle();
        WidgetSizePicker width = row(list, "Notes").findViewById(R.id.recyclerview_widget_width_settings);
        SeekBar bar = width.findViewById(R.id.widgetsize_seekbar);
        // Progress counts from minSize, so progress 3 - minSize selects a width of 3; fromUser is
        // true, as for a real drag.
        width.onProgressChanged(bar, 3 - width.minSize, true);
        activity.findViewById(R.id.widgetEditSave).performClick();
        settle();

        List<WidgetItem> saved = new WidgetDatabaseHelper(context).readSavedWidgets();
        // After the swap Notes (id 2) is saved first with the new width 3, and Clock (id 1)
        // second.
        assertEquals(2, saved.get(0).getWidgetId());
        assertEquals(3, saved.get(0).getColumn());
        assertEquals(1, saved.get(1).getWidgetId());
    }

    @Test
    public void removingAWidgetIsSaved() throws Exception {
        saveWidgets(installProvider("com.example.clock", "Clock"));
        MainLauncherActivity activity = startLauncher().get();
        RecyclerView list = openEditor(activity);

        toggleAndSave(activity, list, "Clock");

        assertTrue(new WidgetDatabaseHelper(context).readSavedWidgets().isEmpty());
        // With the only widget removed, nothing is saved and the container keeps just its three
        // other children.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.layWidgetContainer)).getChildCount());
    }

    @Test
    public void cancelKeepsThePageAsItWas() throws Exception {
        installProvider("com.example.clock", "Clock");
        MainLauncherActivity activity = startLauncher().get();
        RecyclerView list = openEditor(activity);

        row(list, "Clock").findViewById(R.id.recyclerView_widget_remove).performClick();
        settle();
        activity.findViewById(R.id.widgetEditCancel).performClick();
        settle();

        // Cancel closes the editor fragment and saves nothing, even though a row was toggled.
        assertNull(activity.getWidgetFragment());
        assertTrue(new WidgetDatabaseHelper(context).readSavedWidgets().isEmpty());
    }

    @Test
    public void packagesAddedOrRemovedWhileOpenUpdateTheList() throws Exception {
        MainLauncherActivity activity = startLauncher().get();
        RecyclerView list = openEditor(activity);

        installProvider("com.example.weather", "Weather");
        // Installing a package in Robolectric sends no broadcast, so the test sends
        // ACTION_PACKAGE_ADDED itself for the editor's receiver.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));
        settle();
        assertNotNull(row(list, "Weather"));

        uninstall("com.example.weather");
        // uninstall already settles after its broadcast, so the row is expected to be gone right
        // away.
        assertNull(row(list, "Weather"));
    }

    @Test
    public void editorOpensAfterBothInterstitialsAnswerNoFill() throws Exception {
        MainLauncherActivity activity = startLauncher().get();
        openEditor(activity);

        assertNotNull(activity.getWidgetFragment());
        // The ad holder is private, so it is read by reflection.
        Object ads = ReflectionHelpers.getField(activity.getWidgetManager(), "interstitialAd");
        // Facebook answered no fill, so the AdMob interstitial was asked (and answered no fill too)
        assertNotNull(ReflectionHelpers.getField(ads, "adMobAd"));
        // No other activity was started, so the editor opened within the launcher.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aReleasedRowDropsItsDragLiftAndTheEndAddIsReportedAtTheLastRow() throws Exception {
        saveWidgets(installProvider("com.example.clock", "Clock"));
        MainLauncherActivity activity = startLauncher().get();
        RecyclerView list = openEditor(activity);
        WidgetEditorAdapter adapter = (WidgetEditorAdapter) list.getAdapter();

        // the row is lifted and moved while dragged, then released
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, "Clock"));
        // Kept so the test can check that clearView restores the row's resting elevation.
        float elevation = holder.itemView.getElevation();
        WidgetDragCallback drag = new WidgetDragCallback(adapter);
        // Draws the row in drag state with a 40 px vertical offset, which lifts and moves it.
        drag.onChildDraw(new Canvas(), list, holder, 0, 40, ItemTouchHelper.ACTION_STATE_DRAG, true);
        // Releasing must undo both the lift and the offset.
        drag.clearView(list, holder);
        assertEquals(0f, holder.itemView.getTranslationY(), 0f);
        assertEquals(elevation, holder.itemView.getElevation(), 0f);

        // the loader appends each listed widget at the end
        final int[] inserted = {-1};
        // Records where the adapter reports an insert, so the test can check where the loader's
        // runnable puts a row.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
            }
        });
        // Runs the runnable synchronously on the test thread; it adds one item for the Notes
        // provider.
        new WidgetAddRunnable(null, adapter, new WidgetProviderItem(-1, 0, 0, context, installProvider("com.example.notes", "Notes"))).run();
        // The insert must be reported at the new last index, for example 1 when the list grew from
        // one row to two.
        assertEquals(adapter.getItemCount() - 1, inserted[0]);
    }

    @Test
    public void editorKeepsItsListWhenTheLauncherIsRecreated() throws Exception {
        saveWidgets(installProvider("com.example.clock", "Clock"));
        ActivityController<MainLauncherActivity> controller = startLauncher();
        openEditor(controller.get());
        // recreate destroys and rebuilds the activity from saved state; the list is then taken
        // from the new instance, so the editor must come back with its saved row.
        controller.recreate();
        settle();
        MainLauncherActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.widgetEditRecyclerView);

        toggleAndSave(activity, list, "Clock");
        assertTrue(new WidgetDatabaseHelper(context).readSavedWidgets().isEmpty());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-ldpi")
    public void aListedWidgetAsWideAsThePageIsAddedFullWidthOnALowDensityScreen() throws Exception {
        // 188 px is 250 dp on this 0.75 density screen: the page's four columns; 110 px is 146 dp: two rows
        installProvider("com.example.calendar", "Calendar").minWidth = 188;
        // The method's ldpi qualifiers replace the class's xxhdpi, so the provider's pixel
        // minimums convert to more dp than on the default screen.
        MainLauncherActivity activity = startLauncher().get();
        shadowOf(activity.getWidgetManager().getWidgetHost()).setAppWidgetIdToAllocate(4);
        RecyclerView list = openEditor(activity);

        toggleAndSave(activity, list, "Calendar");
        WidgetItem saved = new WidgetDatabaseHelper(context).readSavedWidgets().get(0);
        // The saved width and height follow from that conversion: the full page width and two
        // rows.
        assertEquals(4, saved.getColumn());
        assertEquals(2, saved.getRow());
    }
}
