/*
 * With one app installed, a first start must reach MainActivity and seed the desktop. The test
 * expects one Recycle Bin row of type SystemIcon, more than ten empty Desktop slots, and one
 * search widget with id 10006. It also expects the desktop view to have children and the
 * start-menu adapter to hold exactly one item.
 */
package com.nornera.rlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.allarel.db.DesktopItemDb;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app starts from SplashActivity and MainActivity shows the desktop with its default items. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsToTheDesktopWithItsDefaultItems() {
        LauncherTestSupport.installApp("org.example.notes", "Notes");
        MainActivity main = LauncherTestSupport.startLauncher().get();
        assertNotNull(main.desktopView);

        // The label comes from the string resource, so the lookup uses the same text the app
        // stored.
        List<DesktopItemDb> recycleBin = DesktopItemDb.getItemByLabel(main.getString(R.string.recycle_bin), "Desktop");
        assertEquals(1, recycleBin.size());
        assertEquals("SystemIcon", recycleBin.get(0).type);
        assertTrue(DesktopItemDb.getEmptySlots("Desktop").size() > 10);
        assertEquals(1, DesktopItemDb.getSearchWidget("Widgets", 10006, "ASC").size());
        assertTrue(main.desktopView.getChildCount() > 0);
        RecyclerView startMenu = main.findViewById(R.id.rv_start_menu);
        // With one app installed, the start menu's adapter reports exactly one item.
        assertEquals(1, startMenu.getAdapter().getItemCount());
    }
}
