/*
 * Lets the user pick which of seven built-in system shortcuts appear on the desktop, then applies
 * that choice to stored flags and to the desktop. showDialog reads the active theme's icon names
 * from the hosting MainActivity and pre-checks toggles for shortcuts already on the desktop. It
 * also keeps a running count of empty desktop slots as toggles change. On OK, if that count is not
 * negative, it flips each changed presence flag, removes the unchecked shortcuts and then adds the
 * newly checked ones through MainActivity. The context must be a MainActivity, because it is cast
 * to one throughout.
 */
package com.nornera.rlauncher.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.view.ContextThemeWrapper;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.util.LauncherPrefs;
import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;

/**
 * Holds the collaborators and per-dialog state between showDialog and its button and toggle
 * listeners. Every listener reads and writes these fields rather than locals, so the counter and
 * icon names are shared across all seven toggles and the OK handler.
 */
public class DesktopShortcutsDialog {

    /**
     * Cast to MainActivity for themeInfo, addShortcut, removeSysIconShortcut, checkIfEmpty and
     * setFlags, so any other Context type fails with a ClassCastException inside showDialog.
     */
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Used only for the recycle bin and theme flags, each put followed by a synchronous commit so
     * the value is stored before the desktop is changed.
     */
    private SharedPreferences.Editor editor;
    /**
     * Empty desktop slots minus net newly checked toggles. The OK handler applies changes only
     * while this stays at zero or above.
     */
    private int freeShortcutSpace;
    /**
     * Refreshed on every showDialog. Null means no theme package, which selects the shorter
     * DesktopItem constructors on OK.
     */
    private String themePkgName;
    /**
     * Each icon-name field is filled only when a theme is set and a themeInfo entry matches. They
     * are never reset, so a name found in an earlier showDialog call stays until a later match
     * overwrites it.
     */
    private String recycleBinIconName;
    private String themeIconName;
    private String launcherSettingsIconName;
    private String wallpaperIconName;
    private String lockedAppsIconName;
    private String flashIconName;
    private String boosterIconName;

    /**
     * Only stores the collaborators. Nothing is read or shown until showDialog is called.
     */
    public DesktopShortcutsDialog(Context context, SharedPreferences preferences, SharedPreferences.Editor editor) {
        this.context = context;
        this.sharedPreferences = preferences;
        this.editor = editor;
        freeShortcutSpace = 0;
    }

    /**
     * Suppresses the lint error for the restricted appcompat ContextThemeWrapper used to style the
     * builder.
     */
    @SuppressLint("RestrictedApi")
    public void showDialog() {

        // Reset on each call so counts from an earlier dialog do not carry over before the slot
        // count is recomputed below.
        freeShortcutSpace = 0;
        themePkgName = LauncherPrefs.getPkgName(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        View view = LayoutInflater.from(context).inflate(R.layout.desktop_shortcuts_dialog_layout, null);

        builder.setTitle("Select Desktop Icons");
        // Not cancelable, so back presses and outside touches do nothing. Only Cancel or OK closes
        // the dialog.
        builder.setCancelable(false);
        builder.setView(view);

        ToggleButton cb_recycle_bin = view.findViewById(R.id.cb_recycle_bin);
        ToggleButton cb_theme = view.findViewById(R.id.cb_theme);
        ToggleButton cb_settings = view.findViewById(R.id.cb_settings);
        ToggleButton cb_wallpaper = view.findViewById(R.id.cb_wallpaper);
        ToggleButton cb_locked_apps = view.findViewById(R.id.cb_locked_apps);
        ToggleButton cb_flash = view.findViewById(R.id.cb_flash);
        ToggleButton cb_booster = view.findViewById(R.id.cb_booster);

        // Maps theme entries to shortcuts by substring of pkgName through an else-if chain, so
        // each entry sets at most one icon name. If several entries match the same key, the last
        // one in the list wins.
        if (themePkgName != null) {

            for (int i = 0; i < ((MainActivity) context).themeInfo.size(); i++) {

                if (((MainActivity) context).themeInfo.get(i).pkgName.contains("computer.recycle.bin")) {
                    recycleBinIconName = ((MainActivity) context).themeInfo.get(i).iconName;

                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("computer.theme")) {
                    themeIconName = ((MainActivity) context).themeInfo.get(i).iconName;

                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("launcher_widget_setting")) {
                    launcherSettingsIconName = ((MainActivity) context).themeInfo.get(i).iconName;

                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("launcher_wallpaper")) {
                    wallpaperIconName = ((MainActivity) context).themeInfo.get(i).iconName;

                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("launcher_app_locked")) {
                    lockedAppsIconName = ((MainActivity) context).themeInfo.get(i).iconName;

                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("launcher_flash")) {
                    flashIconName = ((MainActivity) context).themeInfo.get(i).iconName;

                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("launcher_booster")) {
                    boosterIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                }
            }
        }

        // Pre-checks each toggle when an item with that label already exists in the "Desktop"
        // container. setChecked here does not fire the click listeners, so these initial states
        // leave the slot counter untouched.
        if (DesktopItemDb.getItemByLabel(context.getString(R.string.recycle_bin), "Desktop").size() > 0) {
            cb_recycle_bin.setChecked(true);
        }
        // The theme shortcut is looked up by the literal label "Theme", the same literal used when
        // it is added below, not by a string resource.
        if (DesktopItemDb.getItemByLabel("Theme", "Desktop").size() > 0) {
            cb_theme.setChecked(true);
        }
        if (DesktopItemDb.getItemByLabel(context.getString(R.string.launcher_settings), "Desktop").size() > 0) {
            cb_settings.setChecked(true);
        }
        if (DesktopItemDb.getItemByLabel(context.getString(R.string.wallpapers), "Desktop").size() > 0) {
            cb_wallpaper.setChecked(true);
        }
        if (DesktopItemDb.getItemByLabel(context.getString(R.string.locked_apps), "Desktop").size() > 0) {
            cb_locked_apps.setChecked(true);
        }
        if (DesktopItemDb.getItemByLabel(context.getString(R.string.flash), "Desktop").size() > 0) {
            cb_flash.setChecked(true);
        }
        if (DesktopItemDb.getItemByLabel(context.getString(R.string.booster), "Desktop").size() > 0) {
            cb_booster.setChecked(true);
        }

        // Each newly checked icon takes one empty desktop slot, each unchecked one frees a slot
        freeShortcutSpace = DesktopItemDb.getEmptySlots("Desktop").size();

        // ToggleButton flips its state before the click listener runs, so isChecked is the new
        // state. For example, with 2 empty slots, checking three new icons gives -1 and OK is
        // refused. Unchecking an icon that was pre-checked adds one back.
        cb_recycle_bin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_recycle_bin.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });

        cb_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_theme.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });

        cb_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_settings.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });

        cb_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_wallpaper.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });

        cb_locked_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_locked_apps.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });

        cb_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_flash.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });

        cb_booster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_booster.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });


        // Leaves every flag and the desktop unchanged. The dismiss listener set below still runs.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Guards all changes. For example, 1 empty slot with two new icons checked gives
                // -1, so nothing is written and only the toast is shown.
                if (freeShortcutSpace >= 0) {

                    // All flags are decided and stored first, and the desktop is changed
                    // afterwards. Each add or remove happens only when the toggle disagrees with
                    // the stored flag, so re-confirming an unchanged toggle is a no-op.
                    boolean removeRecycleBin = false;
                    boolean removeTheme = false;
                    boolean removeSettings = false;
                    boolean removeWallpaper = false;
                    boolean removeLockedApps = false;
                    boolean removeFlash = false;
                    boolean removeBooster = false;
                    boolean addRecycleBin = false;
                    boolean addTheme = false;
                    boolean addSettings = false;
                    boolean addWallpaper = false;
                    boolean addLockedApps = false;
                    boolean addFlash = false;
                    boolean addBooster = false;

                    if (cb_recycle_bin.isChecked()) {

                        // The recycle bin flag defaults to true, so a missing key counts as
                        // present. With no key stored, a checked toggle adds nothing, while an
                        // unchecked one writes false and removes the shortcut.
                        if (!sharedPreferences.getBoolean("isRecycleBinShortcutPresent", true)) {

                            editor.putBoolean("isRecycleBinShortcutPresent", true);
                            editor.commit();
                            addRecycleBin = true;
                        }
                    } else {

                        if (sharedPreferences.getBoolean("isRecycleBinShortcutPresent", true)) {

                            editor.putBoolean("isRecycleBinShortcutPresent", false);
                            editor.commit();
                            removeRecycleBin = true;
                        }
                    }

                    if (cb_theme.isChecked()) {

                        // Unlike the recycle bin, the theme flag defaults to false when missing,
                        // so a checked toggle with no stored key does add the shortcut.
                        if (!sharedPreferences.getBoolean("isThemesShortcutPresent", false)) {

                            editor.putBoolean("isThemesShortcutPresent", true);
                            editor.commit();
                            addTheme = true;
                        }
                    } else {

                        if (sharedPreferences.getBoolean("isThemesShortcutPresent", false)) {

                            editor.putBoolean("isThemesShortcutPresent", false);
                            editor.commit();
                            removeTheme = true;
                        }
                    }

                    // The remaining five flags go through LauncherPrefs getters and setters rather
                    // than the SharedPreferences passed in. Their defaults depend on those
                    // helpers.
                    if (cb_settings.isChecked()) {

                        if (!LauncherPrefs.getIsSettingShortcutPresent(context)) {

                            LauncherPrefs.setIsSettingShortcutPresent(context, true);
                            addSettings = true;
                        }
                    } else {

                        if (LauncherPrefs.getIsSettingShortcutPresent(context)) {

                            LauncherPrefs.setIsSettingShortcutPresent(context, false);
                            removeSettings = true;
                        }
                    }

                    if (cb_wallpaper.isChecked()) {

                        if (!LauncherPrefs.getIsWallpaperShortcutPresent(context)) {

                            LauncherPrefs.setIsWallpaperShortcutPresent(context, true);
                            addWallpaper = true;
                        }
                    } else {

                        if (LauncherPrefs.getIsWallpaperShortcutPresent(context)) {

                            LauncherPrefs.setIsWallpaperShortcutPresent(context, false);
                            removeWallpaper = true;
                        }
                    }

                    if (cb_locked_apps.isChecked()) {

                        if (!LauncherPrefs.getIsLockedAppsShortcutPresent(context)) {

                            LauncherPrefs.setIsLockedAppsShortcutPresent(context, true);
                            addLockedApps = true;
                        }
                    } else {

                        if (LauncherPrefs.getIsLockedAppsShortcutPresent(context)) {

                            LauncherPrefs.setIsLockedAppsShortcutPresent(context, false);
                            removeLockedApps = true;
                        }
                    }

                    if (cb_flash.isChecked()) {

                        if (!LauncherPrefs.getIsFlashShortcutPresent(context)) {

                            LauncherPrefs.setIsFlashShortcutPresent(context, true);
                            addFlash = true;
                        }
                    } else {

                        if (LauncherPrefs.getIsFlashShortcutPresent(context)) {

                            LauncherPrefs.setIsFlashShortcutPresent(context, false);
                            removeFlash = true;
                        }
                    }

                    if (cb_booster.isChecked()) {

                        if (!LauncherPrefs.getIsBoosterShortcutPresent(context)) {

                            LauncherPrefs.setIsBoosterShortcutPresent(context, true);
                            addBooster = true;
                        }
                    } else {

                        if (LauncherPrefs.getIsBoosterShortcutPresent(context)) {

                            LauncherPrefs.setIsBoosterShortcutPresent(context, false);
                            removeBooster = true;
                        }
                    }

                    // Removals run before additions. This matches the slot counter, which credited
                    // each unchecked icon as a freed slot when deciding that the additions fit.
                    // Each removal passes the display label together with the same key used to
                    // match theme entries above.
                    if (removeRecycleBin) {

                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.recycle_bin), "computer.recycle.bin");
                    }
                    if (removeTheme) {

                        ((MainActivity) context).removeSysIconShortcut("Theme", "computer.theme");
                    }
                    if (removeSettings) {

                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.launcher_settings), "launcher_widget_setting");
                    }
                    if (removeWallpaper) {

                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.wallpapers), "launcher_wallpaper");
                    }
                    if (removeLockedApps) {

                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.locked_apps), "launcher_app_locked");
                    }
                    if (removeFlash) {

                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.flash), "launcher_flash");
                    }
                    if (removeBooster) {

                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.booster), "launcher_booster");
                    }

                    // Re-reads the theme package instead of using themePkgName. When a theme is
                    // set, the longer constructor carries themePkgName and the icon name found in
                    // the theme loop, which may be null if no entry matched.
                    if (addRecycleBin) {

                        if (LauncherPrefs.getPkgName(context) != null) {

                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.recycle_bin), "SystemIcon", "recycle_bin", "computer.recycle.bin", true, false, themePkgName, recycleBinIconName));

                        } else {

                            // Without a theme the icon shows whether the bin holds items
                            if (((MainActivity) context).checkIfEmpty()) {

                                ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.recycle_bin), "SystemIcon", "recycle_bin", "computer.recycle.bin"));

                            } else {

                                ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.recycle_bin), "SystemIcon", "recycle_bin_filled", "computer.recycle.bin"));
                            }
                        }
                    }
                    // Same theme or no-theme choice as the recycle bin, but without the
                    // empty-or-filled check. The label is again the literal "Theme" used in the
                    // lookup above.
                    if (addTheme) {

                        if (LauncherPrefs.getPkgName(context) != null) {

                            ((MainActivity) context).addShortcut(new DesktopItem("Theme", "SystemIcon", "themes_desktop_icon", "computer.theme", true, false, themePkgName, themeIconName));

                        } else {

                            ((MainActivity) context).addShortcut(new DesktopItem("Theme", "SystemIcon", "themes_desktop_icon", "computer.theme"));
                        }
                    }
                    if (addSettings) {

                        if (LauncherPrefs.getPkgName(context) != null) {

                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.launcher_settings), "SystemIcon", "widget_setting", "launcher_widget_setting", true, false, themePkgName, launcherSettingsIconName));

                        } else {

                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.launcher_settings), "SystemIcon", "widget_setting", "launcher_widget_setting"));
                        }
                    }
                    if (addWallpaper) {

                        if (LauncherPrefs.getPkgName(context) != null) {

                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.wallpapers), "SystemIcon", "widget_wallpaper", "launcher_wallpaper", true, false, themePkgName, wallpaperIconName));

                        } else {

                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.wallpapers), "SystemIcon", "widget_wallpaper", "launcher_wallpaper"));
                        }
                    }
                    // The locked apps shortcut is created with the "LockedAppFolderIcon" type
                    // instead of "SystemIcon", unlike every other shortcut here.
                    if (addLockedApps) {

                        if (LauncherPrefs.getPkgName(context) != null) {

                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.locked_apps), "LockedAppFolderIcon", "locked_app_folder", "launcher_app_locked", true, false, themePkgName, lockedAppsIconName));

                        } else {

                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.locked_apps), "LockedAppFolderIcon", "locked_app_folder", "launcher_app_locked"));
                        }
                    }
                    if (addFlash) {

                        if (LauncherPrefs.getPkgName(context) != null) {

                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.flash), "SystemIcon", "widget_flash", "launcher_flash", true, false, themePkgName, flashIconName));

                        } else {

                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.flash), "SystemIcon", "widget_flash", "launcher_flash"));
                        }
                    }
                    if (addBooster) {

                        if (LauncherPrefs.getPkgName(context) != null) {

                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.booster), "SystemIcon", "widget_booster", "launcher_booster", true, false, themePkgName, boosterIconName));

                        } else {

                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.booster), "SystemIcon", "widget_booster", "launcher_booster"));
                        }
                    }

                    // Dismissing here triggers the dismiss listener, which runs setFlags after the
                    // desktop changes above.
                    dialog.dismiss();

                } else {
                    // Shown when more icons are checked than there are empty slots. No flag or
                    // desktop item has been changed at this point.
                    Toast.makeText(context, context.getString(R.string.shortcut_limit), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The dialog is created and shown before the dismiss listener is attached. The listener is
        // still in place before any button can be pressed.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Runs on every dismissal, whether from Cancel or OK, so MainActivity's setFlags is called
        // each time the dialog closes.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                ((MainActivity) context).setFlags();
            }
        });
    }
}
