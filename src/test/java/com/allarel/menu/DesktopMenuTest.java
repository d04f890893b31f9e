/*
 * Drives the menu that a long press on the empty desktop opens, one Robolectric test per row
 * group. The helpers do the driving: desktopMenuRow scans for a spot that no item or child view
 * covers, longPress sends a real down and up pair through dispatchTouchEvent, and tapRow finds a
 * row by its label with a depth-first search and clicks the tagged row view around it. Each test
 * starts its own launcher through LauncherTestSupport and then checks what the tapped row caused:
 * started intents and request codes, permission requests, dialogs, toasts, and rows stored in
 * DesktopItemDb.
 */
package com.allarel.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.activity.ThemesActivity;
import com.nornera.rlauncher.background.BackgroundSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import desktop.CustomViews.DesktopView;

/** The rows of the menu a long press on the empty desktop opens. */
@RunWith(RobolectricTestRunner.class)
public class DesktopMenuTest {

    /** A finger held on the view past the long-press time, then lifted. */
    public static void longPress(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        // The up event reuses this downTime, so both events form one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waiting 700 ms lets the long-press timeout fire before the finger is lifted.
        LauncherTestSupport.idle(700);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        LauncherTestSupport.idle(100);
    }

    /** Long-presses a desktop spot no icon or widget covers, then taps a row. */
    public static void desktopMenuRow(MainActivity main, String label) {
        DesktopView desktop = main.desktopView;
        // Scans from the centre toward the top-left corner in 4 px steps and uses the first free
        // point, so the press misses the icons and widgets laid out there.
        for (int y = desktop.getHeight() / 2; y > 0; y -= 4) {
            for (int x = desktop.getWidth() / 2; x > 0; x -= 4) {
                if (isFree(desktop, x, y)) {
                    longPress(desktop, x, y);
                    tapRow(desktop, label);
                    return;
                }
            }
        }
        // Reached only when every point tried was covered.
        throw new AssertionError("no free spot on the desktop");
    }

    private static boolean isFree(DesktopView desktop, int x, int y) {
        // AppEmpty and AppWidget entries are skipped; every other item blocks a square of
        // mViewSize from its xP, yP corner.
        for (DesktopItem item : desktop.mViews) {
            if (!item.type.equals("AppEmpty") && !item.type.equals("AppWidget")
                    && new Rect(item.xP, item.yP, item.xP + desktop.mViewSize, item.yP + desktop.mViewSize).contains(x, y)) {
                return false;
            }
        }
        // Child views such as widget containers also block the point, judged by their laid-out
        // bounds.
        for (int i = 0; i < desktop.getChildCount(); i++) {
            View child = desktop.getChildAt(i);
            if (new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()).contains(x, y)) {
                return false;
            }
        }
        return true;
    }

    /** Taps the last shown row with this label (a submenu is added after its parent menu). */
    public static void tapRow(View root, String label) {
        // Passing null as the starting match makes find return the last match in tree order, which
        // is the view added most recently.
        View row = find(root, label, null);
        assertNotNull("no row " + label, row);
        // The label is a TextView inside the row, so the walk climbs parents until it reaches the
        // view whose tag is an Integer, which is the clickable row.
        while (!(row.getTag() instanceof Integer)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Idling runs any work the click handler posted before the caller checks the result.
        LauncherTestSupport.idle(100);
    }

    private static View find(View view, Object key, View found) {
        // An invisible view hides its whole subtree, so rows of menus that have been closed but
        // are still attached are ignored.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        // A String key matches TextView text and an Integer key matches a host view's widget id,
        // because the int id is boxed before equals compares it.
        if (view instanceof TextView && key.equals(((TextView) view).getText().toString())
                || view instanceof AppWidgetHostView && key.equals(((AppWidgetHostView) view).getAppWidgetId())) {
            found = view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // Each match in a later child overwrites an earlier one, so the deepest and last match
            // wins.
            found = find(((ViewGroup) view).getChildAt(i), key, found);
        }
        return found;
    }

    @Test
    public void customizeRowsOpenTheThemesTabs() {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        // Each entry is the row label, the expected tab_pos extra and the expected request code;
        // -1 is the request code a plain startActivity records.
        int[][] rows = {{R.string.themes, 0, 20}, {R.string.more_apps, 2, 24}, {R.string.lock_screen, 1, -1}};
        for (int i = 0; i < rows.length; i++) {
            desktopMenuRow(main, main.getString(R.string.customize));
            tapRow(main.desktopView, main.getString(rows[i][0]));
            IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(ThemesActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(rows[i][1], started.intent.getIntExtra("tab_pos", -1));
            assertEquals(rows[i][2], started.requestCode);
            // the interstitial is shown (and closed at once): the remove-ads offer follows each time
            assertEquals(i + 1, ShadowDialog.getShownDialogs().size());
            assertEquals("Remove Ads", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            assertNull(main.desktopView.customizeMenu);
        }
    }

    @Test
    public void wallpapersRowsOpenTheCameraTheChooserAndTheGallery() throws Exception {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        WallpaperManager wallpapers = WallpaperManager.getInstance(main);

        // Camera: the permission first, then the camera app
        desktopMenuRow(main, main.getString(R.string.wallpapers));
        tapRow(main.desktopView, main.getString(R.string.camera));
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).clearNextStartedActivities();
        // Request code 42 with grant result 0 (PERMISSION_GRANTED) stands in for the user allowing
        // the camera.
        main.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(main).getNextStartedActivity().getAction());

        // Wallpapers: the chooser (BackgroundSelectionTest runs it) for result 22
        desktopMenuRow(main, main.getString(R.string.wallpapers));
        tapRow(main.desktopView, main.getString(R.string.wallpapers));
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BackgroundSelection.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(22, pick.requestCode);

        // Gallery: storage permission 40, then the picker; the picked picture becomes the wallpaper
        desktopMenuRow(main, main.getString(R.string.wallpapers));
        tapRow(main.desktopView, main.getString(R.string.gallery));
        assertEquals(40, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(MainActivity.STORAGE_PERMISSION);
        // One 0 for each entry of STORAGE_PERMISSION, after the shadow application has granted
        // them, so the picker can open.
        main.onRequestPermissionsResult(40, MainActivity.STORAGE_PERMISSION, new int[]{0, 0});
        IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picture = new File(main.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 64 x 48 PNG, so the width check at the end can prove that this picture became
            // the wallpaper.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a picture that is gone by the time it comes back is refused
        Intent gone = new Intent().setData(Uri.fromFile(new File(main.getCacheDir(), "gone.png")));
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, gone);
        assertEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(main.getString(R.string.main_wallpaper_applied), ShadowToast.getTextOfLatestToast());
        assertEquals(64, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void systemWidgetIsPickedHostedAndResized() {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(main);
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("org.example.worldclock", "org.example.worldclock.ClockProvider");
        provider.label = "World clock";
        // Under the xhdpi qualifier the density is 2, so the px values below are twice the dp
        // values.
        provider.minWidth = 250;
        provider.minHeight = 220;
        shadowOf(widgetManager).addInstalledProvider(provider);

        desktopMenuRow(main, main.getString(R.string.widgets));
        tapRow(main.desktopView, main.getString(R.string.system));
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
        // The launcher allocates the id before the picker opens; the test binds it as the system
        // picker would.
        int widgetId = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // the system picker binds the chosen provider to the id and answers
        shadowOf(widgetManager).bindAppWidgetId(widgetId, provider.provider);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        assertEquals("World clock", DesktopItemDb.getSystemWidget("Widgets", true, widgetId, "ASC").label);

        // a long press on the widget opens its size menu; a step grows it by 30 dp and re-lays it out
        View container = (View) find(main.desktopView, widgetId, null).getParent();
        // The offset of 10 lands the press inside the container rather than on its edge.
        longPress(main.desktopView, container.getX() + 10, container.getY() + 10);
        tapRow(main.desktopView, main.getString(R.string.increase_width));
        // 155 dp is one 30 dp step more than the starting width, and 155 dp × 2 gives the 310 px
        // layout width.
        assertEquals(155, DesktopItemDb.getSystemWidget("Widgets", true, widgetId, "ASC").widgetWidthDp);
        assertEquals(310, ((View) find(main.desktopView, widgetId, null).getParent()).getLayoutParams().width);
        // shrinking stops at 180 px
        tapRow(main.desktopView, main.getString(R.string.decrease_height));
        // The first step takes 30 dp off the height; the second is refused with the toast, leaving
        // 80 dp.
        tapRow(main.desktopView, main.getString(R.string.decrease_height));
        assertEquals("Min height limit reached", ShadowToast.getTextOfLatestToast());
        assertEquals(80, DesktopItemDb.getSystemWidget("Widgets", true, widgetId, "ASC").widgetHeightDp);
    }

    @Test
    public void launcherWidgetsArePickedOnceEach() {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        int views = main.desktopView.getChildCount();
        // Indices in the launcher widget list; the third pick repeats the first to trigger the
        // duplicate check.
        int[] picks = {0, 4, 0}; // clock, RAM, clock again
        for (int pick : picks) {
            desktopMenuRow(main, main.getString(R.string.widgets));
            tapRow(main.desktopView, main.getString(R.string.launcher));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pick);
            LauncherTestSupport.idle(100);
        }
        assertEquals(main.getString(R.string.dlg_widget_already_added), ShadowToast.getTextOfLatestToast());
        List<DesktopItemDb> rows = DesktopItemDb.getAll("Widgets", "ASC");
        // The table already held one row, so two successful picks make three and the repeated
        // clock adds none.
        assertEquals(3, rows.size());
        // The ids 10001 and 10005 match list positions 0 and 4.
        assertEquals(10001, rows.get(1).widgetId);
        assertEquals(10005, rows.get(2).widgetId);
        // Exactly one new desktop view per widget that was accepted.
        assertEquals(views + 2, main.desktopView.getChildCount());
        assertNotNull(main.ramWidget);
    }

    @Test
    public void createFolderRowOpensItsDialog() {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        // This row opens its dialog directly, with no submenu to tap.
        desktopMenuRow(main, main.getString(R.string.create_folder));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.create_folder), shadowOf(dialog).getTitle().toString());
    }
}
