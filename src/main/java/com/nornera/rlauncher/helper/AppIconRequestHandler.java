/*
 * Picasso sends "appicon" requests here. load compares the decoded URI key with label + userId +
 * pkg of each app in list order and takes the first match. It then resolves the icon through the
 * profile or the package manager, falls back to the default activity icon, and turns the result
 * into a bitmap. The apps list and the users map are held by reference, so changes the owner makes
 * to them are seen by later loads.
 */
package com.nornera.rlauncher.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.nornera.rlauncher.model.AppInfo;
import com.nornera.rlauncher.user.UserInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picasso handler for app icons: a getUri(label + userId + pkg) request finds that app in the list
 * and returns its launcher icon. Apps of other profiles (those with an entry in the user map) are
 * resolved through LauncherApps for their profile.
 */
public class AppIconRequestHandler extends RequestHandler {
    private static final String SCHEME = "appicon";
    private final Context context;
    private final ArrayList<AppInfo> apps;
    /**
     * Keyed by AppInfo.userId; an entry means the app belongs to a profile other than the current
     * one.
     */
    private final HashMap<String, UserInfo> users;

    public AppIconRequestHandler(Context context, ArrayList<AppInfo> apps, HashMap<String, UserInfo> users) {
        this.context = context;
        this.apps = apps;
        this.users = users;
    }

    /**
     * The key is kept as the URI's scheme-specific part (encoded), so labels and user ids with
     * any characters fit.
     */
    public static Uri getUri(String key) {
        return Uri.fromParts(SCHEME, key, null);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return SCHEME.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        // getSchemeSpecificPart decodes the part that getUri encoded, giving back the exact key.
        String key = request.uri.getSchemeSpecificPart();
        Drawable icon = null;
        for (int i = 0; i < apps.size(); i++) {
            AppInfo app = apps.get(i);
            // The parts are joined with no separator, so label "Ab" with userId "" and label "A"
            // with userId "b" both give "Abc.d" for pkg "c.d". In such a case the first entry in
            // the list wins.
            if (key.equals(app.label + app.userId + app.pkg)) {
                icon = getIcon(app);
                break;
            }
        }
        // This covers both no matching app and getIcon returning null.
        if (icon == null) {
            icon = context.getPackageManager().getDefaultActivityIcon();
        }
        return new Result(toBitmap(icon), Picasso.LoadedFrom.DISK);
    }

    private Drawable getIcon(AppInfo app) {
        // For another profile there is no fallback to the application icon: an activity missing
        // from that profile's list gives null, and load then uses the default icon.
        UserInfo userInfo = users.get(app.userId);
        if (userInfo != null) {
            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            for (LauncherActivityInfo info : launcherApps.getActivityList(app.pkg, userInfo.getUser())) {
                if (info.getName().equals(app.activityInfoName)) {
                    // A density of 0 asks for the default density.
                    return info.getBadgedIcon(0);
                }
            }
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            // Tries the exact activity icon first and falls back to the package icon when the
            // activity name is not found.
            return pm.getActivityIcon(new ComponentName(app.pkg, app.activityInfoName));
        } catch (PackageManager.NameNotFoundException e) {
            try {
                return pm.getApplicationIcon(app.pkg);
            } catch (PackageManager.NameNotFoundException e1) {
                return null;
            }
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        // An existing bitmap is returned as it is, without drawing into a new one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so
        // for example a size of -1 becomes a 1 x 1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
