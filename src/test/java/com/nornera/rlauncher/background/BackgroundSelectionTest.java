/*
 * Opens the wallpaper chooser from the desktop menu twice. The first time no server is running:
 * the screen shows the failure message and no wallpaper is set. The second time, with the stub
 * server, it checks that the four wallpapers are listed in order and that tapping one sets it as
 * the system wallpaper. The result is checked by comparing the centre pixel with the colour the
 * server derives from the file name, with a tolerance for JPEG.
 */
package com.nornera.rlauncher.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.activity.ThemesActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;

import stubserver.StubServer;

/** BackgroundSelection lists the catalogue's wallpapers and sets the tapped one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundSelectionTest {

    @Test
    public void listsTheCatalogueWallpapersAndSetsTheTappedOne() throws Exception {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        WallpaperManager wallpapers = WallpaperManager.getInstance(main);
        // The first tap opens the Wallpapers menu row and the second opens its submenu row with
        // the same label.
        ThemesActivityTest.desktopMenu(main, main.getString(R.string.wallpapers), main.getString(R.string.wallpapers));
        // Both chooser instances below are built from this one intent.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;

        // no server: the screen says so
        BackgroundSelection offline = Robolectric.buildActivity(BackgroundSelection.class, open).setup().get();
        TextView message = offline.findViewById(R.id.tv_wallpapers_message);
        ThemesActivityTest.await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.wallpapers_load_failed), message.getText().toString());
        // A null system bitmap means nothing has been set yet.
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));

        StubServer server = StubServer.start(8089);
        try {
            BackgroundSelection chooser = Robolectric.buildActivity(BackgroundSelection.class, open).setup().get();
            RecyclerView list = chooser.findViewById(R.id.rv_wallpapers);
            ThemesActivityTest.await(() -> list.getChildCount() > 0);
            String[] names = {"Dunes", "Fjord", "Meadow", "Nebula"};
            // The child count is checked first, so the loop below cannot run past the attached
            // rows.
            assertEquals(names.length, list.getChildCount());
            for (int i = 0; i < names.length; i++) {
                assertEquals(names[i], list.getChildAt(i).findViewById(R.id.iv_wallpaper).getContentDescription());
            }
            // Index 2 is Meadow in the order above.
            list.getChildAt(2).findViewById(R.id.iv_wallpaper).performClick();
            // The chooser finishes only after the chosen picture has been loaded and set, so the
            // test waits for that instead of idling a fixed time.
            ThemesActivityTest.await(chooser::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        } finally {
            server.stop();
        }
        // the Meadow picture (the server colours each picture after its name; JPEG shifts it a little)
        Bitmap set = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // java.awt.Color is used here, and HSBtoRGB returns packed ARGB. The hue is the low 16
        // bits of the file name's hash divided by 65535, so it falls in [0, 1]; a masked value of
        // 32768, for example, gives a hue of about 0.5.
        int expected = Color.HSBtoRGB(("wall_meadow.jpg".hashCode() & 0xFFFF) / 65535f, 0.55f, 0.85f);
        int actual = set.getPixel(set.getWidth() / 2, set.getHeight() / 2);
        // Shifts 0, 8 and 16 compare blue, green and red in turn, and alpha is skipped. Each
        // channel may differ by at most 7.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) < 8);
        }
    }
}
