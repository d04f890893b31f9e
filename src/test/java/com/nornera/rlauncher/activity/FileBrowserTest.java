/*
 * Tests the FileBrowser fragment that MainActivity shows over the desktop. `setUp` clears
 * FileProvider's cached roots, starts the launcher, and writes Docs/a.txt, Docs/b.txt and
 * Docs/sub/c.txt to external storage. The helpers find the fragment by the tag "FileBrowser",
 * toggle a row's selection with a long click, and pick rows from the latest PopupWindow. They
 * drive desktop icons with touch events at the centre of each icon's cell. As the toasts in these
 * tests show, file-operation rows 0 to 4 are delete, compress, extract, properties and add to
 * desktop. Work that runs in the background is awaited with `waitFor`, which runs the looper and
 * real time together.
 */
package com.nornera.rlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;
import com.nornera.rlauncher.util.LauncherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The file browser over the desktop, its popups, compress / extract, properties, the recycle bin. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    /**
     * The `pkg` value of the Recycle Bin's desktop item, used to find and touch its icon.
     */
    private static final String BIN = "computer.recycle.bin";
    private MainActivity main;
    private File docs;

    @Before
    public void setUp() throws IOException {
        // The cache is cleared before the launcher starts, so later FileProvider URIs are built
        // against this test's external storage.
        clearFileProviderRoots();
        main = LauncherTestSupport.startLauncher().get();
        docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        write(new File(docs, "a.txt"), "alpha");
        write(new File(docs, "b.txt"), "beta beta");
        // `write` creates the missing sub folder before writing c.txt.
        write(new File(docs, "sub/c.txt"), "gamma");
    }

    @Test
    public void aFolderAddedFromTheBrowserOpensItThereFromTheDesktop() {
        // from the Recycle Bin, Go up reaches Home (the storage root) and the folders there
        touchIcon(main, BIN, 0);
        FileBrowser fb = browser(main);
        fb.getView().findViewById(R.id.iv_more).performClick();
        // Row 5 of the more popup is Go up; from the bin it reaches Home, and tapping row 0 then
        // opens Docs.
        popupRow(5).performClick();
        assertEquals("Home", path(fb));
        assertEquals("[Docs]", names(fb));
        tapRow(fb, 0);
        select(fb, "a.txt");
        // With only a file selected, add-to-desktop refuses and asks for a single folder.
        fileOperation(fb, 4);
        assertEquals(main.getString(R.string.fb_select_one_folder), ShadowToast.getTextOfLatestToast());
        fb.getView().findViewById(R.id.iv_more).performClick();
        popupRow(5).performClick();
        // After going back up to Home, selecting the Docs folder lets add-to-desktop succeed.
        select(fb, "Docs");
        fileOperation(fb, 4);
        assertEquals(main.getString(R.string.fb_added_to_desktop), ShadowToast.getTextOfLatestToast());
        fb.getView().findViewById(R.id.iv_close).performClick();
        LauncherTestSupport.idle(300);

        // The desktop icon for the added folder has its absolute path as `pkg`, and a plain tap
        // opens the browser in that folder.
        touchIcon(main, docs.getAbsolutePath(), 0);
        fb = browser(main);
        assertEquals("Docs", path(fb));
        // Folders are listed before files: sub comes before a.txt even though alphabetical order
        // would put it last.
        assertEquals("[sub, a.txt, b.txt]", names(fb));

        tapRow(fb, 0);
        assertEquals("Docs/sub", path(fb));
        assertEquals("[c.txt]", names(fb));
        tapRow(fb, 0);
        // Tapping a file starts ACTION_VIEW with the type text/plain and a FileProvider content
        // URI under the "external" root.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals(Uri.parse("content://com.nornera.r.launcher.fileprovider/external/Docs/sub/c.txt"), view.getData());

        fb.getView().findViewById(R.id.iv_close).performClick();
        LauncherTestSupport.idle(300);
        // Closing the browser removes the fragment once 300 ms of idle have passed.
        assertNull(browser(main));
    }

    @Test
    public void compressesTwoFilesAndExtractsTheZip() throws Exception {
        FileBrowser fb = open(main, docs);
        fileOperation(fb, 1);
        assertEquals(main.getString(R.string.fb_nothing_selected), ShadowToast.getTextOfLatestToast());

        select(fb, "a.txt");
        select(fb, "b.txt");
        fileOperation(fb, 1);
        // The zip takes the current folder's name, and the listing shows Docs.zip after the files
        // that were already there.
        waitFor(() -> "Docs.zip created".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[sub, a.txt, b.txt, Docs.zip]", names(fb));

        select(fb, "a.txt");
        select(fb, "b.txt");
        select(fb, "Docs.zip");
        fileOperation(fb, 2);
        // Extracting Docs.zip creates a Docs folder, listed first, that holds the two files with
        // their original contents.
        waitFor(() -> main.getString(R.string.file_decompressed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[Docs, sub, a.txt, b.txt, Docs.zip]", names(fb));
        assertEquals(2, new File(docs, "Docs").list().length);
        assertEquals("alpha", new String(Files.readAllBytes(new File(docs, "Docs/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("beta beta", new String(Files.readAllBytes(new File(docs, "Docs/b.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void extractingABrokenOrEscapingZipFailsWithAnError() throws Exception {
        write(new File(docs, "broken.zip"), "not a zip archive");
        // escape.zip has a valid first entry followed by one whose path leads two levels up, out
        // of the folder it would be extracted into.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(docs, "escape.zip")))) {
            out.putNextEntry(new ZipEntry("ok.txt"));
            out.write(1);
            out.putNextEntry(new ZipEntry("../../escaped.txt"));
            out.write(2);
        }
        FileBrowser fb = open(main, docs);
        for (String zip : new String[]{"broken.zip", "escape.zip"}) {
            // The dialog record is reset on each pass so `waitFor` sees that pass's own error. The
            // second `select` call clears the zip before the next one is picked.
            ShadowAlertDialog.reset();
            select(fb, zip);
            fileOperation(fb, 2);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(main.getString(R.string.unzipping_error),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            select(fb, zip);
        }
        assertFalse(new File(docs.getParentFile(), "escaped.txt").exists());
        // Neither the climbing entry nor ok.txt, which came before it, is left on disk.
        assertFalse(new File(docs, "escape/ok.txt").exists());
    }

    @Test
    public void morePopupRowSixSelectsAndUnselectsAll() throws IOException {
        FileBrowser fb = open(main, docs.getParentFile());
        fb.getView().findViewById(R.id.iv_more).performClick();
        // At the storage root the more popup has 5 rows.
        assertEquals(5, ((RecyclerView) popupRow(0).getParent()).getAdapter().getItemCount());
        popupRow(1).performClick();

        write(new File(docs, "sub/d.txt"), "delta");
        tapRow(fb, 0);
        // Row 6 switches its label between Select all and Unselect all each time it is used.
        assertEquals(main.getString(R.string.select_all), morePopupRowSix(fb));
        popupRow(6).performClick();
        assertEquals(main.getString(R.string.unselect_all), morePopupRowSix(fb));
        popupRow(6).performClick();
        assertEquals(main.getString(R.string.select_all), morePopupRowSix(fb));
    }

    @Test
    public void propertiesShowOneSelectedFile() {
        FileBrowser fb = open(main, docs);
        select(fb, "a.txt");
        select(fb, "b.txt");
        // Properties with two files selected shows a toast and no dialog; with only a.txt selected
        // it reports its size as 5 bytes, the length of "alpha".
        fileOperation(fb, 3);
        assertEquals(main.getString(R.string.fb_select_one), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        select(fb, "b.txt");
        fileOperation(fb, 3);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("Name: a.txt\nPath: " + new File(docs, "a.txt").getAbsolutePath() + "\nSize: 5 B"));
    }

    /** A delete fills the recycle bin, Empty recycle bin clears it, the desktop icon follows. */
    @Test
    public void deleteFillsTheRecycleBinAndEmptyingClearsIt() {
        // The icon's resource name is recycle_bin while the bin is empty and recycle_bin_filled
        // once it holds files.
        assertEquals("recycle_bin", binIcon());
        FileBrowser fb = open(main, docs);
        select(fb, "a.txt");
        select(fb, "b.txt");
        // Delete inside a normal folder moves the selected files to the recycle bin.
        fileOperation(fb, 0);
        assertEquals(main.getString(R.string.fb_moved_to_recycle_bin), ShadowToast.getTextOfLatestToast());
        assertEquals("[sub]", names(fb));
        main.onBackPressed();
        LauncherTestSupport.idle(300);
        assertEquals("recycle_bin_filled", binIcon());

        touchIcon(main, BIN, 0);
        fb = browser(main);
        assertEquals("[a.txt, b.txt]", names(fb));
        select(fb, "b.txt");
        // The same delete run inside the bin removes the file for good.
        fileOperation(fb, 0);
        assertEquals(main.getString(R.string.fb_deleted_for_good), ShadowToast.getTextOfLatestToast());
        fb.getView().findViewById(R.id.iv_close).performClick();
        LauncherTestSupport.idle(300);
        // Only a.txt is left in the hidden recycle-bin folder, so the icon stays on filled.
        assertEquals("[a.txt]", Arrays.toString(LauncherUtils.getHiddenRecycleBin().list()));
        assertEquals("recycle_bin_filled", binIcon());

        // Emptying the bin asks for confirmation first, and the positive button empties it.
        systemMenuRowTwo();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LauncherTestSupport.idle(300);
        assertEquals(main.getString(R.string.dlg_recycle_bin_emptied), ShadowToast.getTextOfLatestToast());
        assertEquals(0, LauncherUtils.getHiddenRecycleBin().list().length);
        assertEquals("recycle_bin", binIcon());

        ShadowAlertDialog.reset();
        // With the bin already empty, the same menu row only shows a toast and opens no dialog.
        systemMenuRowTwo();
        assertEquals(main.getString(R.string.recycle_bin_already_empty), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Long-presses the Recycle Bin icon and taps row 2 (Empty recycle bin) of its SystemItemMenu. */
    private void systemMenuRowTwo() {
        // An 800 ms hold counts as a long press on the bin and opens its three-row menu.
        touchIcon(main, BIN, 800);
        ViewGroup menu = main.desktopView.findViewById(R.id.menu_container);
        assertEquals(3, menu.getChildCount());
        menu.getChildAt(2).performClick();
        LauncherTestSupport.idle(300);
    }

    /** The icon the desktop shows for the Recycle Bin, checked against its database row. */
    private String binIcon() {
        String shown = null;
        for (DesktopItem item : main.desktopView.mViews) {
            // The last matching item wins; the value is then checked against the database row, so
            // the view and the stored row must agree.
            shown = BIN.equals(item.pkg) ? item.resIdName : shown;
        }
        assertEquals(DesktopItemDb.getItemByLabel(main.getString(R.string.recycle_bin), "Desktop").get(0).resIdName, shown);
        return shown;
    }

    private static String path(FileBrowser fb) {
        return ((TextView) fb.getView().findViewById(R.id.et_path)).getText().toString();
    }

    private static void tapRow(FileBrowser fb, int position) {
        // `performItemClick` skips touch handling and passes the position as both the index and
        // the id.
        list(fb).performItemClick(list(fb).getChildAt(position), position, position);
        LauncherTestSupport.idle(300);
    }

    /** Opens the "more" popup (it has 7 rows here) and reads row 6. */
    private static CharSequence morePopupRowSix(FileBrowser fb) {
        fb.getView().findViewById(R.id.iv_more).performClick();
        // Seven rows are asserted here, compared with five at the storage root.
        assertEquals(7, ((RecyclerView) popupRow(0).getParent()).getAdapter().getItemCount());
        return ((TextView) popupRow(6).findViewById(R.id.tvLabel)).getText();
    }

    // helpers, also used by ImageViewerActivityTest

    /** FileProvider keeps its roots in a static cache, but each test has its own external storage. */
    static void clearFileProviderRoots() {
        // FileProvider's static `sCache` keeps the roots it has built, so clearing it makes the
        // next lookup build them again for this test's storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static FileBrowser open(MainActivity main, File folder) {
        // 300 ms of idle let the fragment transaction commit before the fragment is looked up.
        main.openFileBrowser(folder.getPath());
        LauncherTestSupport.idle(300);
        return browser(main);
    }

    private static FileBrowser browser(MainActivity main) {
        return (FileBrowser) main.getSupportFragmentManager().findFragmentByTag("FileBrowser");
    }

    static ListView list(FileBrowser fb) {
        // Each call idles 100 ms first so that pending list updates have landed.
        LauncherTestSupport.idle(100);
        return fb.getView().findViewById(R.id.lv_files);
    }

    /** The names the listing shows, in its order. */
    static String names(FileBrowser fb) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list(fb).getAdapter().getCount(); i++) {
            // The adapter's items are File objects, and only each file's name is shown.
            names.append(i > 0 ? ", " : "").append(((File) list(fb).getAdapter().getItem(i)).getName());
        }
        return "[" + names + "]";
    }

    /** DOWN at the cell of the desktop icon whose pkg is given, held for holdMillis, then UP. */
    private static void touchIcon(MainActivity main, String pkg, long holdMillis) {
        for (DesktopItem item : main.desktopView.mViews) {
            if (pkg.equals(item.pkg)) {
                // The press lands at the centre of the icon's cell: its x/y position plus half of
                // `mViewSize`.
                int x = item.xP + main.desktopView.mViewSize / 2;
                int y = item.yP + main.desktopView.mViewSize / 2;
                long t = SystemClock.uptimeMillis();
                main.desktopView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                LauncherTestSupport.idle(holdMillis);
                // UP carries the current uptime, so the looper time used for the hold is what
                // separates DOWN from UP; a hold of 0 gives a tap.
                main.desktopView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                LauncherTestSupport.idle(500);
                return;
            }
        }
        throw new AssertionError("no desktop icon " + pkg);
    }

    /** A long press on the named row toggles its selection. */
    private static void select(FileBrowser fb, String name) {
        ListView list = list(fb);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                // The adapter index is also used as the child index, which holds only while the
                // list is scrolled to its top.
                list.getChildAt(i).performLongClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the file-operations button, then the popup's row. */
    private static void fileOperation(FileBrowser fb, int row) {
        fb.getView().findViewById(R.id.tv_file_operations).performClick();
        popupRow(row).performClick();
        LauncherTestSupport.idle(100);
    }

    /** Row `row` of the popup that is showing. */
    private static View popupRow(int row) {
        LauncherTestSupport.idle(100);
        // The popup is the application's latest PopupWindow, and its content view must be a
        // RecyclerView that is showing.
        RecyclerView list = (RecyclerView) shadowOf((Application) LauncherTestSupport.app()).getLatestPopupWindow().getContentView();
        assertTrue(list.isShown());
        // `findViewHolderForAdapterPosition` returns null for a row that is not bound, which would
        // fail here.
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /** Runs the main looper while background work (AsyncTask, Glide, threads) finishes. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop runs up to 250 rounds of 20 ms looper time plus 20 ms of real sleep, about five
        // seconds of each. It does not fail on timeout, so the assertions that follow catch
        // unfinished work.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            LauncherTestSupport.idle(20);
            Thread.sleep(20);
        }
        LauncherTestSupport.idle(100);
    }
}
