/*
 * Exercises IconOrderDatabase on rows the launcher itself wrote. Setup installs three apps, starts
 * the launcher so it fills container -1, and loads positions 0 to 2 of that container as a, b and
 * c. The tests then save an order with gaps, move an app out, and build and dissolve a folder.
 * Each result is read back through loadContainersContent.
 */
package com.caldano.pagersnappyrecyclerview.appmanager.database;

import android.app.Application;
import android.util.SparseArray;

import com.caldano.pagersnappyrecyclerview.HomeTestSupport;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.EmptyData;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.IconData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the drag and folder jobs rest on */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class IconOrderDatabaseTest {
    private IconOrderDatabase db;
    private IconData a, b, c;

    @Before
    public void buildDatabaseThroughTheLauncher() {
        HomeTestSupport.installApps(3);
        HomeTestSupport.startLauncher();
        Application app = RuntimeEnvironment.getApplication();
        db = new IconOrderDatabase(app);
        // Positions 0, 1 and 2 of container -1 are expected to hold the three installed apps.
        SparseArray<IconData> main = db.loadContainersContent(-1L, 0);
        a = main.get(0);
        b = main.get(1);
        c = main.get(2);
    }

    @Test
    public void savedOrderKeepsPagesAndIsReadBack() {
        List<IconData> order = new ArrayList<>(Arrays.asList(c, a));
        // Positions 2 to 23 are filled with EmptyData, so b lands at 24: c at 0, a at 1, then 22
        // empties, then b. The read-back must keep these gaps and not pack the items together.
        for (int i = 2; i < 24; i++)
            order.add(new EmptyData(i));
        order.add(b);
        db.saveContainersContent(-1L, order, null);

        SparseArray<IconData> main = db.loadContainersContent(-1L, 0);
        assertEquals(c.getItemId(), main.get(0).getItemId());
        assertEquals(a.getItemId(), main.get(1).getItemId());
        assertEquals(b.getItemId(), main.get(24).getItemId());
    }

    @Test
    public void aDraggedAppLeavesItsContainerButCanStillBeDropped() {
        int before = db.loadContainersContent(-1L, 0).size();
        // The container loses exactly one entry, yet canDrop still accepts b and an empty slot, so
        // a dragged app can be placed again.
        assertTrue(db.moveToUnassigned(b.getItemId()));
        assertEquals(before - 1, db.loadContainersContent(-1L, 0).size());
        assertTrue(db.canDrop(b));
        assertTrue(db.canDrop(new EmptyData(7)));
    }

    @Test
    public void aFolderLeftWithOneAppDissolvesIntoIt() {
        long folder = db.createContainer(a.getItemId());
        // Saving into the new folder's id with a title stores both children and the name, read
        // back through getFolderData.
        db.saveContainersContent(folder, Arrays.asList(a, b), "Work");
        assertEquals("Work", db.getFolderData(folder).getTitle());
        assertEquals(2, db.getFolderData(folder).getChildCount());

        db.moveToUnassigned(b.getItemId());
        // With b moved out only a remains, so destroyContainer succeeds, the folder is left empty
        // and a sits at position 0 of container -1; destroying -1 itself returns false.
        assertTrue(db.destroyContainer(folder));

        assertEquals(0, db.loadContainersContent(folder, 0).size());
        assertEquals(a.getItemId(), db.loadContainersContent(-1L, 0).get(0).getItemId());
        assertFalse(db.destroyContainer(-1L));
    }
}
