/*
 * Builds and takes apart folders through simulated drags. Holding an icon on another icon's centre
 * opens a folder, and dropping it inside stores both apps there. createFolder is the shared setup;
 * the tests then open, rename and close a folder, drag an icon out so the folder dissolves, and
 * remove a package whose entries fill two folders. Results are read from the adapters and from a
 * fresh IconOrderDatabase, so they must be saved, not only shown.
 */
package com.caldano.pagersnappyrecyclerview;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.caldano.pagersnappyrecyclerview.appmanager.database.IconOrderDatabase;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.FolderData;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.IconData;
import com.tenstudio.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

import static com.caldano.pagersnappyrecyclerview.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 4 jobs 3 and 4: folders */
@RunWith(RobolectricTestRunner.class)
public class HomeFolderTest {

    /* The open folder's RealtimeBlurView invalidates until its onDraw runs, which Robolectric's window never calls;
       an unpaused Choreographer advances the clock on every vsync, so idle() would never end. Paused, a frame comes
       each time the clock passes a vsync, as on a device. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Drops app00 on app01's centre, then drops it in the folder that opens; returns the folder */
    static FolderData createFolder(MainLauncherActivity activity) {
        View grid = activity.pagingRecycler;
        View folderGrid = activity.findViewById(R.id.folderRecyclerView);
        longPress(iconOf(activity, "com.example.app00"));
        View target = iconOf(activity, "com.example.app01");
        // The drag is held 700 ms on app01's exact centre, and that centre hold is what must open
        // the folder.
        dragOver(grid, target.getLeft() + target.getWidth() / 2f, target.getTop() + target.getHeight() / 2f, 700);
        assertTrue(activity.dragController.isFolderOpen());
        // The 500 ms wait lets the folder open before the positions of its grid's cells are read.
        idle(500);
        View secondCell = ((android.support.v7.widget.RecyclerView) folderGrid).findViewHolderForAdapterPosition(1).itemView;
        float x = secondCell.getLeft() + secondCell.getWidth() / 2f, y = secondCell.getTop() + secondCell.getHeight() / 2f;
        dragOver(folderGrid, x, y, 100);
        // The drag is also ended on the pages and the dock, so every view that saw it start sees
        // it end.
        drop(folderGrid, x, y, grid, activity.footerRecycler);
        // Tapping the dim background closes the folder. After the wait, Back leaves edit mode, so
        // the caller gets the launcher in its normal state.
        tap(activity.findViewById(R.id.folderBackgroundDim));
        idle(500);
        activity.onBackPressed(); // leaves edit mode
        // With app00 taken from position 0, the folder stands at position 0 on the first page, so
        // the item there must use the folder layout.
        IconData item = activity.appAdapter.getItems().get(0);
        assertEquals(R.layout.recyclerview_folder, item.getLayoutRes());
        return (FolderData) item;
    }

    @Test
    public void droppingAnIconOnAnotherIconsCentreMakesAFolder() {
        installApps(4);
        MainLauncherActivity activity = startLauncher().get();

        FolderData folder = createFolder(activity);

        assertFalse(activity.dragController.isFolderOpen());
        assertEquals(-1, activity.appAdapter.findPositionByPackage("com.example.app00"));
        assertEquals(-1, activity.appAdapter.findPositionByPackage("com.example.app01"));
        // A new IconOrderDatabase reads what was stored, and the folder's record must count two
        // children.
        assertEquals(2, new IconOrderDatabase(activity).getFolderData(folder.getItemId()).getChildCount());
    }

    @Test
    public void aFolderOpensIsRenamedAndDissolvesWhenAnIconIsDraggedOut() {
        installApps(4);
        MainLauncherActivity activity = startLauncher().get();
        FolderData folder = createFolder(activity);
        View folderGrid = activity.findViewById(R.id.folderRecyclerView);

        // open, rename, close with Back
        tap(activity.pagingRecycler.findViewHolderForAdapterPosition(0).itemView);
        idle(500);
        assertTrue(activity.dragController.isFolderOpen());
        EditText title = activity.findViewById(R.id.folderTitle);
        // The title is committed through IME_ACTION_DONE, as the keyboard's Done key would, before
        // Back closes the folder.
        title.setText("Games");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        activity.onBackPressed();
        idle(500);
        assertFalse(activity.dragController.isFolderOpen());
        assertEquals("Games", new IconOrderDatabase(activity).getFolderData(folder.getItemId()).getTitle());

        // open again and drag an icon out: the folder closes and, left with one app, dissolves
        tap(activity.pagingRecycler.findViewHolderForAdapterPosition(0).itemView);
        idle(500);
        // Cell 1 holds the second child. After the long press, STARTED, ENTERED and EXITED on the
        // folder grid move the drag out of it, and 1200 ms lets the folder close and dissolve.
        longPress(((android.support.v7.widget.RecyclerView) folderGrid).findViewHolderForAdapterPosition(1).itemView);
        drag(folderGrid, DragEvent.ACTION_DRAG_STARTED, 0, 0);
        drag(folderGrid, DragEvent.ACTION_DRAG_ENTERED, 0, 0);
        drag(folderGrid, DragEvent.ACTION_DRAG_EXITED, 0, 0);
        idle(1200);
        assertFalse(activity.dragController.isFolderOpen());
        // The remaining app01 replaces the one-app folder at position 0.
        assertEquals(0, activity.appAdapter.findPositionByPackage("com.example.app01"));

        // The held icon is then dropped on the centre of page cell 8, and the drag is ended on the
        // folder grid and the dock as well.
        View cell = activity.pagingRecycler.findViewHolderForAdapterPosition(8).itemView;
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        dragOver(activity.pagingRecycler, x, y, 100);
        drop(activity.pagingRecycler, x, y, folderGrid, activity.footerRecycler);
        assertTrue(activity.appAdapter.findPositionByPackage("com.example.app00") > 0);
        // The folder's container id now loads no items.
        assertEquals(0, new IconOrderDatabase(activity).loadContainersContent(folder.getItemId(), 0).size());
    }

    @Test
    public void removingAPackageThatEmptiesTwoFoldersOfAPageKeepsTheOtherIcons() {
        // One package gets four launcher entries: MainActivity from installApp, plus B, C and D,
        // each with its own MAIN/LAUNCHER filter.
        installApp("com.example.multi", "Multi");
        for (String name : new String[]{"B", "C", "D"}) {
            ComponentName component = new ComponentName("com.example.multi", "com.example.multi." + name);
            pm().addActivityIfNotPresent(component);
            pm().addIntentFilterForActivity(component, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        }
        installApp("com.example.zz", "Zz");
        ActivityController<MainLauncherActivity> first = startLauncher();
        IconOrderDatabase db = new IconOrderDatabase(first.get());
        // The first launcher's stored content for container -1L, page 0, is filtered down to the
        // four multi entries.
        SparseArray<IconData> main = db.loadContainersContent(-1L, 0);
        List<IconData> multi = new ArrayList<>();
        for (int i = 0; i < main.size(); i++)
            if (main.valueAt(i).matchesName("com.example.multi"))
                multi.add(main.valueAt(i));
        // Two folders are stored. Each is created on one entry's id and filled with two entries:
        // first the first pair, then the second.
        db.saveContainersContent(db.createContainer(multi.get(0).getItemId()), multi.subList(0, 2), null);
        db.saveContainersContent(db.createContainer(multi.get(2).getItemId()), multi.subList(2, 4), null);
        // The main container is reloaded and saved back from its values, taken in key order.
        main = db.loadContainersContent(-1L, 0);
        List<IconData> packed = new ArrayList<>();
        for (int i = 0; i < main.size(); i++)
            packed.add(main.valueAt(i));
        db.saveContainersContent(-1L, packed, null);
        // The first activity is destroyed, so the next one loads this state from the database.
        first.pause().stop().destroy();

        MainLauncherActivity activity = startLauncher().get();
        // Removing com.example.multi empties both folders of the page at once, and zz must still
        // be on the pages afterwards.
        pm().deletePackage("com.example.multi");
        pm().removePackage("com.example.multi");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.multi")));
        idle(500);
        assertTrue(activity.appAdapter.findPositionByPackage("com.example.zz") >= 0);
    }
}
