/*
 * Drives the launcher's edit mode on a fixed 411x891 dp screen through simulated touches and drag
 * events handed straight to the views' drag listeners. A long press enters edit mode, and a tap on
 * a cell, Back or a right fling leaves it. Drags reorder icons within a page, move one into the
 * dock and carry one onto a page added at the right edge, and a restart must reload that order.
 * Other tests cover the uninstall request from an icon's X, the adapter notifications when an
 * added page is removed again, and the grid's back-offset arithmetic.
 */
package com.caldano.pagersnappyrecyclerview;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;

import com.caldano.pagersnappyrecyclerview.recycler.RecyclerGridParams;
import com.tenstudio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.caldano.pagersnappyrecyclerview.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4 jobs 1, 2 and 5: edit mode, dragging icons, uninstalling from edit mode */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeEditTest {

    /** A long press starts edit mode (and a drag, which ends where it started) */
    static void enterEditMode(MainLauncherActivity activity, String packageName) {
        // The long press also starts a drag, so DRAG_ENDED is handed to both the pages and the
        // dock, as the system ends a drag on every listening view. With no move in between, the
        // icon stays where it was. The 300 ms wait lets queued work on the main looper run before
        // the caller checks state.
        longPress(iconOf(activity, packageName));
        drag(activity.pagingRecycler, DragEvent.ACTION_DRAG_ENDED, 0, 0);
        drag(activity.footerRecycler, DragEvent.ACTION_DRAG_ENDED, 0, 0);
        idle(300);
    }

    @Test
    public void longPressEntersEditModeAndTapBackOrTheWidgetPageLeaveIt() {
        installApps(5);
        MainLauncherActivity activity = startLauncher().get();

        enterEditMode(activity, "com.example.app01");
        assertTrue(activity.layoutEditController.isEditMode());
        // Ending the drag at once keeps app00 to app04 at positions 0 to 4, so app01 is still at
        // 1.
        assertEquals(1, activity.appAdapter.findPositionByPackage("com.example.app01"));
        View icon = iconOf(activity, "com.example.app02");
        // In edit mode, other icons show their uninstall X and are turned away from 0 degrees,
        // which is checked with a 0.001 tolerance.
        assertEquals(View.VISIBLE, icon.findViewById(R.id.recyclerview_item_uninstall).getVisibility());
        assertNotEquals(0f, icon.findViewById(R.id.recyclerview_item_icon).getRotation(), 0.001f);

        // Position 10 comes after the five apps at 0 to 4. A tap there must end edit mode and hide
        // the X again.
        tap(activity.pagingRecycler.findViewHolderForAdapterPosition(10).itemView);
        assertFalse(activity.layoutEditController.isEditMode());
        assertEquals(View.GONE, icon.findViewById(R.id.recyclerview_item_uninstall).getVisibility());

        enterEditMode(activity, "com.example.app01");
        activity.onBackPressed();
        assertFalse(activity.layoutEditController.isEditMode());

        enterEditMode(activity, "com.example.app01");
        // A right fling of horizontalScroll, given 500 ms to scroll, must also leave edit mode.
        activity.horizontalScroll.onFlingRight();
        idle(500);
        assertFalse(activity.layoutEditController.isEditMode());
    }

    @Test
    public void draggedIconsKeepTheirNewPlacesAfterARestart() {
        installApps(5);
        ActivityController<MainLauncherActivity> controller = startLauncher();
        MainLauncherActivity activity = controller.get();
        View grid = activity.pagingRecycler;

        // within the page: app00 held on the right side of app02 takes its place after it
        longPress(iconOf(activity, "com.example.app00"));
        View target = iconOf(activity, "com.example.app02");
        // y is the target's vertical centre, and x at 80% of its width is right of centre. That
        // reorders the icons, whereas a hold on the exact centre makes a folder, as the folder
        // tests show. The 700 ms hold lets the move settle before the drop.
        float y = target.getTop() + target.getHeight() / 2f;
        dragOver(grid, target.getLeft() + target.getWidth() * 0.8f, y, 700);
        drop(grid, target.getLeft() + target.getWidth() * 0.8f, y, activity.footerRecycler);
        // Trace: 00,01,02,03,04 without app00 is 01,02,03,04, and inserting after app02 gives
        // 01,02,00,03,04. So app00 is at 2 and app01 at 0.
        assertEquals(2, activity.appAdapter.findPositionByPackage("com.example.app00"));
        assertEquals(0, activity.appAdapter.findPositionByPackage("com.example.app01"));

        // into the dock
        longPress(iconOf(activity, "com.example.app04"));
        View dock = activity.footerRecycler;
        // x = 20 at mid height is the dock's left end, so app04 becomes the dock's first item and
        // leaves the pages, which now read 01,02,00,03.
        dragOver(dock, 20, dock.getHeight() / 2f, 100);
        drop(dock, 20, dock.getHeight() / 2f, grid);
        assertEquals(0, activity.footerAdapter.findPositionByPackage("com.example.app04"));
        assertEquals(-1, activity.appAdapter.findPositionByPackage("com.example.app04"));

        // across pages: holding at the right edge adds a page and scrolls to it
        longPress(iconOf(activity, "com.example.app01"));
        // Holding 600 ms two pixels from the grid's right edge adds a second page and scrolls to
        // it. Moving back to the middle and waiting 1000 ms lets the scroll finish without
        // touching the edge again.
        dragOver(grid, grid.getWidth() - 2, grid.getHeight() / 2f, 600);
        drag(grid, DragEvent.ACTION_DRAG_LOCATION, grid.getWidth() / 2f, grid.getHeight() / 2f);
        idle(1000);
        assertEquals(2, activity.pagingRecycler.getPageCount());
        assertEquals(1, activity.pagingRecycler.getCurrentPage());
        // A 4x6 page holds 24 cells, so position 24 is the first cell of page 1. Dropping 10 px
        // inside its top-left corner puts app01 there and leaves 02,00,03 on page 0.
        View firstCell = activity.pagingRecycler.findViewHolderForAdapterPosition(24).itemView;
        dragOver(grid, firstCell.getLeft() + 10, firstCell.getTop() + 10, 100);
        drop(grid, firstCell.getLeft() + 10, firstCell.getTop() + 10, activity.footerRecycler);
        assertEquals(24, activity.appAdapter.findPositionByPackage("com.example.app01"));

        // the launcher starts again with the saved order
        controller.pause().stop().destroy();
        MainLauncherActivity again = startLauncher().get();
        assertEquals(0, again.appAdapter.findPositionByPackage("com.example.app02"));
        assertEquals(1, again.appAdapter.findPositionByPackage("com.example.app00"));
        assertEquals(24, again.appAdapter.findPositionByPackage("com.example.app01"));
        assertEquals(0, again.footerAdapter.findPositionByPackage("com.example.app04"));
    }

    @Test
    public void theXRequestsUninstallAndTheIconGoesWhenThePackageIsRemoved() {
        installApps(3);
        MainLauncherActivity activity = startLauncher().get();
        enterEditMode(activity, "com.example.app00");

        // Tapping app02's X must start ACTION_DELETE for package:com.example.app02. The icon
        // itself stays until the package is really removed.
        tap(iconOf(activity, "com.example.app02").findViewById(R.id.recyclerview_item_uninstall));
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, request.getAction());
        assertEquals(Uri.parse("package:com.example.app02"), request.getData());

        // The package is removed from Robolectric's package manager by hand and PACKAGE_REMOVED is
        // broadcast, as the system would do after an uninstall. The 500 ms wait lets the launcher
        // drop the icon.
        pm().deletePackage("com.example.app02");
        pm().removePackage("com.example.app02");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app02")));
        idle(500);
        assertEquals(-1, activity.appAdapter.findPositionByPackage("com.example.app02"));
    }

    @Test
    public void aPageAddedAtTheRightEdgeAndRemovedAgainIsAnnouncedAsThatPage() {
        installApps(5);
        MainLauncherActivity activity = startLauncher().get();
        View grid = activity.pagingRecycler;
        List<String> changes = new ArrayList<>();
        // Only insertions and removals are recorded, as "+start,count" and "-start,count". The
        // final list must equal the expected one exactly.
        activity.appAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { changes.add("+" + start + "," + count); }
            @Override public void onItemRangeRemoved(int start, int count) { changes.add("-" + start + "," + count); }
        });

        longPress(iconOf(activity, "com.example.app01"));
        dragOver(grid, grid.getWidth() - 2, grid.getHeight() / 2f, 600);
        drag(grid, DragEvent.ACTION_DRAG_LOCATION, grid.getWidth() / 2f, grid.getHeight() / 2f);
        idle(1000);
        assertEquals(2, activity.pagingRecycler.getPageCount());
        // Holding two pixels from the left edge scrolls back to page 0. Leaving the added page
        // empty must then remove it.
        drag(grid, DragEvent.ACTION_DRAG_LOCATION, 2, grid.getHeight() / 2f);
        idle(600);
        drag(grid, DragEvent.ACTION_DRAG_LOCATION, grid.getWidth() / 2f, grid.getHeight() / 2f);
        idle(1000);
        assertEquals(1, activity.pagingRecycler.getPageCount());
        // Page 1 spans positions 24 to 47, so adding it inserts 24 items at 24 and removing it
        // removes the same range. Any other insertion or removal would break the equality.
        assertEquals(Arrays.asList("+24,24", "-24,24"), changes);
    }

    @Test
    public void anOffsetBackFromAPagesFirstColumnLandsInThePreviousPagesLastColumn() {
        // The grid's sizes come from the app_main_params resource, so the arithmetic is checked
        // without an activity.
        RecyclerGridParams grid = RecyclerGridParams.fromResource(RuntimeEnvironment.getApplication(), R.array.app_main_params);
        // 4 columns, 6 rows: one column back from page 1's first cell is page 0's first row, last column
        assertEquals(3, grid.offsetPosition(24, -1));
        // 26 is page 1, row 0, column 2. One back is column 1 of the same row, position 25, so
        // only a first-column cell crosses to the previous page.
        assertEquals(25, grid.offsetPosition(26, -1));
    }
}
