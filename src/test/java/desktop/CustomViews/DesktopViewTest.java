/*
 * Exercises the launcher's desktop end to end under Robolectric: the tests start the real
 * activity, add shortcuts, and send touch events to tap, long-press and drag icons, folders and
 * widgets. Assertions read both the in-memory DesktopItem list and the rows saved through
 * DesktopItemDb, so each gesture is checked for its lasting effect. restart builds a fresh
 * activity over the same saved rows to prove that effect. start sets main and desktop, restart
 * replaces them, and every helper reads those two fields, so start must run first.
 */
package desktop.CustomViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;
import com.d.helper.WidgetHelper;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.dialog.WidgetPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.List;

/** The desktop from the app's start, tapped, long-pressed and dragged. */
@RunWith(RobolectricTestRunner.class)
public class DesktopViewTest {

    private MainActivity main;
    private DesktopView desktop;

    private void start() {
        LauncherTestSupport.installApp("org.example.notes", "Notes");
        LauncherTestSupport.installApp("org.example.maps", "Maps Navigator Pro");
        main = LauncherTestSupport.startLauncher().get();
        desktop = main.desktopView;
    }

    private void restart() {
        // Starts a second MainActivity without installing the apps again; 2000 ms of idling lets
        // it load and lay out the saved rows before desktop is read.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LauncherTestSupport.idle(2000);
        desktop = main.desktopView;
    }

    private DesktopItem addApp(String pkg, String label) {
        // addShortcut must report success; the item is then looked up by label, and the first item
        // with that label is returned.
        assertTrue(main.addShortcut(new DesktopItem("", label, "AppIcon", pkg, pkg + ".MainActivity", false, false, 0, true)));
        return item(label);
    }

    private DesktopItem item(String label) {
        for (DesktopItem it : desktop.mViews) {
            if (label.equals(it.label)) {
                return it;
            }
        }
        throw new AssertionError(label + " is not on the desktop");
    }

    private String launched() {
        return shadowOf(main).getNextStartedActivity().getComponent().getPackageName();
    }

    private void touch(int action, int x, int y) {
        // Down time and event time are both the current uptime, so each event carries its own
        // start rather than the gesture's original press time.
        long t = SystemClock.uptimeMillis();
        desktop.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // 300 ms of idling lets work the click posts, such as starting an activity, run before the
        // caller checks.
        LauncherTestSupport.idle(300);
    }

    private void longPress(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // No ACTION_UP is sent: after 700 ms the long press has fired while the finger counts as
        // down, so callers follow with a move, an up or a tap.
        LauncherTestSupport.idle(700);
    }

    /** Long press, a few moves (each followed by a frame, as the display would draw), release. */
    private void drag(int x, int y, int toX, int toY) {
        longPress(x, y);
        for (int s = 1; s <= 4; s++) {
            // Four moves at quarter steps; from x 100 to 300 they land at 150, 200, 250 and 300,
            // ending on the target before the release.
            touch(MotionEvent.ACTION_MOVE, x + (toX - x) * s / 4, y + (toY - y) * s / 4);
            frame();
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
        LauncherTestSupport.idle(300);
    }

    private void drag(DesktopItem from, DesktopItem to) {
        drag(cx(from), cy(from), cx(to), cy(to));
    }

    private Canvas frame() {
        // Drawing into an off-screen bitmap of the desktop's size runs its drawing code, and the
        // returned canvas's shadow keeps the text that was drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(desktop.getWidth(), desktop.getHeight(), Bitmap.Config.ARGB_8888));
        desktop.draw(canvas);
        return canvas;
    }

    private int cx(DesktopItem it) {
        return it.xP + desktop.mViewSize / 2;
    }

    private int cy(DesktopItem it) {
        return it.yP + desktop.mViewSize / 2;
    }

    private int rowY(DesktopItem it) {
        // Reads the saved row, not the in-memory item, so a position counts only once it has been
        // written.
        return DesktopItemDb.load(DesktopItemDb.class, it.mID).yP;
    }

    @Test
    public void firstLayoutSavesTheGridOnceWithTheDefaultItems() {
        start();
        int grid = desktop.totalGridSize;
        List<DesktopItemDb> cells = DesktopItemDb.getAll("Desktop", "ASC");
        // One saved row per grid cell, the first the Recycle Bin and all the others empty.
        assertEquals(grid, cells.size());
        assertEquals("Recycle Bin", cells.get(0).label);
        assertEquals(grid - 1, DesktopItemDb.getEmptySlots("Desktop").size());
        DesktopItemDb search = DesktopItemDb.getSearchWidget("Widgets", 10006, "ASC").get(0);
        // The search widget is saved at x 20, 75 pixels above the desktop's bottom edge.
        assertEquals(20, search.xP);
        assertEquals(desktop.getHeight() - 75, search.yP);

        addApp("org.example.maps", "Maps Navigator Pro");
        // Icons are scaled to the cell size mViewSize.
        assertEquals(desktop.mViewSize, item("Recycle Bin").icon.getWidth());
        Canvas canvas = frame();
        String drawn = "|";
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            drawn += shadowOf(canvas).getDrawnTextEvent(i).text + "|";
        }
        // Labels are joined with | so whole labels can be matched; the long app name is drawn cut
        // to ten characters plus two dots.
        assertTrue(drawn, drawn.contains("|Recycle Bin|") && drawn.contains("|Maps Navig..|"));

        // A later start, in landscape, adds nothing and gives the same rows their landscape cells.
        RuntimeEnvironment.setQualifiers("+land");
        restart();
        assertEquals(grid, DesktopItemDb.getAll("Desktop", "ASC").size());
        assertEquals(1, DesktopItemDb.getAll("Widgets", "ASC").size());
        List<DesktopItemDb> bins = DesktopItemDb.getItemByLabel("Recycle Bin", "Desktop");
        assertEquals(1, bins.size());
        DesktopItemDb bin = bins.get(0);
        // The landscape cell of the bin has xL 0 and the same vertical offset as its portrait row.
        assertEquals(0, bin.xL);
        assertEquals(bin.yP, bin.yL);
    }

    @Test
    public void tapOnAnAppIconLaunchesItsActivity() {
        start();
        DesktopItem notes = addApp("org.example.notes", "Notes");
        DesktopItem maps = addApp("org.example.maps", "Maps Navigator Pro");
        tap(cx(maps), cy(maps));
        assertEquals("org.example.maps.MainActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(cx(notes), cy(notes));
        assertEquals("org.example.notes", launched());
        // A tap at the centre of the rightmost cell in the Notes row starts nothing.
        tap(desktop.getWidth() - desktop.mViewSize / 2, cy(notes));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void longPressOpensTheMenuAndADragSwapsTwoIconsForGood() {
        start();
        DesktopItem notes = addApp("org.example.notes", "Notes");
        assertTrue(main.addShortcut(new DesktopItem("Work", "AppFolderIcon", "app_folder_0", "app_folder", false, 0, 0)));
        String[][] cases = {{"Notes", "Uninstall"}, {"Recycle Bin", "Empty recycle bin"}, {"Work", "Rename"}};
        for (String[] c : cases) {
            DesktopItem it = item(c[0]);
            longPress(cx(it), cy(it));
            // Each long press puts the desktop and the item into drag mode and opens a menu as the
            // desktop's last child, whose rows depend on the item's type.
            assertTrue(desktop.isInDragMode && it.isDraging);
            String rows = ShadowView.innerText(desktop.getChildAt(desktop.getChildCount() - 1));
            assertTrue(c[0] + ": " + rows, rows.contains(c[1]));
            // Releasing in place leaves the saved row unchanged, and the tap in the corner closes
            // the menu, leaving the desktop with one child.
            touch(MotionEvent.ACTION_UP, cx(it), cy(it));
            assertEquals(it.yP, rowY(it));
            tap(1, 1);
            assertEquals(1, desktop.getChildCount());
        }

        DesktopItem maps = addApp("org.example.maps", "Maps Navigator Pro");
        int notesY = notes.yP;
        int mapsY = maps.yP;
        // Dropping Notes on Maps swaps their saved rows; after the restart, Notes' old cell holds
        // Maps, so tapping it launches Maps.
        drag(notes, maps);
        assertEquals(mapsY, rowY(notes));
        assertEquals(notesY, rowY(maps));
        restart();
        tap(cx(notes), notesY + desktop.mViewSize / 2);
        assertEquals("org.example.maps", launched());
    }

    @Test
    public void appDroppedOnAFolderMovesInUnlessPresentOrFull() {
        start();
        assertTrue(main.addShortcut(new DesktopItem("Work", "AppFolderIcon", "app_folder_0", "app_folder", false, 0, 0)));
        DesktopItem folder = item("Work");
        DesktopItem notes = addApp("org.example.notes", "Notes");
        drag(notes, folder);
        // A drop on the folder moves Notes into the folder's rows and leaves an empty cell where
        // Notes was.
        assertEquals("Notes", DesktopItemDb.getAll("Work", "ASC").get(0).label);
        assertEquals("AppEmpty", DesktopItemDb.load(DesktopItemDb.class, notes.mID).type);

        notes = addApp("org.example.notes", "Notes");
        drag(notes, folder);
        // A second Notes shortcut dropped on the folder is refused as a duplicate and stays on the
        // desktop.
        assertEquals(main.getString(R.string.Shortcut_already_present), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DesktopItemDb.getAll("Work", "ASC").size());
        assertEquals("Notes", DesktopItemDb.load(DesktopItemDb.class, notes.mID).label);

        // 19 more apps bring the folder to 20; a further drop is refused with the limit toast, and
        // Maps keeps its row.
        for (int i = 1; i < 20; i++) {
            WidgetHelper.addToFolder("Work", new DesktopItem("", "App " + i, "AppIcon", "org.example.a" + i, "A", false, false, 0, true));
        }
        DesktopItem maps = addApp("org.example.maps", "Maps Navigator Pro");
        int mapsY = maps.yP;
        drag(maps, folder);
        assertEquals(main.getString(R.string.shortcut_limit_reached), ShadowToast.getTextOfLatestToast());
        assertEquals(20, DesktopItemDb.getAll("Work", "ASC").size());
        assertEquals(mapsY, rowY(maps));
    }

    @Test
    public void launcherWidgetDragSavesItsPlaceAndTheRemoveTargetRemovesIt() {
        start();
        new WidgetPickerDialog(main).showDialog();
        // Picker row 1 adds the battery widget, which is appended as the last desktop item.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        LauncherTestSupport.idle(300);
        assertNotNull(main.batteryWidget);
        DesktopItem battery = desktop.mViews.get(desktop.mViews.size() - 1);

        // Saved where it is put down; the search widget over the remove target was not dragged.
        drag(desktop.mViewSize + 2, 5, 200, 230);
        DesktopItemDb row = DesktopItemDb.getSystemWidget("Widgets", false, 10002, "ASC");
        assertEquals((int) battery.view.getX(), row.xP);
        assertEquals((int) battery.view.getY(), row.yP);
        assertTrue(row.yP > 100);
        assertEquals(2, DesktopItemDb.getAll("Widgets", "ASC").size());

        // The drag starts 20 px inside the widget's saved corner and ends near the bottom centre
        // on the remove target, which clears the activity's field, the saved row and the view's
        // parent while the search widget remains.
        drag(row.xP + 20, row.yP + 20, desktop.getWidth() / 2, desktop.getHeight() - 50);
        assertNull(main.batteryWidget);
        assertNull(DesktopItemDb.getSystemWidget("Widgets", false, 10002, "ASC"));
        assertNull(battery.view.getParent());
        assertEquals(1, DesktopItemDb.getSearchWidget("Widgets", 10006, "ASC").size());
    }
}
