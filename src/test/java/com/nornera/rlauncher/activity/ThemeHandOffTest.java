package com.nornera.rlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.test.platform.app.InstrumentationRegistry;

import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;
import com.android.internal.content.ReferrerIntent;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;
import com.nornera.rlauncher.util.LauncherPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** A theme app hands its package over through SplashActivity and MainActivity applies it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeHandOffTest {

    static final String THEME = "org.example.launcher.theme.aurora";

    /** Installs a theme whose Resources hold the drawables MainActivity looks up (the app's placeholder art under theme names). */
    static void installTheme() {
        Context app = LauncherTestSupport.app();
        PackageInfo info = new PackageInfo();
        info.packageName = THEME;
        shadowOf(app.getPackageManager()).installPackage(info);
        final Map<String, Integer> drawables = new HashMap<>();
        drawables.put("computer_recycle_bin", R.drawable.theme_active);
        drawables.put("org_example_notes", R.drawable.games_active);
        drawables.put("wallpaper", R.drawable.album_cover);
        Resources own = app.getResources();
        ShadowPackageManager.resources.put(THEME, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                Integer id = THEME.equals(pkg) && "drawable".equals(type) ? drawables.get(name) : null;
                return id == null ? 0 : id;
            }
        });
    }

    /** Android's delivery of an intent to the singleTop splash, naming the app that sent it. */
    static void deliver(Activity activity, Intent intent, String sender) {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, new ReferrerIntent(intent, sender));
    }

    /** The desktop's item of this label, as drawn. */
    static DesktopItem desktopItem(MainActivity main, String label) {
        for (DesktopItem item : main.desktopView.mViews) {
            if (label.equals(item.label)) {
                return item;
            }
        }
        throw new AssertionError("no " + label + " on the desktop");
    }

    /** How many pixels of the item's icon on the desktop have this colour. */
    static long pixels(MainActivity main, String label, String color) {
        Bitmap icon = desktopItem(main, label).icon;
        int[] px = new int[icon.getWidth() * icon.getHeight()];
        icon.getPixels(px, 0, icon.getWidth(), 0, 0, icon.getWidth(), icon.getHeight());
        return Arrays.stream(px).filter(p -> p == Color.parseColor(color)).count();
    }

    @Test
    public void themeAppHandsItsPackageOverAndTheDesktopTakesItsIcons() {
        LauncherTestSupport.installApp("org.example.notes", "Notes");
        LauncherTestSupport.installApp("org.example.atlas", "Atlas");
        installTheme();
        ActivityController<MainActivity> controller = LauncherTestSupport.startLauncher();
        MainActivity main = controller.get();
        main.addShortcut(new DesktopItem("0", "Notes", "AppIcon", "org.example.notes", "org.example.notes.MainActivity", false, false, 0, true));
        main.addShortcut(new DesktopItem("0", "Atlas", "AppIcon", "org.example.atlas", "org.example.atlas.MainActivity", false, false, 0, true));
        String purple = "#8E24AA", green = "#2E7D32";
        String bin = main.getString(R.string.recycle_bin);
        assertEquals(0, pixels(main, bin, purple));
        assertEquals(0, pixels(main, "Notes", green));

        // The theme app starts the splash with its package: the splash waits for the hand-off.
        Intent themeStart = new Intent().setClassName(main, SplashActivity.class.getName()).putExtra("pkgeName", THEME);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, themeStart).setup().get();
        LauncherTestSupport.idle(4000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // An app that is no theme sends it again: a plain start.
        deliver(splash, themeStart, "org.example.notes");
        LauncherTestSupport.idle(1600);
        assertFalse(shadowOf(splash).getNextStartedActivity().hasExtra("pkgeName"));
        assertNull(LauncherPrefs.getPkgName(main));
        // The theme app sends it again: MainActivity gets the package.
        deliver(splash, themeStart, THEME);
        LauncherTestSupport.idle(1600);
        Intent handOff = shadowOf(splash).getNextStartedActivity();
        assertEquals(THEME, handOff.getStringExtra("pkgeName"));
        assertEquals(THEME, LauncherPrefs.getPkgName(main));
        controller.newIntent(handOff);
        LauncherTestSupport.idle(500);

        // the theme's icons for the recycle bin and Notes; Atlas, which it lacks, keeps its own icon under a mask
        assertTrue(pixels(main, bin, purple) > 500);
        assertTrue(pixels(main, "Notes", green) > 500);
        assertTrue(desktopItem(main, "Atlas").useMask);
        assertEquals("computer_recycle_bin", DesktopItemDb.getItemByLabel(bin, "Desktop").get(0).themeResIdName);

        // the theme's wallpaper is offered and set
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to apply theme wallpaper?", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LauncherTestSupport.idle(500);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        Bitmap art = BitmapFactory.decodeResource(main.getResources(), R.drawable.album_cover);
        assertEquals(art.getWidth(), wallpaper.getWidth());
        assertEquals(art.getPixel(art.getWidth() / 2, 5), wallpaper.getPixel(wallpaper.getWidth() / 2, 5));

        // a package that is not installed: said so, the applied theme stays
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("pkgeName", "org.example.launcher.theme.gone"));
        LauncherTestSupport.idle(500);
        assertEquals(main.getString(R.string.main_theme_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(THEME, LauncherPrefs.getPkgName(main));
        assertTrue(pixels(main, bin, purple) > 500);
    }
}
