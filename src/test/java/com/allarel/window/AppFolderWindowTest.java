/*
 * Builds app folders on the desktop with real touch events and menus, then checks the folder
 * window and the PIN-guarded Locked Apps folder. start() installs two apps and opens the start
 * menu; startMenuRow() acts on the start menu's popup, while menu(), tap() and drag() send events
 * to the desktop or to a FolderView. Results are checked through DesktopItemDb, LockedAppManager,
 * toasts and the FolderView's private mViews list.
 */
package com.allarel.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;
import com.nornera.rlauncher.activity.HideAppSetPin;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.data.LockedAppManager;
import com.nornera.rlauncher.util.LauncherPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import desktop.CustomViews.DesktopView;
import desktop.CustomViews.FolderView;

/** Folders made on the desktop, their window, and the Locked Apps folder with its PIN. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppFolderWindowTest {

    private MainActivity main;
    private DesktopView dv;

    /**
     * Sends the coordinates as given, so callers pass view-local positions such as cell centres.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        // Down and up with no wait between them make a short tap; the idle afterwards lets the
        // click's work finish.
        LauncherTestSupport.idle(300);
    }

    private void drag(View v, float x, float y, float toX, float toY) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        // Holding 800 ms turns the press into a long press; a drag that starts and ends at the
        // same point opens the item's menu.
        LauncherTestSupport.idle(800);
        // The move through the midpoint, before the one to the target, gives the gesture a path
        // from start to end.
        touch(v, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        touch(v, MotionEvent.ACTION_MOVE, toX, toY);
        touch(v, MotionEvent.ACTION_UP, toX, toY);
        LauncherTestSupport.idle(300);
    }

    private float[] at(String label) {
        for (DesktopItem d : dv.mViews) {
            // A null label selects the first AppEmpty cell; otherwise the first real item with
            // that label is taken.
            if (label == null ? "AppEmpty".equals(d.type) : label.equals(d.label) && !"AppEmpty".equals(d.type)) {
                // Returns the centre of the cell, half of mViewSize past xP and yP; with no match
                // the method returns null.
                return new float[]{d.xP + dv.mViewSize / 2f, d.yP + dv.mViewSize / 2f};
            }
        }
        return null;
    }

    /** Long-presses the cell (an empty one for null) and returns the rows of the menu that opened. */
    private ViewGroup menu(String label) {
        float[] c = at(label);
        drag(dv, c[0], c[1], c[0], c[1]);
        // The menu is taken to be the last child added to the desktop view.
        return dv.getChildAt(dv.getChildCount() - 1).findViewById(R.id.menu_container);
    }

    private <T extends View> T child(int id) {
        for (int i = 0; i < dv.getChildCount(); i++) {
            // Returns the view with the id from the first child of dv that contains it, or null
            // when no child holds it.
            if (dv.getChildAt(i).findViewById(id) != null) return dv.getChildAt(i).findViewById(id);
        }
        return null;
    }

    /** Types text into the latest dialog's field and presses OK. */
    private static AlertDialog enter(int field, String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog is returned so the caller can check with isShowing() whether the input was
        // accepted.
        return dialog;
    }

    private List<String> shown(FolderView fv) {
        List<String> labels = new ArrayList<>();
        // mViews is private in FolderView and is read by reflection; empty cells are left out so
        // only the app labels remain.
        for (DesktopItem d : ReflectionHelpers.<List<DesktopItem>>getField(fv, "mViews")) {
            if (!"AppEmpty".equals(d.type)) labels.add(d.label);
        }
        return labels;
    }

    private static <T extends View> T laidOut(T v) {
        // The view is measured and laid out at 600 by 1600 by hand, so that a list or grid creates
        // its child views in the test.
        v.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 600, 1600);
        return v;
    }

    /** Long-presses the start menu's app and taps row `row` of its popup. */
    private void startMenuRow(String label, int row) {
        RecyclerView grid = laidOut(main.findViewById(R.id.rv_start_menu));
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every child whose name matches is long-pressed, not only the first one.
            if (label.equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString())) {
                grid.getChildAt(i).performLongClick();
            }
        }
        // The popup opened by the long click is taken as the application's latest PopupWindow.
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        laidOut((RecyclerView) popup.getContentView().findViewById(R.id.rv_app_options)).getChildAt(row).performClick();
        LauncherTestSupport.idle(200);
    }

    private void start() {
        LauncherTestSupport.installApp("org.example.notes", "Notes");
        LauncherTestSupport.installApp("org.example.maps", "Maps");
        main = LauncherTestSupport.startLauncher().get();
        dv = main.desktopView;
        // Opens the start menu, which startMenuRow() needs before it can find rv_start_menu's
        // rows.
        main.findViewById(R.id.iv_start).performClick();
    }

    @Test
    public void aFolderIsNamedFilledOpenedLaunchedFromAndEmptiedByDrag() {
        start();
        // Row 0 of each app's popup; afterwards both apps are found on the desktop.
        startMenuRow("Notes", 0);
        startMenuRow("Maps", 0);
        // Row 4 of an empty cell's menu opens the new-folder dialog.
        menu(null).getChildAt(4).performClick();
        // A name of only spaces is refused with the empty-name toast.
        enter(R.id.et_folder_name, " ");
        assertEquals(main.getString(R.string.dlg_folder_name_empty), ShadowToast.getTextOfLatestToast());
        // A name already in use is refused and the dialog stays open.
        assertTrue(enter(R.id.et_folder_name, main.getString(R.string.recycle_bin)).isShowing());
        assertEquals(main.getString(R.string.dlg_folder_name_taken), ShadowToast.getTextOfLatestToast());
        // " Games " is accepted and the folder is then found as "Games".
        assertFalse(enter(R.id.et_folder_name, " Games ").isShowing());

        // Both apps are dragged onto the folder and leave the desktop.
        float[] folder = at("Games");
        for (String app : new String[]{"Notes", "Maps"}) {
            // at() is called for every drag, because earlier drags can move items in dv.mViews.
            drag(dv, at(app)[0], at(app)[1], folder[0], folder[1]);
        }
        assertEquals(2, DesktopItemDb.getAll("Games", "ASC").size());

        tap(dv, folder[0], folder[1]);
        FolderView fv = child(R.id.folder_view);
        // mViewSize is used as the cell size inside the folder: s / 2 is the first cell's centre
        // and s * 1.5f the second's.
        float s = fv.mViewSize;
        assertEquals("Games", ((TextView) child(R.id.folder_title)).getText().toString());
        assertEquals(List.of("Notes", "Maps"), shown(fv));
        // Notes opens from its long-press menu, Maps with a tap after it; the tap closes the window.
        drag(fv, s / 2, s / 2, s / 2, s / 2);
        ((ViewGroup) dv.contexMenu.getMenu().findViewById(R.id.menu_container)).getChildAt(0).performClick();
        assertEquals("org.example.notes", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        // a long press below the icons, dragged out of the panel, moves nothing
        drag(fv, s / 2, s + 10, s / 2, fv.getHeight() + 200);
        assertEquals(2, DesktopItemDb.getAll("Games", "ASC").size());
        // A tap on the second cell launches Maps and closes the folder window.
        tap(fv, s * 1.5f, s / 2);
        assertEquals("org.example.maps", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        assertNull(child(R.id.folder_view));

        // Maps is dragged out of the panel: back on the desktop, one app left in the folder.
        tap(dv, folder[0], folder[1]);
        fv = child(R.id.folder_view);
        // Dropping Maps below the panel takes it out of the folder: it returns to the desktop as
        // an AppIcon and one app stays in Games.
        drag(fv, s * 1.5f, s / 2, s * 1.5f, fv.getHeight() + 200);
        assertNull(child(R.id.folder_view));
        assertEquals("AppIcon", DesktopItemDb.getItemByLabel("Maps", "Desktop").get(0).type);
        assertEquals(1, DesktopItemDb.getAll("Games", "ASC").size());
    }

    @Test
    public void lockedAppsAreUnlockedOnlyWithTheRightPin() {
        start();
        String locked = main.getString(R.string.locked_apps);
        startMenuRow("Notes", 0);
        // The Locked Apps folder is added as a shortcut of type LockedAppFolderIcon.
        assertTrue(main.addShortcut(new DesktopItem(locked, "LockedAppFolderIcon", "locked_app_folder", "launcher_app_locked")));
        // Locking needs a PIN first.
        startMenuRow("Notes", 3);
        assertEquals(main.getString(R.string.dlg_set_pin_first), ShadowToast.getTextOfLatestToast());
        assertEquals(HideAppSetPin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Once a PIN is stored, the same row locks each app.
        LauncherPrefs.setAppPin(main, "2468");
        startMenuRow("Notes", 3);
        startMenuRow("Maps", 3);
        assertEquals(2, new LockedAppManager().getAll().size());
        // Locking marks the desktop row of the app as isLocked.
        assertTrue(DesktopItemDb.getItemByLabel("Notes", "Desktop").get(0).isLocked);

        // Row 0 of the Locked Apps menu opens its folder window with the locked apps.
        menu(locked).getChildAt(0).performClick();
        FolderView fv = child(R.id.folder_view);
        float s = fv.mViewSize;
        assertEquals(List.of("Notes", "Maps"), shown(fv));
        // Remove in the locked folder asks for the PIN: a wrong one changes nothing.
        drag(fv, s / 2, s / 2, s / 2, s / 2);
        ((ViewGroup) dv.contexMenu.getMenu().findViewById(R.id.menu_container)).getChildAt(1).performClick();
        enter(R.id.et_pin, "1357");
        // A wrong PIN gives a toast and leaves both apps locked.
        assertEquals(main.getString(R.string.dlg_wrong_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(2, new LockedAppManager().getAll().size());
        // The right PIN closes the dialog, takes Notes out of the folder and clears its isLocked
        // flag.
        assertFalse(enter(R.id.et_pin, "2468").isShowing());
        assertEquals(List.of("Maps"), shown(fv));
        assertFalse(DesktopItemDb.getItemByLabel("Notes", "Desktop").get(0).isLocked);

        // A long press on the folder's empty cell, then a frame: no recycled drag shadow is drawn.
        touch(fv, MotionEvent.ACTION_DOWN, s * 1.5f, s / 2);
        LauncherTestSupport.idle(800);
        touch(fv, MotionEvent.ACTION_MOVE, s * 1.5f, s / 2);
        fv.draw(new Canvas(Bitmap.createBitmap(fv.getWidth(), fv.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(fv, MotionEvent.ACTION_UP, s * 1.5f, s / 2);
        LauncherTestSupport.idle(300);

        // The unlocked app opens from the desktop without a PIN.
        tap(dv, 1, 1);
        // Opening Notes from the desktop now needs no PIN.
        tap(dv, at("Notes")[0], at("Notes")[1]);
        assertEquals("org.example.notes", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        // Unlock apps (Locked Apps' menu) takes the rest.
        menu(locked).getChildAt(2).performClick();
        enter(R.id.et_pin, "2468");
        assertEquals(0, new LockedAppManager().getAll().size());
        // Running it again with nothing locked gives the "Locked apps not found" toast.
        menu(locked).getChildAt(2).performClick();
        assertEquals("Locked apps not found", ShadowToast.getTextOfLatestToast());
    }
}
