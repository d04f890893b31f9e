/*
 * Saves desktop cells with WidgetHelper.saveData and reads them back, checking the portrait round
 * trip, the landscape values added later, reads limited to a smaller grid, and how addItems puts
 * new apps into empty slots.
 */
package com.d.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allarel.model.DesktopItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Desktop cells stored and read back through WidgetHelper, as DesktopView and MainActivity use it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetHelperTest {

    /** A portrait grid of `count` cells, as DesktopView saves it on its first layout. */
    static ArrayList<DesktopItem> grid(int count) {
        ArrayList<DesktopItem> cells = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            DesktopItem cell = new DesktopItem();
            cell.type = "AppEmpty";
            // Cells run down columns of four: cell 5 gets xP 80 * 1 = 80 and yP 14 + 89 * 1 = 103.
            cell.xP = 80 * (i / 4);
            cell.yP = 14 + 89 * (i % 4);
            cells.add(cell);
        }
        return cells;
    }

    static DesktopItem app(String label, String pkg) {
        return new DesktopItem("0", label, "AppIcon", pkg, pkg + ".MainActivity", false, false, 0, true);
    }

    @Test
    public void saveDataThenGetGridDataRoundTrip() {
        ArrayList<DesktopItem> cells = grid(6);
        cells.get(1).type = "SystemIcon";
        cells.get(1).label = "Recycle Bin";
        cells.get(1).pkg = "computer.recycle.bin";
        // an app of the work profile keeps its user
        cells.get(2).type = "AppIcon";
        cells.get(2).userId = "10";
        cells.get(2).isCurrentUser = false;
        // false marks this as a portrait save of 6 cells.
        WidgetHelper.saveData(cells, false, 6);

        ArrayList<DesktopItem> read = WidgetHelper.getGridData("Desktop", "ASC", 6);
        assertEquals(6, read.size());
        assertEquals(cells.get(0).mID, read.get(0).mID);
        assertEquals("Recycle Bin", read.get(1).label);
        assertEquals("computer.recycle.bin", read.get(1).pkg);
        assertEquals("10", read.get(2).userId);
        assertFalse(read.get(2).isCurrentUser);
        assertEquals(cells.get(5).yP, read.get(5).yP);
        // No landscape save has happened yet, so xL reads back as -1.
        assertEquals(-1, read.get(5).xL);

        // The landscape layout finds each row by its portrait cell and adds its landscape cell.
        for (DesktopItem cell : read) {
            // Swapping the portrait coordinates gives each cell landscape values that are easy to
            // tell apart.
            cell.xL = cell.yP;
            cell.yL = cell.xP;
        }
        // true saves the landscape values onto the rows that were already stored, not as new rows.
        WidgetHelper.saveData(read, true, 6);
        ArrayList<DesktopItem> again = WidgetHelper.getGridData("Desktop", "ASC", 6);
        assertEquals(6, again.size());
        assertEquals(cells.get(5).yP, again.get(5).xL);
        assertEquals(cells.get(5).xP, again.get(5).yL);
        // A smaller grid reads only its first cells.
        assertEquals(4, WidgetHelper.getGridData("Desktop", "ASC", 4).size());
    }

    @Test
    public void addItemsFillsEmptySlotsInOrderAndRefusesWhenNoneLeft() {
        ArrayList<DesktopItem> cells = grid(3);
        cells.get(0).type = "SystemIcon";
        cells.get(0).label = "Recycle Bin";
        // Three cells: the first holds the recycle bin, the other two are empty.
        WidgetHelper.saveData(cells, false, 3);

        // Apps fill the empty slots in order, so Notes lands in cell 1 and Maps in cell 2.
        assertTrue(WidgetHelper.addItems(new ArrayList<>(Arrays.asList(app("Notes", "org.example.notes"),
                app("Maps", "org.example.maps"))), "Desktop"));
        ArrayList<DesktopItem> read = WidgetHelper.getGridData("Desktop", "ASC", 3);
        assertEquals("Recycle Bin", read.get(0).label);
        assertEquals("Notes", read.get(1).label);
        assertEquals("AppIcon", read.get(1).type);
        // The app takes over the slot's stored position.
        assertEquals(cells.get(1).yP, read.get(1).yP);
        assertEquals("Maps", read.get(2).label);
        assertEquals("org.example.maps.MainActivity", read.get(2).infoName);

        // With no empty slot left, addItems returns false and no row is added, so the count stays
        // 3.
        assertFalse(WidgetHelper.addItems(new ArrayList<>(Arrays.asList(app("Mail", "org.example.mail"))), "Desktop"));
        assertEquals(3, WidgetHelper.getData("Desktop", "ASC").size());
    }
}
