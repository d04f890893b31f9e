/*
 * Exercises the launcher desktop in three areas. First, filling and freeing shortcut cells kept in
 * the DesktopItemDb table. Second, what each system icon opens when tapped. Third, how tapping an
 * app shortcut handles a locked app and one that is not installed. Shortcuts are added through
 * addShortcut with items shaped like the system icons. They are tapped with real touch events at
 * the item's centre, so the desktop view's own hit testing and click handling run. Each test sets
 * main before using the helpers. lockNotes stores a pin first, because StartMenuTest shows that
 * locking with no pin opens the pin screen.
 */
package com.nornera.rlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;
import com.nornera.rlauncher.model.AppInfo;
import com.nornera.rlauncher.util.LauncherPrefs;
import com.nornera.rlauncher.util.LauncherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** MainActivity's desktop shortcuts, what its system icons open, and who may launch. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDesktopTest {

    /**
     * Set by each test before any helper runs; tap and lockNotes read the launcher through it.
     */
    private MainActivity main;

    private void tap(String label) {
        // Walks the desktop's items and uses the first whose label matches exactly.
        for (DesktopItem it : main.desktopView.mViews) {
            if (label.equals(it.label)) {
                // Aims at the centre of the item's square: an item at xP 100 with mViewSize 80 is
                // touched at x 140, and y works the same way.
                int x = it.xP + main.desktopView.mViewSize / 2;
                int y = it.yP + main.desktopView.mViewSize / 2;
                long t = SystemClock.uptimeMillis();
                main.desktopView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                // The up comes 50 ms after the down at the same point, far short of a long press,
                // so the view treats the pair as a tap.
                main.desktopView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                // Lets queued work such as opened dialogs and started activities happen before the
                // caller checks.
                LauncherTestSupport.idle(300);
                return;
            }
        }
        // Fails loudly when the label is missing, rather than letting a later assert fail with a
        // less clear message.
        throw new AssertionError(label + " is not on the desktop");
    }

    /** A desktop item built as DesktopShortcutsDialog builds the system icons. */
    private void add(String label, String type, String icon, String key) {
        // addShortcut returns whether a free cell was found, and every caller of this helper
        // expects it to succeed.
        assertTrue(main.addShortcut(new DesktopItem(label, type, icon, key)));
    }

    /** Locks Notes from the start menu (the pin is set first). */
    private void lockNotes() {
        LauncherPrefs.setAppPin(main, "2468");
        // Option 3 of the start menu's long-press menu locks the app. The AppInfo is built by
        // hand, so Notes need not be on screen.
        main.listLongClickShowPopup(new AppInfo(-1, "", "Notes", "org.example.notes", "org.example.notes.MainActivity", false, false, true), 3, 0);
    }

    @Test
    public void addShortcutFillsTheFirstEmptySlotAndRemoveSysIconShortcutBlanksIt() {
        main = LauncherTestSupport.startLauncher().get();
        // The cells are read once, before any change, so their ids can be reloaded later to see
        // what each holds.
        List<DesktopItemDb> cells = DesktopItemDb.getAll("Desktop", "ASC");
        add("Theme", "SystemIcon", "themes_desktop_icon", "computer.theme");
        // The new shortcut lands in cell 1, which shows that cell 0, the Recycle Bin on a fresh
        // desktop, is already taken.
        assertEquals("Theme", DesktopItemDb.load(DesktopItemDb.class, cells.get(1).getId()).label);

        main.removeSysIconShortcut("Recycle Bin", "computer.recycle.bin");
        DesktopItemDb first = DesktopItemDb.load(DesktopItemDb.class, cells.get(0).getId());
        // Removal blanks the cell in place: its type becomes AppEmpty, and it keeps its position.
        assertEquals("AppEmpty", first.type);
        assertEquals(cells.get(0).yP, first.yP);
        // The default true makes a missing key fail the check, so the flag must have been written
        // as false.
        assertFalse(main.sharedPreferences.getBoolean("isRecycleBinShortcutPresent", true));

        // The freed first cell is filled next, then the rest until none is left.
        for (int i = 0; i < cells.size() - 1; i++) {
            // cells.size() - 1 adds fill the freed cell 0 and every cell after Theme, which leaves
            // no empty cell.
            add("App " + i, "AppIcon", null, "org.example.a" + i);
        }
        // The freed cell 0 is filled before the later empty cells.
        assertEquals("App 0", DesktopItemDb.load(DesktopItemDb.class, cells.get(0).getId()).label);
        // With every cell taken, one more add returns false instead of overwriting a cell.
        assertFalse(main.addShortcut(new DesktopItem("One too many", "AppIcon", null, "org.example.more")));
    }

    @Test
    public void systemIconsOpenWhatTheyStandFor() {
        LauncherTestSupport.installApp("org.example.notes", "Notes");
        main = LauncherTestSupport.startLauncher().get();
        // Each row holds a label, an icon name and a key, passed to add with the type SystemIcon.
        String[][] icons = {{"Theme", "themes_desktop_icon", "computer.theme"},
                {"Launcher Settings", "widget_setting", "launcher_widget_setting"},
                {"Wallpapers", "widget_wallpaper", "launcher_wallpaper"}, {"Flash", "widget_flash", "launcher_flash"},
                {"Booster", "widget_booster", "launcher_booster"}};
        for (String[] icon : icons) {
            add(icon[0], "SystemIcon", icon[1], icon[2]);
        }
        add("Locked Apps", "LockedAppFolderIcon", "locked_app_folder", "launcher_app_locked");
        ShadowActivity shadow = shadowOf(main);

        // The Recycle Bin is on the desktop from the start. Tapping it opens the file browser
        // fragment on the hidden bin folder.
        tap("Recycle Bin");
        assertEquals(LauncherUtils.getHiddenRecycleBin().getPath(),
                main.getSupportFragmentManager().findFragmentByTag("FileBrowser").getArguments().getString("path"));
        // Back closes the browser, so the next taps reach the desktop.
        main.onBackPressed();

        tap("Theme");
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(ThemesActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(20, started.requestCode);
        assertEquals(0, started.intent.getIntExtra("tab_pos", -1));

        tap("Launcher Settings");
        // Launcher Settings opens the settings dialog rather than an activity. The dialog is
        // dismissed before the next tap.
        assertEquals(main.getString(R.string.main_settings_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        tap("Wallpapers");
        started = shadow.getNextStartedActivityForResult();
        assertEquals("com.nornera.rlauncher.background.BackgroundSelection", started.intent.getComponent().getClassName());
        assertEquals(22, started.requestCode);

        tap("Locked Apps");
        // With nothing locked, the folder icon only shows a toast.
        assertEquals("Locked Apps is Empty", ShadowToast.getTextOfLatestToast());
        lockNotes();
        tap("Locked Apps");
        assertEquals("Locked Apps", ((TextView) main.desktopView.findViewById(R.id.folder_title)).getText().toString());
        // Locking Notes also adds it to the Locked Apps container in the database.
        assertEquals("Notes", DesktopItemDb.getAll("Locked Apps", "ASC").get(0).label);
        main.onBackPressed();

        // Flash: the camera permission first, then the torch on and off.
        CameraManager cameras = (CameraManager) main.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // A camera 0 that reports a flash unit, so the launcher has a torch to switch.
        shadowOf(cameras).addCamera("0", camera);
        tap("Flash");
        // The first tap only asks for the camera permission, and the torch is not touched yet.
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The shadow does not answer the request itself, so the grant is recorded and the result
        // is delivered by hand. This turns the torch on.
        main.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // A second tap turns the torch back off.
        tap("Flash");
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        // Booster: other apps' background processes are killed, the launcher's own is kept.
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        // Two processes: one for Notes and one for the launcher's own package.
        shadowOf(am).setProcesses(Arrays.asList(new RunningAppProcessInfo("notes", 2, new String[]{"org.example.notes"}),
                new RunningAppProcessInfo("self", 1, new String[]{main.getPackageName()})));
        tap("Booster");
        // The package recorded as killed is Notes, not the launcher's own.
        assertEquals("org.example.notes", shadowOf(am).getBackgroundPackage());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Booster freed"));
    }

    @Test
    public void aLockedAppAsksForThePinAndAMissingAppIsNotLaunched() {
        LauncherTestSupport.installApp("org.example.notes", "Notes");
        main = LauncherTestSupport.startLauncher().get();
        main.addShortcut(new DesktopItem("", "Notes", "AppIcon", "org.example.notes", "org.example.notes.MainActivity", false, false, 0, true));
        // Both shortcuts carry the activity a tap starts. Gone's package is never installed.
        main.addShortcut(new DesktopItem("", "Gone", "AppIcon", "org.example.gone", "org.example.gone.MainActivity", false, false, 0, true));
        lockNotes();

        tap("Notes");
        // A locked app starts nothing on tap; it shows the pin dialog instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pinDialog.findViewById(R.id.et_pin)).setText("2468");
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The right pin lets the launch through to Notes's package.
        assertEquals("org.example.notes", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        // An app no longer installed is told about, not launched.
        shadowOf(main.getApplication()).checkActivities(true);
        tap("Gone");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.main_app_not_found), ShadowToast.getTextOfLatestToast());
    }
}
