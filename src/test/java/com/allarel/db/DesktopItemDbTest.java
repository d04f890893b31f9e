/*
 * Checks that DesktopItemDb.deleteItem treats an item differently by where it lives: a desktop
 * item becomes an empty cell again at the same spot, while a folder item's row is removed
 * outright. The desktop is seeded through WidgetHelper with two empty cells, Notes fills one of
 * them and goes into folder "Work" together with Maps, and the results are read back through
 * getAll, getEmptySlots and getItemByPkg.
 */
package com.allarel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allarel.model.DesktopItem;
import com.d.helper.WidgetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Removing items, as the item menus do it through DesktopItemDb.deleteItem. */
@RunWith(RobolectricTestRunner.class)
public class DesktopItemDbTest {

    @Test
    public void deleteItemBlanksADesktopCellButRemovesAFolderRow() {
        // Two empty cells, at (0, 14) and (80, 14).
        ArrayList<DesktopItem> cells = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            DesktopItem cell = new DesktopItem();
            cell.type = "AppEmpty";
            cell.xP = 80 * i;
            cell.yP = 14;
            cells.add(cell);
        }
        WidgetHelper.saveData(cells, false, 2);
        DesktopItem notes = new DesktopItem("0", "Notes", "AppIcon", "org.example.notes", "org.example.notes.MainActivity",
                false, false, 0, true);
        ArrayList<DesktopItem> one = new ArrayList<>();
        one.add(notes);
        WidgetHelper.addItems(one, "Desktop");
        WidgetHelper.addToFolder("Work", notes);
        WidgetHelper.addToFolder("Work", new DesktopItem("0", "Maps", "AppIcon", "org.example.maps",
                "org.example.maps.MainActivity", false, false, 0, true));

        // The assertion below shows that addItems placed Notes in the first row in ASC order.
        DesktopItem onDesktop = WidgetHelper.getData("Desktop", "ASC").get(0);
        assertEquals("Notes", onDesktop.label);
        DesktopItemDb.deleteItem(onDesktop);
        List<DesktopItemDb> desktop = DesktopItemDb.getAll("Desktop", "ASC");
        // The row count stays 2 and the row keeps x 0 and y 14; only its type goes back to
        // AppEmpty.
        assertEquals(2, desktop.size());
        assertEquals("AppEmpty", desktop.get(0).type);
        assertEquals(0, desktop.get(0).xP);
        assertEquals(14, desktop.get(0).yP);
        assertEquals(2, DesktopItemDb.getEmptySlots("Desktop").size());
        // Deleting the desktop copy leaves the folder copy of the same package and activity in
        // place.
        assertTrue(DesktopItemDb.getItemByPkg("org.example.notes", "org.example.notes.MainActivity", true).get(0)
                .parentFolder.equals("Work"));

        ArrayList<DesktopItem> folder = WidgetHelper.getData("Work", "ASC");
        // Notes comes first in the folder, so Maps is the one row expected to remain.
        DesktopItemDb.deleteItem(folder.get(0));
        List<DesktopItemDb> left = DesktopItemDb.getAll("Work", "ASC");
        assertEquals(1, left.size());
        assertEquals("Maps", left.get(0).label);
        // Deleting inside the folder does not touch the desktop's two rows.
        assertEquals(2, DesktopItemDb.getAll("Desktop", "ASC").size());
    }
}
