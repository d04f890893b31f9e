/*
 * Runs every row of the long-press menus for app, system, folder, file-folder and promoted-app
 * items on a Robolectric-started launcher, and checks the intents started, the toasts shown and
 * what DesktopItemDb keeps afterwards. Each test calls start() first, which fills the main and dv
 * fields; row() then drives a menu through real touch events on dv. Tests that need a theme or a
 * catalogue set one up themselves, with installTheme() or a StubServer.
 */
package com.allarel.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;
import com.nornera.rlauncher.activity.AppsListActivity;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.activity.ThemesActivityTest;
import com.nornera.rlauncher.model.ThemeResource;
import com.nornera.rlauncher.util.LauncherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import desktop.CustomViews.DesktopView;
import stubserver.StubServer;

/** Every row of the item menus, opened by a long press on the desktop item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemMenusTest {

    private static final String THEME = "org.example.launcher.theme.aurora";

    private MainActivity main;
    private DesktopView dv;

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Adds half of mViewSize to the cell's xP/yP, so the touch lands that far inside the cell;
        // with xP 80 and an mViewSize of 100 the event goes to x 130.
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x + dv.mViewSize / 2f, y + dv.mViewSize / 2f, 0));
    }

    /** Long-presses the item, lets go and taps row `row` of the menu that opened (-1: its header). */
    private void row(String label, int row) {
        // Iterates over a copy, because the menu action may add or remove items in dv.mViews while
        // the loop is still running.
        for (DesktopItem c : new ArrayList<>(dv.mViews)) {
            // Skips AppEmpty cells, which may carry a label, so only a real item is pressed; if no
            // item matches, nothing is tapped and the caller's next assertion is what fails.
            if (label.equals(c.label) && !"AppEmpty".equals(c.type)) {
                touch(MotionEvent.ACTION_DOWN, c.xP, c.yP);
                // The 800 ms hold between down and up is what turns the press into a long press
                // and opens the item's menu.
                LauncherTestSupport.idle(800);
                touch(MotionEvent.ACTION_UP, c.xP, c.yP);
                LauncherTestSupport.idle(300);
                // The menu that just opened is taken to be the last child added to dv.
                View menu = dv.getChildAt(dv.getChildCount() - 1);
                (row < 0 ? menu.findViewById(R.id.ll_main) : ((ViewGroup) menu.findViewById(R.id.menu_container)).getChildAt(row)).performClick();
                LauncherTestSupport.idle(300);
                return;
            }
        }
    }

    /**
     * Confirms whichever AlertDialog was shown last by clicking its positive button.
     */
    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private String browserPath() {
        // The file browser fragment is looked up by its "FileBrowser" tag, and its "path" argument
        // tells which folder it was asked to show.
        return main.getSupportFragmentManager().findFragmentByTag("FileBrowser").getArguments().getString("path");
    }

    private void start(DesktopItem... items) {
        // Both apps are installed before the launcher starts, so their packages are known when the
        // activities and shortcuts are resolved.
        LauncherTestSupport.installApp("org.example.notes", "Notes");
        LauncherTestSupport.installApp("org.example.maps", "Maps");
        main = LauncherTestSupport.startLauncher().get();
        dv = main.desktopView;
        // Every extra item must be accepted by addShortcut; a refused item fails the test here
        // rather than at a later lookup.
        for (DesktopItem item : items) assertTrue(main.addShortcut(item));
    }

    private static DesktopItem app(String label, String pkg) {
        // An AppIcon item whose activity name is the package plus ".MainActivity".
        return new DesktopItem("", label, "AppIcon", pkg, pkg + ".MainActivity", false, false, 0, true);
    }

    @Test
    public void appContextMenuOpensRemovesUninstallsAndAsksForATheme() {
        // App menu rows in this test: -1 header, 0 open, 1 remove, 2 uninstall, 3 change icon.
        start(app("Notes", "org.example.notes"), app("Maps", "org.example.maps"));
        row("Notes", 0);
        assertEquals("org.example.notes", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        // Change icon with no theme applied only shows the apply_theme_first toast.
        row("Notes", 3);
        assertEquals(main.getString(R.string.apply_theme_first), ShadowToast.getTextOfLatestToast());
        // The header row opens the system app-details screen for the item's package.
        row("Notes", -1);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:org.example.notes"), details.getData());

        // Uninstall: the system asks; a cancelled uninstall keeps the icon, a done one cleans it.
        row("Notes", 2);
        ShadowActivity.IntentForResult uninstall = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals(Uri.parse("package:org.example.notes"), uninstall.intent.getData());
        // The uninstall is started for a result with request code 30, and the package is
        // remembered in appToBeDeleted until the result comes back.
        assertEquals(30, uninstall.requestCode);
        assertEquals("org.example.notes", main.appToBeDeleted.pkg);
        // A cancelled result leaves the desktop row in place.
        shadowOf(main).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, DesktopItemDb.getItemByLabel("Notes", "Desktop").size());
        // A second Notes entry is put in the "Work" folder, so the finished uninstall has to clear
        // that copy as well.
        com.d.helper.WidgetHelper.addToFolder("Work", app("Notes", "org.example.notes"));
        row("Notes", 2);
        uninstall = shadowOf(main).getNextStartedActivityForResult();
        // The package is deleted before RESULT_OK is delivered, so the launcher finds it gone when
        // it handles the result.
        shadowOf(main.getPackageManager()).deletePackage("org.example.notes");
        shadowOf(main).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertEquals(0, DesktopItemDb.getItemByLabel("Notes", "Desktop").size());
        assertEquals(0, DesktopItemDb.getAll("Work", "ASC").size());

        row("Maps", 1);
        // Remove (row 1) takes Maps off the desktop without any dialog.
        assertEquals(0, DesktopItemDb.getItemByLabel("Maps", "Desktop").size());
    }

    @Test
    public void systemItemMenuEmptiesTheRecycleBinOpensAndRemovesIt() throws Exception {
        // The recycle bin item is present without being added here; its rows are 0 open, 1 remove,
        // 2 empty.
        start();
        String bin = main.getString(R.string.recycle_bin);
        row(bin, 2);
        // Emptying a bin that holds nothing only shows a toast and asks nothing.
        assertEquals(main.getString(R.string.recycle_bin_already_empty), ShadowToast.getTextOfLatestToast());
        File trash = LauncherUtils.getHiddenRecycleBin();
        // A file is placed in the hidden bin folder, so the next empty has work to do and asks for
        // confirmation.
        trash.mkdirs();
        assertTrue(new File(trash, "old.txt").createNewFile());
        row(bin, 2);
        ok();
        LauncherTestSupport.idle(200);
        assertEquals(0, trash.listFiles().length);
        // Emptying removes the files but keeps the bin item, still with its recycle_bin resource
        // name.
        assertEquals("recycle_bin", DesktopItemDb.getItemByLabel(bin, "Desktop").get(0).resIdName);

        row(bin, 0);
        assertEquals(trash.getPath(), browserPath());
        row(bin, 1);
        assertEquals(0, DesktopItemDb.getItemByLabel(bin, "Desktop").size());
        // The default of true means this assertion passes only if removing the bin wrote false to
        // the preference.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("isRecycleBinShortcutPresent", true));
    }

    @Test
    public void folderMenuOpensRenamesFillsChangesItsIconAndRemoves() {
        // Folder rows: 0 open, 1 rename, 2 remove, 3 add apps, 4 change icon.
        start(new DesktopItem("Games", "AppFolderIcon", "app_folder_0", "app_folder", false, 0, 0));
        row("Games", 0);
        // Opening a folder with no apps shows the "<name> is Empty" toast instead of a window.
        assertEquals("Games is Empty", ShadowToast.getTextOfLatestToast());

        // Add apps: the picker's two picks come back with request 41.
        row("Games", 3);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(41, pick.requestCode);
        // The picker is built from the very intent the launcher started, so it sees the same
        // extras.
        AppsListActivity picker = Robolectric.buildActivity(AppsListActivity.class, pick.intent).setup().get();
        ListView list = picker.findViewById(R.id.apps_list);
        // The list is given a size by hand so that it creates row views that can be clicked.
        list.layout(0, 0, 600, 1600);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        picker.findViewById(R.id.tv_ok).performClick();
        // The picker's result code and intent are passed back by hand, because nothing relays them
        // between the two activities.
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(2, DesktopItemDb.getAll("Games", "ASC").size());
        row("Games", 0);
        // With two apps stored, opening the folder now shows a folder_view.
        assertNotNull(dv.findViewById(R.id.folder_view));

        // Rename: a taken name is refused; the new one carries the apps along.
        row("Games", 1);
        EditText name = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_folder_name);
        assertEquals("Games", name.getText().toString());
        // The recycle bin's label is already in use, so the rename is refused with a toast.
        name.setText(main.getString(R.string.recycle_bin));
        ok();
        assertEquals(main.getString(R.string.dlg_folder_name_taken), ShadowToast.getTextOfLatestToast());
        name.setText("Arcade");
        ok();
        // The rename moves the stored apps from the old folder name to the new one.
        assertEquals(0, DesktopItemDb.getAll("Games", "ASC").size());
        assertEquals(2, DesktopItemDb.getAll("Arcade", "ASC").size());

        row("Arcade", 4);
        // Choosing the third icon view stores app_folder_2 as the folder's resource name.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_folder_icon_2).performClick();
        assertEquals("app_folder_2", DesktopItemDb.getItemByLabel("Arcade", "Desktop").get(0).resIdName);

        row("Arcade", 2);
        // Removing the folder also deletes every app stored under its name.
        assertEquals(0, DesktopItemDb.getItemByLabel("Arcade", "Desktop").size());
        assertEquals(0, DesktopItemDb.getAll("Arcade", "ASC").size());
    }

    @Test
    public void fileFolderAndAdMenusOpenAndRemove() {
        // Path of the file folder, under external storage; opening the folder must pass exactly
        // this path to the browser.
        String docs = new File(Environment.getExternalStorageDirectory(), "Docs").getPath();
        start(new DesktopItem("Docs", "FileFolderIcon", "desktop_folder", docs),
                new DesktopItem("Promo", "AppAdIcon", "org.example.promo", "https://example.org/promo", "1700000000"));
        row("Docs", 0);
        assertEquals(docs, browserPath());
        row("Docs", 1);
        assertEquals(0, DesktopItemDb.getItemByLabel("Docs", "Desktop").size());

        row("Promo", 0);
        Intent promo = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, promo.getAction());
        // Opening the promoted item views its URL.
        assertEquals(Uri.parse("https://example.org/promo"), promo.getData());
        row("Promo", 1);
        assertEquals(0, DesktopItemDb.getAdsItem("Desktop").size());
        // Removing the promoted item records its package in the promotionAppPkg preference.
        assertEquals("org.example.promo", PreferenceManager.getDefaultSharedPreferences(main).getString("promotionAppPkg", null));
    }

    /** The catalogue's first promoted app fills a free cell with its picture; removed, the next start shows the next one. */
    @Test
    public void promotedAppComesFromTheCatalogueAndRemoveBringsTheNext() throws Exception {
        // Catalogue server on port 8089; the finally block stops it even when an assertion fails.
        StubServer server = StubServer.start(8089);
        try {
            start();
            // Waits until the launcher has fetched the catalogue and placed an AppAdIcon cell.
            ThemesActivityTest.await(() -> dv.mViews.stream().anyMatch(c -> "AppAdIcon".equals(c.type)));
            DesktopItemDb promo = DesktopItemDb.getAdsItem("Desktop").get(0);
            assertEquals("Star Atlas", promo.label);
            // The promoted app takes a free cell and leaves the recycle bin in place.
            assertEquals(1, DesktopItemDb.getItemByLabel("Recycle Bin", "Desktop").size());
            // its picture (the server colours it after its name)
            int rgb = java.awt.Color.HSBtoRGB(("ad_staratlas.png".hashCode() & 0xFFFF) / 65535f, 0.55f, 0.85f);
            // The centre pixel of the promoted icon is compared with the expected colour channel
            // by channel: shifts 0, 8 and 16 pick blue, green and red, and each may differ by less
            // than 8.
            DesktopItem cell = dv.mViews.stream().filter(c -> "AppAdIcon".equals(c.type)).findFirst().get();
            int px = cell.icon.getPixel(cell.icon.getWidth() / 2, cell.icon.getHeight() / 2);
            for (int shift = 0; shift <= 16; shift += 8) {
                assertTrue(Math.abs(((rgb >> shift) & 0xFF) - ((px >> shift) & 0xFF)) < 8);
            }

            // A down followed by an up with no wait between them is a plain tap, which opens the
            // app's store page rather than the menu.
            touch(MotionEvent.ACTION_DOWN, promo.xP, promo.yP);
            touch(MotionEvent.ACTION_UP, promo.xP, promo.yP);
            LauncherTestSupport.idle(300);
            assertEquals("market://details?id=org.example.staratlas", shadowOf(main).getNextStartedActivity().getDataString());

            // Removing the promoted app clears the ads table; the next catalogue entry appears
            // only after the launcher is started again.
            row("Star Atlas", 1);
            assertEquals(0, DesktopItemDb.getAdsItem("Desktop").size());
            // main and dv are replaced, because the helpers act on the new activity's desktop.
            main = LauncherTestSupport.startLauncher().get();
            dv = main.desktopView;
            ThemesActivityTest.await(() -> dv.mViews.stream().anyMatch(c -> "AppAdIcon".equals(c.type)));
            assertEquals("Budget Buddy", DesktopItemDb.getAdsItem("Desktop").get(0).label);
        } finally {
            server.stop();
        }
    }

    @Test
    public void changeIconGivesTheAppAnIconOfTheAppliedTheme() {
        start(app("Notes", "org.example.notes"));
        // The theme holds icons for Notes (green) and Maps (purple); Maps is put on the desktop after it is applied.
        installTheme("org_example_notes", R.drawable.games_active, "org_example_maps", R.drawable.theme_active);
        // Delivering a new intent whose pkgeName extra holds THEME makes the running activity
        // apply the theme.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, new Intent(main, MainActivity.class).putExtra("pkgeName", THEME));
        LauncherTestSupport.idle(500);
        assertTrue(main.addShortcut(app("Maps", "org.example.maps")));
        // Maps was added after the theme was applied, and before any change its icon has none of
        // the Notes icon's green.
        assertEquals(0, pixels("Maps", "#2E7D32"));

        row("Maps", 3);
        GridView grid = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The change-icon dialog is a grid with one entry for each icon the theme resolves, two
        // here.
        assertEquals(2, grid.getAdapter().getCount());
        // The order of the entries is not fixed, so the position of the Notes icon is looked up
        // first.
        int pos = "org_example_notes".equals(((ThemeResource) grid.getAdapter().getItem(0)).themResIdName) ? 0 : 1;
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        LauncherTestSupport.idle(300);
        // Picking an icon closes the dialog and stores the chosen resource name and the theme
        // package on the Maps row.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        DesktopItemDb maps = DesktopItemDb.getItemByLabel("Maps", "Desktop").get(0);
        assertEquals("org_example_notes", maps.themeResIdName);
        assertEquals(THEME, maps.themePackage);
        // More than 500 exactly green pixels shows that the Notes drawable is now drawn as the
        // Maps icon.
        assertTrue(pixels("Maps", "#2E7D32") > 500);
    }

    /** Installs a theme package whose Resources name the given app drawables (as ThemeHandOffTest does). */
    private static void installTheme(String name1, int id1, String name2, int id2) {
        PackageInfo info = new PackageInfo();
        info.packageName = THEME;
        // Registering a PackageInfo makes THEME an installed package for the package manager.
        shadowOf(LauncherTestSupport.app().getPackageManager()).installPackage(info);
        Resources own = LauncherTestSupport.app().getResources();
        // The theme's Resources share the app's own assets, so the ids returned below resolve to
        // this app's drawables.
        ShadowPackageManager.resources.put(THEME, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // Only the two given names resolve; any other name returns 0, Android's value for
                // a resource that was not found, whatever type or package is passed.
                return name1.equals(name) ? id1 : name2.equals(name) ? id2 : 0;
            }
        });
    }

    /** How many pixels of the item's desktop icon have this colour. */
    private long pixels(String label, String color) {
        for (DesktopItem item : dv.mViews) {
            if (label.equals(item.label)) {
                // Reads every pixel of the icon into one array, one row after another.
                int[] px = new int[item.icon.getWidth() * item.icon.getHeight()];
                item.icon.getPixels(px, 0, item.icon.getWidth(), 0, 0, item.icon.getWidth(), item.icon.getHeight());
                // Counts only exact ARGB matches, so an anti-aliased edge near the colour does not
                // count.
                return Arrays.stream(px).filter(p -> p == Color.parseColor(color)).count();
            }
        }
        // Fails the test when no item has the label, instead of returning 0.
        throw new AssertionError("no " + label + " on the desktop");
    }
}
