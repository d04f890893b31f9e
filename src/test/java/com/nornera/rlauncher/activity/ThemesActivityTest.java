/*
 * Drives the launcher through its desktop long-press menu into ThemesActivity and checks it
 * against a stub server on port 8089: each market page lists the server's rows, the slider follows
 * the header section it is given, and rows open an installed app, the store, or clear the applied
 * theme. desktopMenu and await are public helpers that BackgroundSelectionTest also uses; list
 * relies on await to wait for a page's rows before names reads their labels. The server is stopped
 * in a finally block, so the last step runs with no server and checks the load-failed message.
 */
package com.nornera.rlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.allarel.db.DesktopItemDb;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;
import com.nornera.rlauncher.adapter.FragmentListAdapter;
import com.nornera.rlauncher.model.AdItem;
import com.nornera.rlauncher.model.config.HeaderSection;
import com.nornera.rlauncher.util.LauncherPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** I1: Customize > Themes shows the market catalogue from the server; rows open apps, the store or the default theme. */
@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

    /** Long-presses the empty desktop, then taps the rows with these labels in turn (the last one shown: a submenu comes after its menu). */
    public static void desktopMenu(MainActivity main, String... rows) {
        View desktop = main.desktopView;
        // The DOWN and UP events share this down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        float x = desktop.getWidth() / 2f, y = desktop.getHeight() / 2f;
        desktop.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 700 ms before the UP is what makes this count as a long press rather than a
        // tap.
        LauncherTestSupport.idle(700);
        // The UP comes at the same point as the DOWN, so no movement cancels the press.
        desktop.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        LauncherTestSupport.idle(100);
        // Each label is looked up only after the previous click has opened the menu that holds it.
        for (String row : rows) {
            ArrayList<View> found = new ArrayList<>();
            desktop.findViewsWithText(found, row, View.FIND_VIEWS_WITH_TEXT);
            // When a label appears in both a menu and its submenu (Wallpapers twice in
            // BackgroundSelectionTest), the submenu's view is added later, so it is last in the
            // list.
            View view = found.get(found.size() - 1);
            // The match is usually the row's text view; the code climbs to the nearest ancestor
            // tagged with an Integer and clicks that ancestor as the row.
            while (!(view.getTag() instanceof Integer)) {
                view = (View) view.getParent();
            }
            view.performClick();
            LauncherTestSupport.idle(100);
        }
    }

    /** Lets the main looper run until done (the server answers on another thread), 5 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 50 ms of real time so the server thread can answer, then idles the
        // looper 50 ms so posted callbacks run. After 100 rounds it returns without failing, and
        // the caller's next assertion reports the timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            LauncherTestSupport.idle(50);
        }
    }

    /** The view of market page `index`. */
    private static View page(ThemesActivity themes, int index) {
        // The adapter is cast to FragmentListAdapter, and getItem(index) gives the page fragment
        // whose view is returned.
        return ((FragmentListAdapter) ((ViewPager) themes.findViewById(R.id.pager)).getAdapter()).getItem(index).getView();
    }

    /** The list of market page `index`, once its section has arrived. */
    private static RecyclerView list(ThemesActivity themes, int index) throws InterruptedException {
        RecyclerView list = page(themes, index).findViewById(R.id.rv_market);
        // An adapter alone is not enough: the list must also have laid out at least one row.
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /**
     * Joins the labels of the rows currently attached to the list, in layout order, with "|", so
     * only rows laid out on screen are counted.
     */
    private static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i > 0 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(R.id.launcher_name)).getText());
        }
        return names.toString();
    }

    @Test
    public void marketPagesComeFromTheServerAndRowsOpenAppsTheStoreOrTheDefaultTheme() throws Exception {
        // Pocket Torch is installed and Quick Notes is not; this split later shows one row opening
        // the app and another offering the store.
        LauncherTestSupport.installApp("org.example.pockettorch", "Pocket Torch");
        ThemeHandOffTest.installTheme();
        ActivityController<MainActivity> controller = LauncherTestSupport.startLauncher();
        MainActivity main = controller.get();
        // A theme is applied first, so the default-theme row at the end has a theme to remove.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("pkgeName", ThemeHandOffTest.THEME));
        String bin = main.getString(R.string.recycle_bin);
        assertTrue(DesktopItemDb.getItemByLabel(bin, "Desktop").get(0).useTheme);

        // The port matches the base URL used for the header section below.
        StubServer server = StubServer.start(8089);
        IntentForResult open;
        try {
            desktopMenu(main, main.getString(R.string.customize), main.getString(R.string.themes));
            open = shadowOf(main).getNextStartedActivityForResult();
            // MainActivity starts ThemesActivity for a result with request code 20; the same
            // intent is passed back to receiveResult at the end.
            assertEquals(20, open.requestCode);
            ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class, open.intent).setup().get();
            // Default theme is listed first; it is the row tapped at the end to remove the theme.
            assertEquals("Default theme|Aurora|Granite|Lagoon", names(list(themes, 0)));
            // The server's catalogue has three slides.
            assertEquals(3, ((ViewPager) themes.findViewById(R.id.imageSlider)).getAdapter().getCount());
            // a catalogue without slides leaves them; a later one with two shows those
            HeaderSection two = new HeaderSection();
            two.setBaseUrl("http://localhost:8089/images/");
            two.setHeader(new ArrayList<>(Arrays.asList(new AdItem("Aurora"), new AdItem("Granite"))));
            themes.setSlidingView(null);
            themes.setSlidingView(two);
            assertEquals(2, ((ViewPager) themes.findViewById(R.id.imageSlider)).getAdapter().getCount());

            // the bottom bar turns the pages
            BottomNavigationView bar = themes.findViewById(R.id.navigation);
            // Page index follows the bar item: theme 0, lock screen 1, apps 2, games 3.
            bar.setSelectedItemId(R.id.lock_screen_menu);
            assertEquals("Pebble Lock|Slate Lock|Comet Lock", names(list(themes, 1)));
            bar.setSelectedItemId(R.id.games_menu);
            assertEquals("Brick Tumble|Maze Walk|Word Garden", names(list(themes, 3)));
            bar.setSelectedItemId(R.id.app_menu);
            RecyclerView apps = list(themes, 2);
            assertEquals("Quick Notes|Pocket Torch|Tidy Files|Sky Clock", names(apps));

            // an installed app opens; one that is not offers its store page
            apps.getChildAt(1).performClick();
            assertEquals("org.example.pockettorch", shadowOf(themes).getNextStartedActivity().getComponent().getPackageName());
            // Row 0 is Quick Notes, which is not installed, so a confirm dialog appears first.
            apps.getChildAt(0).performClick();
            AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.install_app_title), shadowOf(install).getTitle().toString());
            install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            LauncherTestSupport.idle(100);
            Intent store = shadowOf(themes).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=org.example.quicknotes", store.getDataString());

            // the theme page's first row brings the default theme back
            bar.setSelectedItemId(R.id.theme_menu);
            // The bar goes back to page 0, and its first row is Default theme.
            list(themes, 0).getChildAt(0).performClick();
            assertTrue(themes.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
            // The result is fed to MainActivity as its onActivityResult would see it; the theme is
            // cleared only then, so this call must come before the asserts below.
            shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(themes).getResultIntent());
        } finally {
            // Stopping in finally frees port 8089 even when an assertion fails, so later tests can
            // start their own server there.
            server.stop();
        }
        // The theme is gone from the prefs, from the database row and from the drawn desktop item.
        assertNull(LauncherPrefs.getPkgName(main));
        assertNull(DesktopItemDb.getItemByLabel(bin, "Desktop").get(0).themePackage);
        assertFalse(ThemeHandOffTest.desktopItem(main, bin).useTheme);

        // without the server every page says so
        ThemesActivity offline = Robolectric.buildActivity(ThemesActivity.class, open.intent).setup().get();
        TextView message = page(offline, 0).findViewById(R.id.tv_market_message);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.market_load_failed), message.getText().toString());
    }
}
