package com.nornera.rlauncher.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.UserHandle;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allarel.model.DesktopItem;
import com.google.gson.Gson;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.adapter.LongClickAdapter;
import com.nornera.rlauncher.adapter.ShortcutAdapter;
import com.nornera.rlauncher.model.AppInfo;
import com.nornera.rlauncher.model.Song;
import com.nornera.rlauncher.model.WeatherInfo;
import com.nornera.rlauncher.user.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Static helpers shared by the launcher: unit conversion, app and shortcut icons, the app
 * long-press popup, widget values (battery, storage, weather, songs) and file operations.
 */
public class LauncherUtils {

    private static final String TAG = "LauncherUtils";

    /**
     * Request code of the gallery pick started by openGallery.
     */
    public static final int REQUEST_GALLERY = 21;

    private static final String WEATHER_INFO = "weatherInfo";
    private static final String RECYCLE_BIN = ".RecycleBin";

    public static float convertDpToPixel(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Screen height in pixels when height is true, else screen width.
     */
    public static int getHeightOrWidth(Context context, boolean height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return height ? metrics.heightPixels : metrics.widthPixels;
    }

    /**
     * The launcher icon of item.pkg / item.infoName in the item's profile, or null when the app or
     * activity is not found.
     */
    public static Bitmap getAppsBitmap(Context context, DesktopItem item) {
        if (item.pkg == null) {
            return null;
        }
        Drawable icon = null;
        if (!item.isCurrentUser && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // userId of another profile ends with "/<profile serial>" (UserInfo.addUserSuffixToString).
            UserHandle user = null;
            try {
                long serial = Long.parseLong(item.userId.substring(item.userId.lastIndexOf('/') + 1));
                UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
                user = userManager.getUserForSerialNumber(serial);
            } catch (NumberFormatException e) {
                Log.w(TAG, "No profile serial in " + item.userId);
            }
            if (user == null) {
                return null;
            }
            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            for (LauncherActivityInfo info : launcherApps.getActivityList(item.pkg, user)) {
                if (item.infoName == null || item.infoName.equals(info.getName())) {
                    icon = info.getBadgedIcon(0);
                    break;
                }
            }
        } else {
            PackageManager pm = context.getPackageManager();
            try {
                if (item.infoName != null) {
                    icon = pm.getActivityIcon(new ComponentName(item.pkg, item.infoName));
                } else {
                    icon = pm.getApplicationIcon(item.pkg);
                }
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return icon == null ? null : drawableToBitmap(context, icon);
    }

    private static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int size = (int) convertDpToPixel(48, context);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean hasPermissions(Context context, String... perms) {
        return EasyPermissions.hasPermissions(context, perms);
    }

    /**
     * Opens the system image picker; the result comes back with REQUEST_GALLERY.
     */
    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * The hidden folder that holds deleted files, created when missing.
     */
    public static File getHiddenRecycleBin() {
        File recycleBin = new File(Environment.getExternalStorageDirectory(), RECYCLE_BIN);
        if (!recycleBin.exists()) {
            recycleBin.mkdirs();
        }
        return recycleBin;
    }

    /**
     * Shows the battery drawable for the level in batteryStatus (battery_20 up to battery_100).
     * The flag is not used; the only caller passes true.
     */
    public static void showBatteryLevel(Intent batteryStatus, ImageView imageView, boolean flag) {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int percent = scale > 0 ? level * 100 / scale : level;
        int resId;
        if (percent <= 20) {
            resId = R.drawable.battery_20;
        } else if (percent <= 40) {
            resId = R.drawable.battery_40;
        } else if (percent <= 60) {
            resId = R.drawable.battery_60;
        } else if (percent <= 80) {
            resId = R.drawable.battery_80;
        } else {
            resId = R.drawable.battery_100;
        }
        imageView.setImageResource(resId);
    }

    /**
     * The music files of the external MediaStore, in the provider's order.
     */
    public static List<Song> getSongsList(Context context) {
        List<Song> songs = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION
        };
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                songs.add(new Song(
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    /**
     * Bytes as a number of GB with two decimals and no unit, e.g. "12.34".
     */
    public static String formatSize(long size) {
        return String.format(Locale.US, "%.2f", size / (1024.0 * 1024.0 * 1024.0));
    }

    public static long getFreeInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /**
     * Stores the weather the weather widget shows (read back by retrieveWeatherInfo).
     */
    public static void saveWeatherInfo(Context context, WeatherInfo weatherInfo) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(WEATHER_INFO, new Gson().toJson(weatherInfo)).apply();
    }

    /**
     * The weather stored by saveWeatherInfo, or null when none is stored.
     */
    public static WeatherInfo retrieveWeatherInfo(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(WEATHER_INFO, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, WeatherInfo.class);
    }

    /**
     * Shows the temperature in degrees Celsius, rounded when it is a number, e.g. "21°C".
     */
    public static void setTemp(Context context, TextView textView, String temp) {
        String value = temp;
        try {
            value = String.valueOf(Math.round(Double.parseDouble(temp)));
        } catch (NumberFormatException e) {
            // not a number: shown as given
        }
        textView.setText(context.getString(R.string.temp_celsius, value));
    }

    /**
     * Shows the drawable for a weather icon code such as "01d" or "50n"; unknown or null codes
     * show clouds.
     */
    public static void setWeatherIcon(String icon, ImageView imageView) {
        int resId = R.drawable.weather_clouds;
        if (icon != null && icon.length() >= 2) {
            switch (icon.substring(0, 2)) {
                case "01":
                    resId = R.drawable.weather_clear;
                    break;
                case "09":
                case "10":
                    resId = R.drawable.weather_rain;
                    break;
                case "11":
                    resId = R.drawable.weather_storm;
                    break;
                case "13":
                    resId = R.drawable.weather_snow;
                    break;
                case "50":
                    resId = R.drawable.weather_mist;
                    break;
                default:
                    resId = R.drawable.weather_clouds;
                    break;
            }
        }
        imageView.setImageResource(resId);
    }

    /**
     * Long-press popup of a start menu app, anchored on its grid item: the app's shortcuts (when
     * it has any) above the option rows. userInfo is null for the current user.
     */
    public static void showPopup(Activity activity, AppInfo app, int position, View anchor, UserInfo userInfo) {
        View content = activity.getLayoutInflater().inflate(R.layout.popup_app_options, null);
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popup.setOutsideTouchable(true);

        RecyclerView rvOptions = content.findViewById(R.id.rv_app_options);
        rvOptions.setLayoutManager(new LinearLayoutManager(activity));
        rvOptions.setAdapter(new LongClickAdapter(activity, app, position, popup));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            UserHandle user = userInfo == null ? Process.myUserHandle() : userInfo.getUser();
            List<ShortcutInfo> shortcuts = getShortcuts(activity, app.pkg, user);
            if (!shortcuts.isEmpty()) {
                RecyclerView rvShortcuts = content.findViewById(R.id.rv_app_shortcuts);
                rvShortcuts.setLayoutManager(new LinearLayoutManager(activity));
                rvShortcuts.setAdapter(new ShortcutAdapter(activity, shortcuts, popup));
                rvShortcuts.setVisibility(View.VISIBLE);
                content.findViewById(R.id.v_shortcuts_divider).setVisibility(View.VISIBLE);
            }
        }

        popup.showAsDropDown(anchor);
    }

    /**
     * The dynamic and manifest shortcuts of pkg for user; empty when there are none or the
     * launcher may not read them (not the default launcher). Pinned ones are asked too: this
     * launcher pins none, and the test host answers only queries that include them.
     */
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private static List<ShortcutInfo> getShortcuts(Context context, String pkg, UserHandle user) {
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
        query.setPackage(pkg);
        query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
        try {
            List<ShortcutInfo> shortcuts = launcherApps.getShortcuts(query, user);
            if (shortcuts != null) {
                return shortcuts;
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No shortcut access: " + e.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * The shortcut's icon, or null when it can't be loaded.
     */
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    public static Drawable getShortcutIcon(Context context, LauncherApps launcherApps, ShortcutInfo shortcutInfo) {
        try {
            return launcherApps.getShortcutIconDrawable(shortcutInfo,
                    context.getResources().getDisplayMetrics().densityDpi);
        } catch (SecurityException | IllegalStateException e) {
            Log.w(TAG, "No shortcut icon: " + e.getMessage());
            return null;
        }
    }

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    public static void startShortcut(LauncherApps launcherApps, ShortcutInfo shortcutInfo) {
        try {
            launcherApps.startShortcut(shortcutInfo, null, null);
        } catch (Exception e) {
            Log.w(TAG, "Could not start shortcut " + shortcutInfo.getId(), e);
        }
    }

    /**
     * A new list of the same AppInfo instances ordered by label, ignoring case.
     */
    public static ArrayList<AppInfo> sortAppsAlphabetically(ArrayList<AppInfo> apps) {
        ArrayList<AppInfo> sorted = new ArrayList<>(apps);
        Collections.sort(sorted, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                String labelA = a.label == null ? "" : a.label;
                String labelB = b.label == null ? "" : b.label;
                return labelA.compareToIgnoreCase(labelB);
            }
        });
        return sorted;
    }

    /**
     * True for jpg, jpeg, png, gif, bmp and webp files (by extension).
     */
    public static boolean isPicture(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp");
    }

    /**
     * Sets the home screen wallpaper. Runs on a worker thread, so it does no UI work.
     */
    public static void setMobWallpaper(Context context, Bitmap bitmap) {
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap);
        } catch (IOException e) {
            Log.e(TAG, "Could not set wallpaper", e);
        }
    }

    /**
     * Packs the files and folders (recursively, each under its own name) into zipFile. Returns
     * true on success; on failure the partial zip is deleted.
     */
    public static boolean zip(String[] paths, File zipFile) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String path : paths) {
                File file = new File(path);
                addToZip(out, file, file.getName());
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not create " + zipFile, e);
            zipFile.delete();
            return false;
        }
        return true;
    }

    private static void addToZip(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(out, child, entryName + "/" + child.getName());
                }
            }
        } else {
            out.putNextEntry(new ZipEntry(entryName));
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            out.closeEntry();
        }
    }

    /**
     * Extracts every entry of zip into destDir. Returns false when zip can't be read or an entry
     * would land outside destDir (then nothing is extracted).
     */
    public static boolean unzip(File zip, File destDir) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            String destPath = destDir.getCanonicalPath();
            List<? extends ZipEntry> entries = Collections.list(zipFile.entries());
            for (ZipEntry entry : entries) {
                String outPath = new File(destDir, entry.getName()).getCanonicalPath();
                if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
                    Log.e(TAG, "Refused zip entry outside the destination: " + entry.getName());
                    return false;
                }
            }
            for (ZipEntry entry : entries) {
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (InputStream in = zipFile.getInputStream(entry);
                         OutputStream os = new FileOutputStream(out)) {
                        copy(in, os);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not extract " + zip, e);
            return false;
        }
        return true;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Tells the media scanner about the file.
     */
    public static void scanFiles(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
