/*
 * Drives the desktop menu's Desktop icons and Settings rows through desktopMenuRow and the newest
 * AlertDialog. It checks that shortcut toggles are applied only within the free desktop slots,
 * that the notch result shrinks and regrids the desktop, that a grid size change rebuilds it, and
 * that backup and restore work. Settings rows are picked by position: 0 opens notch settings, 2
 * grid size, 3 backup and 4 restore.
 */
package com.nornera.rlauncher.dialog;

import static com.allarel.menu.DesktopMenuTest.desktopMenuRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ToggleButton;

import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.activity.NotchSettings;
import com.nornera.rlauncher.util.LauncherPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The Desktop icons and Settings rows of the desktop menu. */
@RunWith(RobolectricTestRunner.class)
public class DesktopMenuDialogsTest {

    /**
     * Each tap may open a new dialog, so every step reads whichever dialog was shown most
     * recently.
     */
    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void tapYes() {
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The 200 ms idle lets the handler of the positive button finish before the asserts.
        LauncherTestSupport.idle(200);
    }

    /** Launcher settings from the desktop menu, then a row of it. */
    private static void settingsRow(MainActivity main, int row) {
        desktopMenuRow(main, main.getString(R.string.settings_launcher));
        // clickOnItem chooses a list item of the Settings dialog by its position.
        shadowOf(latest()).clickOnItem(row);
        LauncherTestSupport.idle(200);
    }

    private static int onDesktop(String label) {
        // Counts the Desktop rows with this label; 0 means the icon is not on the desktop.
        return DesktopItemDb.getItemByLabel(label, "Desktop").size();
    }

    @Test
    public void desktopIconsAreToggledWithinTheFreeSlots() {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        int free = DesktopItemDb.getEmptySlots("Desktop").size();
        desktopMenuRow(main, main.getString(R.string.desktop_icons));
        assertTrue(((ToggleButton) latest().findViewById(R.id.cb_recycle_bin)).isChecked());
        // Each click flips a toggle: the recycle bin goes off, while theme and flash go on.
        for (int toggle : new int[]{R.id.cb_recycle_bin, R.id.cb_theme, R.id.cb_flash}) {
            latest().findViewById(toggle).performClick();
        }
        tapYes();
        assertEquals(0, onDesktop(main.getString(R.string.recycle_bin)));
        assertEquals(1, onDesktop("Theme"));
        assertEquals(1, onDesktop(main.getString(R.string.flash)));
        // One slot is freed and two are taken, so the net change is one: 10 free slots before
        // would give 9.
        assertEquals(free - 1, DesktopItemDb.getEmptySlots("Desktop").size());
        // The default is true, so the assert fails if the key was never written.
        assertFalse(main.sharedPreferences.getBoolean("isRecycleBinShortcutPresent", true));
        assertTrue(main.sharedPreferences.getBoolean("isThemesShortcutPresent", false));
        assertTrue(LauncherPrefs.getIsFlashShortcutPresent(main));

        // one free slot left: two more icons are refused and nothing changes
        for (int i = DesktopItemDb.getEmptySlots("Desktop").size(); i > 1; i--) {
            main.addShortcut(new DesktopItem("Trip " + i, "FileFolderIcon", "desktop_folder", "/sdcard/Trip" + i));
        }
        desktopMenuRow(main, main.getString(R.string.desktop_icons));
        assertTrue(((ToggleButton) latest().findViewById(R.id.cb_theme)).isChecked());
        latest().findViewById(R.id.cb_booster).performClick();
        // Booster and wallpaper need two slots while only one is free, so the whole change is
        // refused.
        latest().findViewById(R.id.cb_wallpaper).performClick();
        tapYes();
        assertEquals(main.getString(R.string.shortcut_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(0, onDesktop(main.getString(R.string.booster)));
        assertFalse(LauncherPrefs.getIsBoosterShortcutPresent(main));
        // Still one free slot, so neither icon took a slot.
        assertEquals(1, DesktopItemDb.getEmptySlots("Desktop").size());
    }

    @Test
    public void notchResultRebuildsTheDesktopGrid() {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        int height = main.desktopView.getHeight();
        // Row 0 starts NotchSettings for a result.
        settingsRow(main, 0);
        IntentForResult notch = shadowOf(main).getNextStartedActivityForResult();
        NotchSettings notchSettings = Robolectric.buildActivity(NotchSettings.class, notch.intent).setup().get();
        notchSettings.findViewById(R.id.rb_infinity_left).performClick();
        notchSettings.findViewById(R.id.iv_back).performClick();
        // The result code is passed on with null data, which is enough to trigger the rebuild.
        shadowOf(main).receiveResult(notch.intent, shadowOf(notchSettings).getResultCode(), null);
        LauncherTestSupport.idle(500);
        // 24 dp less for the desktop: a new grid of cells for that height, the icons kept
        assertEquals(height - 24, main.desktopView.getHeight());
        // The refresh-grid flag is cleared once the grid has been rebuilt.
        assertFalse(LauncherPrefs.getRefreshGrid(main));
        // There is one database row per cell, whether the cell is filled or empty.
        assertEquals(main.desktopView.getGridSize(), DesktopItemDb.getAll("Desktop", "ASC").size());
        assertEquals(1, onDesktop(main.getString(R.string.recycle_bin)));
    }

    @Test
    public void gridSizeChangeRebuildsTheDesktopWithItsIcons() {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        main.addShortcut(new DesktopItem("Trips", "FileFolderIcon", "desktop_folder", "/sdcard/Trips"));
        int cells = main.desktopView.getGridSize();
        // Row 2 opens the grid size list, and item 2 is chosen from it.
        settingsRow(main, 2);
        shadowOf(latest()).clickOnItem(2);
        LauncherTestSupport.idle(200);
        assertEquals(main.getString(R.string.main_grid_confirm_title), shadowOf(latest()).getTitle().toString());
        tapYes();
        assertEquals(2, LauncherPrefs.getGridPos(main));
        assertEquals(60, main.desktopView.mViewSize);
        // The grid gets more cells than before, and 60 is the item size for position 2.
        assertTrue(main.desktopView.getGridSize() > cells);
        List<DesktopItemDb> rows = DesktopItemDb.getAll("Desktop", "ASC");
        assertEquals(main.desktopView.getGridSize(), rows.size());
        // The icons keep their order: the recycle bin first, then Trips.
        assertEquals(main.getString(R.string.recycle_bin), rows.get(0).label);
        assertEquals("Trips", rows.get(1).label);
        // the widgets are removed with a grid change
        assertEquals(0, DesktopItemDb.getAll("Widgets", "ASC").size());
        // No child views are left, as the widget views are removed with the grid change.
        assertEquals(0, main.desktopView.getChildCount());
    }

    @Test
    public void restoreBringsBackTheBackedUpDesktop() {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        // Restore is tried before any backup exists.
        settingsRow(main, 4);
        tapYes();
        assertEquals(main.getString(R.string.main_no_backup), ShadowToast.getTextOfLatestToast());

        main.addShortcut(new DesktopItem("Trips", "FileFolderIcon", "desktop_folder", "/sdcard/Trips"));
        // This child count, taken before the backup, includes the hosted search widget.
        int views = main.desktopView.getChildCount();
        settingsRow(main, 3);
        tapYes();
        assertEquals(main.getString(R.string.main_backup_done), ShadowToast.getTextOfLatestToast());
        // Both the Notes folder and the notch type change after the backup, so restore must undo
        // them.
        main.addShortcut(new DesktopItem("Notes", "FileFolderIcon", "desktop_folder", "/sdcard/Notes"));
        LauncherPrefs.setNotchType(main, "notch_dual_punch_left");

        settingsRow(main, 4);
        tapYes();
        assertEquals(main.getString(R.string.main_restore_done), ShadowToast.getTextOfLatestToast());
        assertEquals(1, onDesktop("Trips"));
        assertEquals(0, onDesktop("Notes"));
        // The notch type returns to its value at backup time.
        assertEquals("no_notch", LauncherPrefs.getNotchType(main));
        int shown = 0;
        for (DesktopItem item : main.desktopView.mViews) {
            // Trips counts 1 and Notes counts 100, so a total of 1 means exactly one Trips and no
            // Notes are drawn; a drawn Notes would make the total at least 100.
            shown += "Trips".equals(item.label) ? 1 : "Notes".equals(item.label) ? 100 : 0;
        }
        assertEquals(1, shown);
        // the search widget is hosted again, once
        assertEquals(views, main.desktopView.getChildCount());
    }
}
