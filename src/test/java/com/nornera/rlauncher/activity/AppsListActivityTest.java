/*
 * Tests AppsListActivity in two modes. Opened from a folder menu with request code 41, it shows
 * its button bar: taps toggle selections, and OK answers only when the picks fit in the folder.
 * Opened with "position" and "section" extras, a single tap answers at once with the app's name,
 * package and flags. `tapRow` sends real DOWN/UP events so the ListView's own click handling runs,
 * and it relies on StartMenuTest's helpers for layout and for installing the test apps.
 */
package com.nornera.rlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.allarel.menu.FolderMenu;
import com.allarel.model.DesktopItem;
import com.d.helper.WidgetHelper;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;
import com.nornera.rlauncher.data.LockedAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The app picker, picking several apps into a folder or one app for a slot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppsListActivityTest {

    /** A finger tap on the list row showing label. */
    static void tapRow(ListView list, String label) {
        // The list is laid out first so its child rows exist and have positions that can be hit.
        StartMenuTest.layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(StartMenuTest.text(row, R.id.tv_app_label))) {
                // The tap lands at the row's vertical centre with x fixed at 100. UP follows 50 ms
                // after DOWN, which keeps it a tap, and 300 ms of idle lets the ListView run the
                // click it posts.
                float y = row.getTop() + row.getHeight() / 2f;
                long down = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, y, 0));
                LauncherTestSupport.idle(300);
                return;
            }
        }
        // Only rows laid out as children are searched, so a row that is scrolled out of view
        // counts as missing.
        throw new AssertionError("no row " + label);
    }

    @Test
    public void folderPickerSelectsSeveralAppsWithinTheLimit() {
        MainActivity main = StartMenuTest.startWithThreeApps();
        DesktopItem folder = new DesktopItem("Work", "AppFolderIcon", "app_folder_0", "app_folder", false, 0, 0);
        assertTrue(main.addShortcut(folder));
        // 19 apps already: Notes and 18 others, so one more fits.
        for (int i = 0; i < 19; i++) {
            String pkg = i == 0 ? "org.example.notes" : "org.example.fill" + i;
            WidgetHelper.addToFolder("Work", new DesktopItem("", "App " + i, "AppIcon", pkg, pkg + ".Main", false, false, 0, true));
        }

        FolderMenu menu = new FolderMenu(main, folder, main.desktopView);
        menu.createMenu();
        ((ViewGroup) menu.getMenu().findViewById(R.id.menu_container)).getChildAt(3).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(41, request.requestCode);
        Activity picker = Robolectric.buildActivity(AppsListActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(R.id.apps_list);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.buttons_layout).getVisibility());
        // Only Atlas and Mail remain, because Notes is already in the folder.
        assertEquals(2, list.getAdapter().getCount()); // Notes is in the folder already

        // A tap toggles the row and does not answer at once.
        tapRow(list, "Atlas");
        assertFalse(picker.isFinishing());
        // Atlas plus Mail makes two picks against one free place, so OK shows a toast and the
        // picker stays open.
        tapRow(list, "Mail");
        picker.findViewById(R.id.tv_ok).performClick();
        assertEquals("You have selected 1 extra app(s)", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // The search box narrows the list; the pick made before searching still counts.
        EditText search = picker.findViewById(R.id.et_search);
        // "MA" still matches Mail, so the filter ignores case. Tapping Mail here clears its pick,
        // which leaves only Atlas selected.
        search.setText("MA");
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, "Mail");
        // Clearing the search brings back both rows, and the Atlas pick made before searching is
        // still held.
        search.setText("");
        assertEquals(2, list.getAdapter().getCount());
        picker.findViewById(R.id.tv_ok).performClick();
        assertTrue(picker.isFinishing());

        // The picker's result is passed back to MainActivity as its activity result. The folder
        // then holds 19 + 1 = 20 apps, with Atlas appearing once.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(20, WidgetHelper.getData("Work", "ASC").size());
        assertEquals(1, WidgetHelper.getData("Work", "ASC").stream().filter(d -> "Atlas".equals(d.label)).count());
    }

    @Test
    public void slotPickerAnswersWithThePickedAppAndItsLock() {
        LauncherTestSupport.installApp("org.example.notes", "Notes");
        StartMenuTest.installWorkApp("org.example.mail", "Mail");
        // Mail's saved entry in LockedAppManager is what makes the answer carry `isLocked` as
        // true.
        new LockedAppManager().save("Mail", "org.example.mail", false);
        // This intent carries no folder; position 7 and section "Desktop" put the picker into
        // single-pick mode.
        Intent intent = new Intent(LauncherTestSupport.app(), AppsListActivity.class)
                .putExtra("position", 7).putExtra("section", "Desktop");
        Activity picker = Robolectric.buildActivity(AppsListActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.apps_list);
        tapRow(list, "Mail");

        // One tap is enough: the picker finishes with RESULT_OK and echoes the position back.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        assertEquals(7, data.getIntExtra("position", -1));
        assertEquals("Mail", data.getStringExtra("name"));
        assertEquals("org.example.mail", data.getStringExtra("pkg"));
        assertTrue(data.getBooleanExtra("isLocked", false));
        // Mail was installed through `installWorkApp`, and the answer marks it with
        // `isCurrentUser` false.
        assertFalse(data.getBooleanExtra("isCurrentUser", true));
    }
}
