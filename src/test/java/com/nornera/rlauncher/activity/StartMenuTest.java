/*
 * Drives the launcher's start menu, the long-press menu on its entries and the task bar with real
 * views and touch events. Apps are installed as fakes, one of them under a second user profile.
 * The static helpers find a grid cell by its label after forcing a 720 by 1200 layout, tap a popup
 * option by its row and read which package was started. Each test starts the launcher with three
 * apps and the start menu open. It then checks what the app managers, the desktop database, shared
 * preferences, badges and started intents show after each action.
 */
package com.nornera.rlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.UserManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allarel.db.DesktopItemDb;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;
import com.nornera.rlauncher.data.HiddenAppManager;
import com.nornera.rlauncher.data.LockedAppManager;
import com.nornera.rlauncher.data.TaskBarAppInfo;
import com.nornera.rlauncher.data.TaskBarAppManager;
import com.nornera.rlauncher.util.LauncherPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Start menu, its long-press menu, task bar. Native graphics: LauncherActivityInfo.getLabel
 * measures glyphs, and without them every label falls back to the package name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMenuTest {

    /** Installs an app with one launcher activity into a work profile (user 10). */
    static void installWorkApp(String pkg, String label) {
        Context app = LauncherTestSupport.app();
        UserHandle work = UserHandle.of(10);
        // Registers user 10 as a profile of the running user before its app is added.
        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE)).addUserProfile(work);
        ActivityInfo activity = new ActivityInfo();
        activity.name = pkg + ".MainActivity";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = new ApplicationInfo();
        // The chained assignment puts one package name on both the activity and its application.
        activity.packageName = activity.applicationInfo.packageName = pkg;
        // The activity info is built by reflection from an internal holder. That holder carries
        // the activity, an incremental state that is not loading with progress 1, and the work
        // user.
        LauncherActivityInfo info = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, app),
                ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(activity,
                        new IncrementalStatesInfo(false, 1f, 0L), work)));
        shadowOf((LauncherApps) app.getSystemService(Context.LAUNCHER_APPS_SERVICE)).addActivity(work, info);
    }

    static <T extends View> T layOut(T view) {
        // A RecyclerView creates its child rows only during layout. After a fixed 720 by 1200
        // pass, getChildAt returns rows, but only those that fit that area.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1200);
        return view;
    }

    static View cell(MainActivity main, String label) {
        // Lets pending adapter updates run before the grid is laid out.
        LauncherTestSupport.idle(100);
        RecyclerView grid = layOut(main.findViewById(R.id.rv_start_menu));
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Labels are compared exactly, and the first matching row is returned.
            if (label.equals(text(grid.getChildAt(i), R.id.tv_app_name))) {
                return grid.getChildAt(i);
            }
        }
        // Null when no laid-out row has the label, for example one scrolled past the 1200 px
        // height.
        return null;
    }

    static int badge(MainActivity main, String label, int id) {
        // Throws NullPointerException if cell finds no row for the label.
        return cell(main, label).findViewById(id).getVisibility();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View popupRow(int listId, int row) {
        // Reads the latest popup the app showed, so each call must come right after the action
        // that opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's list is laid out like the grid so its rows exist.
        return ((RecyclerView) layOut(popup.getContentView().findViewById(listId))).getChildAt(row);
    }

    static View option(int row) {
        return popupRow(R.id.rv_app_options, row);
    }

    static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getPackageName();
    }

    static void longPressItem(MainActivity main, String label, int row) {
        // The long click must report it was handled before the option row is tapped.
        assertTrue(cell(main, label).performLongClick());
        option(row).performClick();
        LauncherTestSupport.idle(100);
    }

    /** Types pin into the latest pin dialog and taps OK. */
    static AlertDialog typePin(String pin) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_pin)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    static MainActivity startWithThreeApps() {
        LauncherTestSupport.installApp("org.example.notes", "Notes");
        LauncherTestSupport.installApp("org.example.atlas", "Atlas");
        installWorkApp("org.example.mail", "Mail");
        MainActivity main = LauncherTestSupport.startLauncher().get();
        // Opens the start menu, which every test begins with.
        main.findViewById(R.id.iv_start).performClick();
        return main;
    }

    @Test
    public void startMenuListsEveryProfileAndOpensTheTappedApp() {
        MainActivity main = startWithThreeApps();
        View menu = main.findViewById(R.id.ll_start_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        RecyclerView grid = main.findViewById(R.id.rv_start_menu);
        // Three entries: Notes and Atlas in the main user, and Mail in the work profile.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertNotNull(cell(main, "Mail")); // the work profile's app
        // Atlas comes first even though Notes was installed before it.
        assertEquals("Atlas", text(grid.getChildAt(0), R.id.tv_app_name));

        cell(main, "Notes").performClick();
        assertEquals("org.example.notes", started(main));
        // The launch adds one to adCount, and the work app's launch below makes it 2.
        assertEquals(1, main.sharedPreferences.getInt("adCount", 0));
        // Launching closes the menu.
        assertEquals(View.GONE, menu.getVisibility());

        // The work app starts through LauncherApps, which this host does not record; it is counted.
        main.findViewById(R.id.iv_start).performClick();
        cell(main, "Mail").performClick();
        // No toast shows the work app's launch did not fail.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(2, main.sharedPreferences.getInt("adCount", 0));
    }

    @Test
    public void longPressMenuHidesLocksAndAddsApps() {
        MainActivity main = startWithThreeApps();

        // A long press (finger held, then lifted) shows the menu and does not open the app.
        View notes = cell(main, "Notes");
        long down = SystemClock.uptimeMillis();
        notes.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        LauncherTestSupport.idle(700);
        // The up comes 800 ms after the down, with 700 ms of idling in between, so the long-press
        // timer fires while the finger is still down.
        notes.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_UP, 20, 20, 0));
        LauncherTestSupport.idle(100);
        // The long press must not also open the app.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Row 0 adds the app to the desktop as an AppIcon item.
        option(0).performClick();
        assertEquals("AppIcon", DesktopItemDb.getItemByLabel("Notes", "Desktop").get(0).type);

        // Row 2 hides the app, and the hidden badge then shows on its cell.
        longPressItem(main, "Atlas", 2);
        assertEquals(1, new HiddenAppManager().getAll().size());
        assertEquals(View.VISIBLE, badge(main, "Atlas", R.id.iv_hidden_icon));
        assertTrue(cell(main, "Atlas").performLongClick());
        // For a hidden app, row 2 reads as Unhide, and tapping it hides the badge again
        // (INVISIBLE, not GONE).
        assertEquals(main.getString(R.string.unhide_app), text(option(2), R.id.tvLabel));
        option(2).performClick();
        assertEquals(View.INVISIBLE, badge(main, "Atlas", R.id.iv_hidden_icon));

        // Locking needs a pin: without one the pin screen opens.
        longPressItem(main, "Notes", 3);
        // Row 3 locks, but with no pin stored it shows a toast and opens the pin screen instead.
        assertEquals(main.getString(R.string.dlg_set_pin_first), ShadowToast.getTextOfLatestToast());
        assertEquals(HideAppSetPin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        LauncherPrefs.setAppPin(main, "2468");
        longPressItem(main, "Notes", 3);
        // Once locked, Notes is in the locked list, has a badge, is flagged on its desktop item
        // and appears in the Locked Apps container.
        assertEquals("Notes", new LockedAppManager().getAll().get(0).name);
        assertEquals(View.VISIBLE, badge(main, "Notes", R.id.iv_locked_icon));
        assertTrue(DesktopItemDb.getItemByLabel("Notes", "Desktop").get(0).isLocked);
        assertEquals(1, DesktopItemDb.getItemByLabel("Notes", "Locked Apps").size());

        // The locked app asks for the pin: a wrong one keeps it shut, the right one opens it.
        cell(main, "Notes").performClick();
        // A wrong pin leaves the dialog open and starts nothing.
        assertTrue(typePin("1111").isShowing());
        assertEquals(main.getString(R.string.dlg_wrong_pin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The right pin closes the dialog and launches Notes.
        assertFalse(typePin("2468").isShowing());
        assertEquals("org.example.notes", started(main));
    }

    @Test
    public void taskBarOpensChangesAndRemovesAPinnedApp() {
        MainActivity main = startWithThreeApps();
        LinearLayout taskBar = main.findViewById(R.id.ll_taskbar_apps);
        longPressItem(main, "Atlas", 1);
        // Row 1 pins the app to the task bar. The second try on Atlas is refused with a toast, so
        // the bar holds one icon.
        longPressItem(main, "Atlas", 1);
        assertEquals(main.getString(R.string.main_already_in_taskbar), ShadowToast.getTextOfLatestToast());
        assertEquals(1, taskBar.getChildCount());
        longPressItem(main, "Mail", 1);
        // Atlas was pinned first, so it is the bar's first icon.
        taskBar.getChildAt(0).performClick();
        assertEquals("org.example.atlas", started(main));

        // Change: the picker opens in named mode and its answer replaces the app in the same slot.
        String slot = new TaskBarAppManager().getAll().get(0).name;
        assertTrue(taskBar.getChildAt(0).performLongClick());
        // Task bar popup row 0 starts the app picker for a result.
        popupRow(R.id.rv_taskbar_popup, 0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        AppsListActivity list = Robolectric.buildActivity(AppsListActivity.class, picker.intent).setup().get();
        AppsListActivityTest.tapRow((ListView) list.findViewById(R.id.apps_list), "Notes");
        // Both the picker's result code and its intent go back to the launcher, which puts Notes
        // in Atlas's slot.
        shadowOf(main).receiveResult(picker.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        TaskBarAppInfo pinned = new TaskBarAppManager().getAll().get(0);
        assertEquals(slot, pinned.name);
        assertEquals("Notes", pinned.appName);
        // Content descriptions show Notes in position 0, while Mail stays in position 1.
        assertEquals("Notes", taskBar.getChildAt(0).getContentDescription().toString());
        assertEquals("Mail", taskBar.getChildAt(1).getContentDescription().toString());

        assertTrue(taskBar.getChildAt(0).performLongClick());
        // Popup row 1 removes the pinned app from both the database and the bar.
        popupRow(R.id.rv_taskbar_popup, 1).performClick();
        assertEquals(1, new TaskBarAppManager().getAll().size());
        assertEquals(1, taskBar.getChildCount());
    }
}
