/*
 * Drives each of the launcher's built-in widgets through the real desktop UI under Robolectric. A
 * long press on an empty desktop cell, two menu rows and a picker row add the widget. The tests
 * then assert on the widget's views, toasts, started intents, permission requests and saved
 * preferences. Device state (clock, battery broadcasts, storage and memory figures, location, a
 * local HTTP server, an audio provider, media players) is set through Robolectric shadows before
 * or while the launcher runs. Picker rows pair with fixed widget ids, row 0 with 10001 up to row 6
 * with 10007, and addWidget uses the id to find the added view.
 */
package com.welrovan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Audio.Media;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import com.allarel.model.DesktopItem;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.util.LauncherPrefs;
import com.nornera.rlauncher.util.LauncherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

/** The launcher's own widgets, each added from the desktop menu (Widgets > Launcher > picker row). */
@RunWith(RobolectricTestRunner.class)
public class LauncherWidgetsTest {

    /**
     * The music tests grant exactly this array, and the permission results fed back to the
     * activity must match it.
     */
    private static final String[] STORAGE = MainActivity.STORAGE_PERMISSION;
    /**
     * Data paths the AudioTable provider returns; songs() registers player info under these same
     * paths, and the third music test makes the second one fail to load.
     */
    private static final String[] SONGS = {"/sdcard/Music/morning_walk.mp3", "/sdcard/Music/night_drive.mp3"};

    @Test
    public void clockShowsTheDeviceTimeAndFollowsIt() {
        // The clock is set to 21:41:30 so that one minute of looper time, idled below, moves the
        // display from :41 to :42 without crossing an hour.
        Calendar now = Calendar.getInstance();
        now.set(2024, Calendar.MAY, 17, 21, 41, 30);
        SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
        MainActivity main = LauncherTestSupport.startLauncher().get();
        // the host leaves the window hidden; only a shown window lets a TextClock tick
        main.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        TextClock time = (TextClock) find(addWidget(main, 0, 10001), TextClock.class::isInstance);
        // The expected text follows the TextClock's own 12/24-hour mode, so the assertion holds in
        // either setting; 21:41 reads as 9:41 in 12-hour form.
        assertEquals(time.is24HourModeEnabled() ? "21:41" : "9:41", time.getText().toString());
        // Advancing looper time by 60000 ms takes the clock to 21:42:30, so only a minute tick can
        // have changed the text.
        LauncherTestSupport.idle(60_000);
        assertEquals(time.is24HourModeEnabled() ? "21:42" : "9:42", time.getText().toString());
    }

    @Test
    public void batteryShowsTheLastBroadcastAndItsLevelIcon() {
        // The sticky broadcast is in place before the launcher starts, so the widget must read the
        // current state when it registers rather than wait for a change.
        LauncherTestSupport.app().sendStickyBroadcast(battery(80, BatteryManager.BATTERY_STATUS_CHARGING));
        MainActivity main = LauncherTestSupport.startLauncher().get();
        View widget = addWidget(main, 1, 10002);
        assertEquals("80%", text(widget, R.id.tv_battery));
        assertEquals("Charging", text(widget, R.id.tv_battery_info));
        assertEquals(R.drawable.charging, icon(widget, R.id.iv_battery));

        // A later, non-sticky broadcast checks that the widget keeps listening: level 35 of scale
        // 100 shows as 35%, the status as Discharging and the icon as the battery_40 resource.
        main.sendBroadcast(battery(35, BatteryManager.BATTERY_STATUS_DISCHARGING));
        LauncherTestSupport.idle(100);
        assertEquals("35%", text(widget, R.id.tv_battery));
        assertEquals("Discharging", text(widget, R.id.tv_battery_info));
        assertEquals(R.drawable.battery_40, icon(widget, R.id.iv_battery));
    }

    @Test
    public void storageShowsTheDevicesFreeAndTotalSpace() {
        // 4096-byte blocks: 16 GiB in all, 5.5 GiB available
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4194304, 1500000, 1441792);
        View widget = addWidget(LauncherTestSupport.startLauncher().get(), 2, 10003);
        assertEquals("5.50 GB", text(widget, R.id.tv_free_space));
        assertEquals("16.00 GB", text(widget, R.id.tv_total_space));
    }

    @Test
    public void ramShowsUsedAndTotalMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB total and 3L << 29 is 1.5 GiB available, so the widget should show
        // used memory as 4 - 1.5 = 2.50 GB.
        info.totalMem = 4L << 30;
        info.availMem = 3L << 29;
        shadowOf((ActivityManager) LauncherTestSupport.app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        View widget = addWidget(LauncherTestSupport.startLauncher().get(), 4, 10005);
        assertEquals("2.50 GB", text(widget, R.id.tv_usedRam));
        assertEquals("4.00 GB", text(widget, R.id.tv_totalRam));
    }

    @Test
    public void weatherRefreshAsksLocationFetchesStoresAndKeepsItOffline() throws Exception {
        // The server answers the launcher's HTTP requests on port 8089; the finally block stops it
        // unless the test has already stopped it and nulled the reference.
        StubServer server = StubServer.start(8089);
        try {
            MainActivity main = LauncherTestSupport.startLauncher().get();
            // the server's promoted app refreshes the desktop (and rebuilds its widgets) once it arrives
            waitFor(() -> main.desktopView.mViews.stream().anyMatch(c -> "AppAdIcon".equals(c.type)));
            // Adding the widget only after that refresh means the view held here is the one that
            // stays on the desktop.
            View widget = addWidget(main, 3, 10004);
            View refresh = widget.findViewById(R.id.iv_refresh_weather_loc);
            // Before any refresh, the location line shows the no-weather string.
            assertEquals(main.getString(R.string.widget_weather_none), text(widget, R.id.tv_weather_loc));

            // permission first; granted, but no location is known yet
            refresh.performClick();
            // The refresh click requests coarse location with code 43; the test grants it and
            // calls onRequestPermissionsResult by hand, since Robolectric does not deliver the
            // result itself.
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            assertEquals(43, asked.requestCode);
            assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
            shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
            main.onRequestPermissionsResult(43, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            // Granted but with no last known location, the launcher toasts and stores no weather
            // info.
            assertEquals(main.getString(R.string.main_location_not_available), ShadowToast.getTextOfLatestToast());
            assertNull(LauncherUtils.retrieveWeatherInfo(main));

            LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
            Location paris = new Location(LocationManager.NETWORK_PROVIDER);
            paris.setLatitude(48.85);
            paris.setLongitude(2.35);
            // Enabling the network provider with a last known fix gives the next refresh a
            // location to send.
            shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, paris);
            refresh.performClick();
            // The fetch completes on another thread, so the test polls until weather info has been
            // stored.
            waitFor(() -> LauncherUtils.retrieveWeatherInfo(main) != null);
            // the stand-in's reply: 30 - 0.45 * 48.85 + 3 * sin(2.35 deg) = 8.14 degrees; condition 51 % 5 = Clouds
            assertEquals("8°C", text(widget, R.id.tv_temp));
            assertEquals("Lat 48.85, Lon 2.35", text(widget, R.id.tv_weather_loc));
            assertEquals("Clouds", text(widget, R.id.tv_weather_cond));
            assertEquals(R.drawable.weather_clouds, icon(widget, R.id.iv_weather_cond));

            server.stop();
            // Nulling the reference keeps the finally block from stopping the server a second
            // time.
            server = null;
            refresh.performClick();
            // With the server gone the request fails; the launcher toasts that weather was not
            // updated, and both the widget and the stored info keep the last values.
            waitFor(() -> main.getString(R.string.main_weather_not_updated).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("8°C", text(widget, R.id.tv_temp));
            assertEquals("Lat 48.85, Lon 2.35", LauncherUtils.retrieveWeatherInfo(main).getLocation());
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    @Test
    public void searchOpensGlobalSearchAndAHeardPhraseRunsAWebSearch() throws Exception {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        // the search bar is on the desktop from the start: picking it again is refused
        View widget = addWidget(main, 5, 10006);
        // The refusal still leaves the original search widget with id 10006 on the desktop, and
        // addWidget returns that view.
        assertEquals(main.getString(R.string.dlg_widget_already_added), ShadowToast.getTextOfLatestToast());
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which the launcher answers with the unsupported-feature toast.
        shadowOf(main.getApplication()).checkActivities(true);
        widget.findViewById(R.id.iv_voice_search).performClick();
        assertEquals("Feature not supported on this device", ShadowToast.getTextOfLatestToast());

        ComponentName searchApp = LauncherTestSupport.installApp("org.example.search", "Search");
        // Registering the installed app for global search, speech recognition and web search lets
        // all three intents resolve; each filter carries CATEGORY_DEFAULT so implicit starts can
        // match it.
        for (String action : new String[]{SearchManager.INTENT_ACTION_GLOBAL_SEARCH,
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH, Intent.ACTION_WEB_SEARCH}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(main.getPackageManager()).addIntentFilterForActivity(searchApp, filter);
        }
        // SearchManager asks the system service for the device's global search app
        SearchManager searchManager = (SearchManager) main.getSystemService(Context.SEARCH_SERVICE);
        Class<?> service = Class.forName("android.app.ISearchManager", true, SearchManager.class.getClassLoader());
        // A dynamic proxy replaces the SearchManager's service interface: getGlobalSearchActivity
        // answers with the installed app and every other call returns null.
        ReflectionHelpers.setField(searchManager, "mService", Proxy.newProxyInstance(service.getClassLoader(),
                new Class<?>[]{service}, (p, m, a) -> "getGlobalSearchActivity".equals(m.getName()) ? searchApp : null));
        widget.findViewById(R.id.iv_search_btn).performClick();
        Intent global = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, global.getAction());
        assertEquals(searchApp, global.getComponent());

        // no Google app here: the mic falls back to the system recognizer
        widget.findViewById(R.id.iv_voice_search).performClick();
        ShadowActivity.IntentForResult speech = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        // The speech request is started for a result with code 1234; receiveResult then hands back
        // two candidate phrases.
        assertEquals(1234, speech.requestCode);
        shadowOf(main).receiveResult(speech.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("weather in paris", "whether in paris"))));
        // Only the first recognized phrase becomes the web search query.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
        assertEquals("weather in paris", web.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void musicAsksStoragePlaysSongsInTurnAndResumesTheLastAfterRestart() {
        // Lengths of 180 s and 200 s mean no song reaches its end during this test.
        songs(180_000, 200_000);
        ActivityController<MainActivity> controller = LauncherTestSupport.startLauncher();
        MainActivity main = controller.get();
        View widget = addWidget(main, 6, 10007);

        // no storage access yet: play asks again instead of playing
        assertEquals(37, shadowOf(main).getLastRequestedPermission().requestCode);
        widget.findViewById(R.id.play_iv).performClick();
        assertEquals(37, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        // Once the result is delivered, the songs load off the main thread and the first one is
        // shown with the play icon, not yet playing.
        main.onRequestPermissionsResult(37, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "Morning Walk".equals(text(widget, R.id.music_tv)));
        assertEquals("The Hikers", text(widget, R.id.tv_album_title));
        assertEquals(R.drawable.play, icon(widget, R.id.play_iv));

        // Play, then next reaches Night Drive; another next at the last song toasts instead of
        // wrapping; prev returns to Morning Walk; next and a play click leave Night Drive paused,
        // and its _ID 2 is saved.
        widget.findViewById(R.id.play_iv).performClick();
        assertEquals(R.drawable.pause, icon(widget, R.id.play_iv));
        widget.findViewById(R.id.next_iv).performClick();
        assertEquals("Night Drive", text(widget, R.id.music_tv));
        widget.findViewById(R.id.next_iv).performClick();
        assertEquals("Last song is already playing", ShadowToast.getTextOfLatestToast());
        widget.findViewById(R.id.prev_iv).performClick();
        assertEquals("Morning Walk", text(widget, R.id.music_tv));
        widget.findViewById(R.id.next_iv).performClick();
        widget.findViewById(R.id.play_iv).performClick();
        assertEquals(R.drawable.play, icon(widget, R.id.play_iv));
        assertEquals(2L, LauncherPrefs.getMusicWidgetSongId(main));

        // Tearing down the first activity and starting another reads the saved id 2 back, so the
        // restored widget shows Night Drive.
        controller.pause().stop().destroy();
        View restored = LauncherTestSupport.startLauncher().get().mMusicWidget.getViewContainer();
        waitFor(() -> "Night Drive".equals(text(restored, R.id.music_tv)));
    }

    @Test
    public void musicMovesOnWhenASongEndsAndWrapsToTheFirst() {
        // Short lengths of 1000 and 2000 ms let the looper idles below reach each song's end.
        songs(1000, 2000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity main = LauncherTestSupport.startLauncher().get();
        View widget = addWidget(main, 6, 10007);
        waitFor(() -> "Morning Walk".equals(text(widget, R.id.music_tv)));
        widget.findViewById(R.id.play_iv).performClick();
        // 1100 ms passes the 1000 ms first song, so playback moves to Night Drive; 2100 ms more
        // passes its 2000 ms end and, with no later song, wraps to Morning Walk and saves id 1.
        LauncherTestSupport.idle(1100);
        assertEquals("Night Drive", text(widget, R.id.music_tv));
        LauncherTestSupport.idle(2100);
        assertEquals("Morning Walk", text(widget, R.id.music_tv));
        assertEquals(1L, LauncherPrefs.getMusicWidgetSongId(main));

        // a desktop refresh rebuilds the widget: the playing player is released, not left running
        MediaPlayer first = ReflectionHelpers.getField(main.mMusicWidget, "mediaPlayer");
        // Adding any widget, here the clock, refreshes the desktop and triggers that rebuild.
        addWidget(main, 0, 10001);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void musicStopsWhenTheNextSongCannotBeRead() {
        songs(1000, 2000);
        // Setting the second song's data source throws, so the move after the first song ends has
        // nothing it can play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(SONGS[1]), new IOException("unreadable"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity main = LauncherTestSupport.startLauncher().get();
        View widget = addWidget(main, 6, 10007);
        waitFor(() -> "Morning Walk".equals(text(widget, R.id.music_tv)));
        MediaPlayer player = ReflectionHelpers.getField(main.mMusicWidget, "mediaPlayer");
        // ASSERT makes any call that is illegal in the player's current state fail the test at
        // once.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        widget.findViewById(R.id.play_iv).performClick();
        LauncherTestSupport.idle(1100);
        // After the 1000 ms first song ends and the next cannot be read, the same player is back
        // in IDLE rather than playing.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
    }

    /** Two songs in MediaStore's audio table, playable for the given lengths. */
    private static void songs(int firstMillis, int secondMillis) {
        // Registers AudioTable under the media authority that MediaStore URIs use, then gives each
        // song path a duration so the shadow player has media info for it.
        Robolectric.setupContentProvider(AudioTable.class, "media");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONGS[0]), new ShadowMediaPlayer.MediaInfo(firstMillis, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONGS[1]), new ShadowMediaPlayer.MediaInfo(secondMillis, 0));
    }

    /** Stands in for MediaStore's audio table. */
    public static class AudioTable extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same two rows whatever its URI, projection, selection or order;
            // the DURATION column stays 180000 and 200000 while songs() sets the lengths the
            // player uses.
            MatrixCursor cursor = new MatrixCursor(new String[]{Media._ID, Media.ARTIST, Media.TITLE, Media.DATA,
                    Media.DISPLAY_NAME, Media.DURATION});
            cursor.addRow(new Object[]{1L, "The Hikers", "Morning Walk", SONGS[0], "morning_walk.mp3", 180_000L});
            cursor.addRow(new Object[]{2L, "Lane Four", "Night Drive", SONGS[1], "night_drive.mp3", 200_000L});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static Intent battery(int level, int status) {
        // Scale 100 makes the level the percentage the widget shows.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        // Returns the resource id the ImageView's drawable was created from, which Robolectric
        // records when it loads a resource drawable.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the main looper until cond holds (Volley and song loading work on other threads). */
    private static void waitFor(BooleanSupplier cond) {
        // Once System.currentTimeMillis passes 10 s beyond the start, the loop fails with "timed
        // out".
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs whatever other threads have posted to the main looper before the
            // condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    /** Long-press an empty cell, Widgets > Launcher, the picker's row; returns that widget's view on the desktop. */
    private static View addWidget(MainActivity main, int row, int widgetId) {
        DesktopItem empty = null;
        for (DesktopItem item : main.desktopView.mViews) {
            // The loop keeps overwriting, so the last empty cell in mViews is chosen; with no
            // empty cell, empty stays null and the next line throws.
            empty = "AppEmpty".equals(item.type) ? item : empty;
        }
        // The touch lands at the cell's centre, half of mViewSize in from its top-left corner.
        int x = empty.xP + main.desktopView.mViewSize / 2;
        int y = empty.yP + main.desktopView.mViewSize / 2;
        long t = SystemClock.uptimeMillis();
        main.desktopView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the press for 800 ms of looper time lets the long press fire before the release,
        // which opens the desktop menu.
        LauncherTestSupport.idle(800);
        // The release reuses the press's down time so both events belong to one gesture.
        main.desktopView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        LauncherTestSupport.idle(100);
        clickRow(main.desktopView, main.getString(R.string.widgets));
        clickRow(main.desktopView, main.getString(R.string.launcher));
        // The picker is an AlertDialog, and the row index chooses the widget.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        LauncherTestSupport.idle(100);
        for (DesktopItem item : main.desktopView.mViews) {
            // The widget is found by its fixed id among AppWidget items; if the launcher refused
            // it, an existing widget with that id is returned, as the search test relies on.
            if ("AppWidget".equals(item.type) && item.widgetId == widgetId) {
                return item.view;
            }
        }
        throw new AssertionError("widget " + widgetId + " not on the desktop");
    }

    /** Clicks the shown menu row (a view tagged with its index) whose text is label. */
    private static void clickRow(View root, String label) {
        View v = find(root, t -> t.isShown() && t instanceof TextView && label.contentEquals(((TextView) t).getText()));
        // The text sits inside a row view tagged with its Integer index, so the walk climbs to
        // that row, whose click handler does the work.
        while (!(v.getTag() instanceof Integer)) {
            v = (View) v.getParent();
        }
        v.performClick();
        LauncherTestSupport.idle(100);
    }

    /** The first view in the tree, depth first, that matches. */
    private static View find(View v, Predicate<View> match) {
        // The node is tested before its children, so an outer match wins; null means nothing in
        // the tree matched.
        if (match.test(v)) {
            return v;
        }
        // The instanceof check in the condition ends the loop at once for a plain view.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
