/*
 * Each accessor gets the default SharedPreferences through prefs and reads or writes one key.
 * Getters return a fixed default when the key is absent. Setters use apply, which updates the
 * in-memory values at once and writes to disk in the background, so a getter called right after a
 * setter already sees the new value.
 */
package com.nornera.rlauncher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Launcher settings kept in the default shared preferences, one key per value.
 */
public class LauncherPrefs {

    /**
     * The stored key strings themselves; renaming one leaves values saved under the old name
     * unread, so the getters fall back to their defaults.
     */
    private static final String IS_GRID_INITIALISED = "isGridInitialised";
    private static final String PORT_FIRST_TIME = "portFirstTime";
    private static final String LAND_FIRST_TIME = "landFirstTime";
    private static final String PKG_NAME = "themePkgName";
    private static final String GRID_POS = "gridPos";
    private static final String REFRESH_GRID = "refreshGrid";
    /**
     * This class has no setter for this key; getHideWidgetsEnabled returns false until true is
     * stored under it.
     */
    private static final String HIDE_WIDGETS_ENABLED = "hideWidgetsEnabled";
    private static final String APP_PIN = "appPin";
    private static final String NOTCH_TYPE = "notchType";
    // setMusicWidgetSongId and getMusicWidgetSongId share this key.
    private static final String MUSIC_WIDGET_SONG_ID = "musicWidgetSongId";
    private static final String SETTING_SHORTCUT = "isSettingShortcutPresent";
    private static final String WALLPAPER_SHORTCUT = "isWallpaperShortcutPresent";
    private static final String LOCKED_APPS_SHORTCUT = "isLockedAppsShortcutPresent";
    private static final String FLASH_SHORTCUT = "isFlashShortcutPresent";
    private static final String BOOSTER_SHORTCUT = "isBoosterShortcutPresent";

    /**
     * Android caches the preferences instance per file, so looking it up on every call does not
     * reread the file.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getIsGridInitialised(Context context) {
        return prefs(context).getBoolean(IS_GRID_INITIALISED, false);
    }

    public static void setIsGridInitialised(Context context, boolean value) {
        // apply does not report failure; the value is visible in memory immediately whatever the
        // disk write does.
        prefs(context).edit().putBoolean(IS_GRID_INITIALISED, value).apply();
    }

    /**
     * True until the first portrait grid has been saved.
     */
    public static boolean getPortFirstTime(Context context) {
        return prefs(context).getBoolean(PORT_FIRST_TIME, true);
    }

    public static void setPortFirstTime(Context context, boolean value) {
        prefs(context).edit().putBoolean(PORT_FIRST_TIME, value).apply();
    }

    /**
     * True until the first landscape grid has been saved.
     */
    public static boolean getLandFirstTime(Context context) {
        return prefs(context).getBoolean(LAND_FIRST_TIME, true);
    }

    public static void setLandFirstTime(Context context, boolean value) {
        prefs(context).edit().putBoolean(LAND_FIRST_TIME, value).apply();
    }

    /**
     * Package of the applied theme, or null when no theme is applied.
     */
    public static String getPkgName(Context context) {
        // Passing null to setPkgName stores null, which reads back the same as unset.
        return prefs(context).getString(PKG_NAME, null);
    }

    public static void setPkgName(Context context, String pkgName) {
        prefs(context).edit().putString(PKG_NAME, pkgName).apply();
    }

    /**
     * Grid preset 0, 1 or 2.
     */
    public static int getGridPos(Context context) {
        // Neither the getter nor the setter checks the range, so any int written is returned
        // unchanged.
        return prefs(context).getInt(GRID_POS, 0);
    }

    public static void setGridPos(Context context, int pos) {
        prefs(context).edit().putInt(GRID_POS, pos).apply();
    }

    /**
     * True when the desktop grid must be rebuilt (after a grid preset change).
     */
    public static boolean getRefreshGrid(Context context) {
        // Defaults to false, so no rebuild happens until true is stored.
        return prefs(context).getBoolean(REFRESH_GRID, false);
    }

    public static void setRefreshGrid(Context context, boolean value) {
        prefs(context).edit().putBoolean(REFRESH_GRID, value).apply();
    }

    public static boolean getHideWidgetsEnabled(Context context) {
        return prefs(context).getBoolean(HIDE_WIDGETS_ENABLED, false);
    }

    /**
     * The app pin, or null when none has been set.
     */
    public static String getAppPin(Context context) {
        return prefs(context).getString(APP_PIN, null);
    }

    public static void setAppPin(Context context, String pin) {
        prefs(context).edit().putString(APP_PIN, pin).apply();
    }

    /**
     * One of no_notch, notch_infinity_right, notch_infinity_left, notch_dual_punch_right,
     * notch_dual_punch_left; "no_notch" when unset.
     */
    public static String getNotchType(Context context) {
        // setNotchType does not check its argument, so any string written is returned as it is.
        return prefs(context).getString(NOTCH_TYPE, "no_notch");
    }

    public static void setNotchType(Context context, String notchType) {
        prefs(context).edit().putString(NOTCH_TYPE, notchType).apply();
    }

    /**
     * Saves the id of the music widget's current song.
     */
    public static void setMusicWidgetSongId(Context context, long id) {
        // Stored with putLong; reading this key as any other type throws ClassCastException.
        prefs(context).edit().putLong(MUSIC_WIDGET_SONG_ID, id).apply();
    }

    /**
     * The song id saved by setMusicWidgetSongId, or -1 when none was saved.
     */
    public static long getMusicWidgetSongId(Context context) {
        // -1 means none was saved, so an id of -1 that was actually saved cannot be told apart
        // from that.
        return prefs(context).getLong(MUSIC_WIDGET_SONG_ID, -1);
    }

    /**
     * Each of the shortcut flags below defaults to false until its setter stores true.
     */
    public static boolean getIsSettingShortcutPresent(Context context) {
        return prefs(context).getBoolean(SETTING_SHORTCUT, false);
    }

    public static void setIsSettingShortcutPresent(Context context, boolean value) {
        prefs(context).edit().putBoolean(SETTING_SHORTCUT, value).apply();
    }

    public static boolean getIsWallpaperShortcutPresent(Context context) {
        return prefs(context).getBoolean(WALLPAPER_SHORTCUT, false);
    }

    public static void setIsWallpaperShortcutPresent(Context context, boolean value) {
        prefs(context).edit().putBoolean(WALLPAPER_SHORTCUT, value).apply();
    }

    public static boolean getIsLockedAppsShortcutPresent(Context context) {
        return prefs(context).getBoolean(LOCKED_APPS_SHORTCUT, false);
    }

    public static void setIsLockedAppsShortcutPresent(Context context, boolean value) {
        prefs(context).edit().putBoolean(LOCKED_APPS_SHORTCUT, value).apply();
    }

    public static boolean getIsFlashShortcutPresent(Context context) {
        return prefs(context).getBoolean(FLASH_SHORTCUT, false);
    }

    public static void setIsFlashShortcutPresent(Context context, boolean value) {
        prefs(context).edit().putBoolean(FLASH_SHORTCUT, value).apply();
    }

    public static boolean getIsBoosterShortcutPresent(Context context) {
        return prefs(context).getBoolean(BOOSTER_SHORTCUT, false);
    }

    /**
     * Like the other setters, this writes through apply, so the flag is visible to
     * getIsBoosterShortcutPresent at once.
     */
    public static void setIsBoosterShortcutPresent(Context context, boolean value) {
        prefs(context).edit().putBoolean(BOOSTER_SHORTCUT, value).apply();
    }
}
