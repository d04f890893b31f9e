/*
 * Checks that desktop state survives a restart. The test installs two apps, starts the launcher,
 * and adds a shortcut for each. It records the Desktop rows and the Maps row, then destroys the
 * activity and drops ActiveAndroid's database handle. After starting again, it compares the row
 * count, the Maps id and position, and the single Recycle Bin and search-widget rows, and it
 * checks that both shortcuts load into the new desktop view.
 */
package com.nornera.rlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.activeandroid.ActiveAndroid;
import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;
import com.nornera.rlauncher.LauncherTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The first start stores the desktop; a restart reads the same rows back and seeds nothing twice. */
@RunWith(RobolectricTestRunner.class)
public class AppRestartTest {

    @Test
    public void aRestartReadsBackWhatTheFirstStartStored() {
        LauncherTestSupport.installApp("org.example.notes", "Notes");
        LauncherTestSupport.installApp("org.example.maps", "Maps");
        ActivityController<MainActivity> first = LauncherTestSupport.startLauncher();
        MainActivity main = first.get();
        // The preference defaults to true, so reading false means the first start finished its
        // first-time setup.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("isAppLoadingFirstTime", true));
        assertTrue(main.addShortcut(new DesktopItem("0", "Notes", "AppIcon", "org.example.notes",
                "org.example.notes.MainActivity", false, false, 0, true)));
        assertTrue(main.addShortcut(new DesktopItem("0", "Maps", "AppIcon", "org.example.maps",
                "org.example.maps.MainActivity", false, false, 0, true)));
        List<DesktopItemDb> desktop = DesktopItemDb.getAll("Desktop", "ASC");
        DesktopItemDb maps = DesktopItemDb.getItemByLabel("Maps", "Desktop").get(0);

        // Besides ending the activity, `ActiveAndroid.dispose` closes the library's database so
        // the second start has to open it again.
        first.pause().stop().destroy();
        ActiveAndroid.dispose();
        MainActivity again = LauncherTestSupport.startLauncher().get();

        assertEquals(desktop.size(), DesktopItemDb.getAll("Desktop", "ASC").size());
        assertEquals(1, DesktopItemDb.getItemByLabel("Recycle Bin", "Desktop").size());
        assertEquals(1, DesktopItemDb.getSearchWidget("Widgets", 10006, "ASC").size());
        DesktopItemDb mapsAgain = DesktopItemDb.getItemByLabel("Maps", "Desktop").get(0);
        // The same id shows that the Maps row was read back rather than inserted again; its x and
        // y position must match as well.
        assertEquals(maps.getId(), mapsAgain.getId());
        assertEquals(maps.xP, mapsAgain.xP);
        assertEquals(maps.yP, mapsAgain.yP);
        int shown = 0;
        // Counts the new desktop view's loaded items labelled Notes or Maps; the two shortcuts
        // give a count of 2.
        for (DesktopItem item : again.desktopView.mViews) {
            if (item.label.equals("Notes") || item.label.equals("Maps")) {
                shown++;
            }
        }
        assertEquals(2, shown);
    }
}
