/*
 * Runs LockedAppManager, HiddenAppManager and ThemeAppIconsManager against the ActiveAndroid
 * database. One test checks that locked rows are matched by package together with the user flag,
 * and that the hidden-app table is separate. The other puts a SQLite trigger on the icon table
 * that refuses one row, and checks that bulkInsert then keeps none of the rows and leaves no
 * transaction open.
 */
package com.nornera.rlauncher.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.SQLException;

import com.activeandroid.ActiveAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The data managers on their tables. */
@RunWith(RobolectricTestRunner.class)
public class DataManagersTest {

    @Test
    public void lockedAppsAreSavedListedAndDeletedByPackageAndUser() {
        LockedAppManager locked = new LockedAppManager();
        // The two Notes rows share a package and differ only in the user flag, so a delete keyed
        // on the package alone would take both.
        locked.save("Notes", "org.example.notes", true);
        locked.save("Notes", "org.example.notes", false);
        locked.save("Maps", "org.example.maps", true);
        assertEquals(3, locked.getAll().size());

        // isCurrentUser is a boolean argument of the where clause: only the work-profile row goes.
        locked.deleteItem("org.example.notes", false);
        List<LockedAppInfo> left = locked.getAll();
        assertEquals(2, left.size());
        // The rows left come back in insertion order: the current-user Notes row, then Maps.
        assertEquals("org.example.notes", left.get(0).pkg);
        assertTrue(left.get(0).isCurrentUser);
        assertEquals("Maps", left.get(1).name);

        locked.deleteItem("org.example.notes", true);
        assertEquals(1, locked.getAll().size());
        // Hidden apps live in their own table.
        new HiddenAppManager().save("Maps", "org.example.maps", true);
        // deleteAll clears only the locked table, so the hidden-app row saved just before
        // survives.
        locked.deleteAll();
        assertTrue(locked.getAll().isEmpty());
        assertEquals(1, new HiddenAppManager().getAll().size());
    }

    @Test
    public void bulkInsertRollsBackWhenASaveThrows() {
        ThemeAppIconsManager icons = new ThemeAppIconsManager();
        // The database refuses one of the rows, so that save throws halfway through the list.
        ActiveAndroid.getDatabase().execSQL("CREATE TRIGGER refuse BEFORE INSERT ON ThemeAppIconsTable"
                + " WHEN NEW.label = 'Broken' BEGIN SELECT RAISE(ABORT, 'refused'); END");
        List<ThemeAppIcon> list = new ArrayList<>();
        for (String label : new String[]{"Notes", "Maps", "Broken", "Mail"}) {
            ThemeAppIcon icon = new ThemeAppIcon();
            icon.setThemeAppIconsInfo("org.example.theme", "icon_" + label.toLowerCase(), label, "AppIcon");
            list.add(icon);
        }
        try {
            icons.bulkInsert(list);
            fail("the refused row must surface");
        } catch (SQLException expected) {
            // rolled back below
        }
        // No rows are kept and no transaction is left open, so bulkInsert both rolled back and
        // closed the transaction despite the exception.
        assertTrue(icons.getAll().isEmpty());
        assertFalse(ActiveAndroid.getDatabase().inTransaction());

        // Index 2 is Broken; the three rows left all insert.
        list.remove(2);
        icons.bulkInsert(list);
        assertEquals(3, icons.getAll().size());
        assertEquals("icon_maps", icons.getItem("Maps").get(0).themResIdName);
    }
}
