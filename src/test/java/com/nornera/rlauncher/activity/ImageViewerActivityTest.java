/*
 * Checks the picture viewer against real image files written to external storage. It covers
 * opening a picture from the file browser, paging to the other pictures in its folder, setting the
 * shown picture as wallpaper, sharing it and showing its details. setUp writes a text file and
 * three small images before every test. The viewer helper builds the screen straight from an
 * image_path extra, and shown reads which path the pager is on. The wallpaper test waits for its
 * toast through FileBrowserTest.waitFor and does not assert at once.
 */
package com.nornera.rlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** A picture opened from the file browser; paging, set as wallpaper, share, details. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

    /**
     * Every fixture lives here. The share test's expected content URI is built from this folder's
     * place under storage.
     */
    private final File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");

    @Before
    public void setUp() throws IOException {
        FileBrowserTest.clearFileProviderRoots();
        // A non-image in the same folder shows that the viewer leaves it out: four entries in the
        // browser, three pages in the pager.
        FileBrowserTest.write(new File(pictures, "notes.txt"), "not a picture");
        for (String name : new String[]{"p1.png", "p2.png", "p3.jpg"}) {
            // name.substring(3) drops the three-character prefix, so "p3.jpg" gives the format
            // "jpg" for ImageIO. Each image is a blank 40 by 30 RGB picture.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), name.substring(3), new File(pictures, name));
        }
    }

    @Test
    public void aPictureOpensFromTheBrowserAndPagesThroughItsFolder() {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        FileBrowser fb = FileBrowserTest.open(main, pictures);
        assertEquals("[notes.txt, p1.png, p2.png, p3.jpg]", FileBrowserTest.names(fb));
        // Position 2 in the listed order is p2.png, so the viewer should open on that picture.
        FileBrowserTest.list(fb).performItemClick(null, 2, 2);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), started.getComponent().getClassName());

        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, started).setup().get();
        assertEquals(3, viewer.viewPager.getAdapter().getCount());
        assertTrue(shown(viewer).endsWith("/Pictures/p2.png"));
        // Moves to a page other than the current one (to 1 if already on 2, else to 2). The next
        // check then proves the page changed without fixing which index p2.png had.
        viewer.viewPager.setCurrentItem(viewer.viewPager.getCurrentItem() == 2 ? 1 : 2);
        assertTrue(shown(viewer).matches(".*/p[13]\\.(png|jpg)"));
    }

    @Test
    public void setsTheShownPictureAsWallpaper() throws Exception {
        ImageViewerActivity viewer = viewer("p1.png");
        viewer.findViewById(R.id.iv_set_wallpaper).performClick();
        FileBrowserTest.waitFor(() -> "Wallpaper applied".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Wallpaper applied", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // a picture gone before it loads: the progress dialog closes and the failure is told
        File gone = new File(pictures.getParentFile(), "Gone/gone.png");
        // An empty gone.png in a sibling Gone folder lets the viewer open on that path. It is
        // deleted only after the viewer is built, so loading fails at the wallpaper step.
        FileBrowserTest.write(gone, "");
        // "../Gone/gone.png" is resolved against Pictures, so it reaches the sibling folder. The
        // path keeps the .. as written.
        ImageViewerActivity failing = viewer("../Gone/gone.png");
        assertTrue(gone.delete());
        failing.findViewById(R.id.iv_set_wallpaper).performClick();
        FileBrowserTest.waitFor(() -> "Unable to set wallpaper.!".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog shown while loading must be closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sharesThePictureThroughTheFileProvider() {
        ImageViewerActivity viewer = viewer("p3.jpg");
        viewer.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The stream is a content URI under the provider's external root, holding the path
        // relative to storage, not a file path.
        assertEquals(Uri.parse("content://com.nornera.r.launcher.fileprovider/external/Pictures/p3.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void detailsShowThePicturesProperties() {
        viewer("p2.png").findViewById(R.id.iv_detail).performClick();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Only the start of the message is fixed, because the size line depends on how the image
        // was encoded.
        assertTrue(message, message.startsWith("Name: p2.png\nPath: " + new File(pictures, "p2.png").getAbsolutePath() + "\nSize: "));
    }

    /** The viewer as the file browser starts it for the named picture. */
    private ImageViewerActivity viewer(String name) {
        String path = new File(pictures, name).getAbsolutePath();
        Intent intent = new Intent(LauncherTestSupport.app(), ImageViewerActivity.class).putExtra("image_path", path);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        // Every caller relies on the viewer opening on exactly the requested path.
        assertEquals(path, shown(viewer));
        return viewer;
    }

    private static String shown(ImageViewerActivity viewer) {
        // Reads the viewer's own path list at the pager's current index.
        return viewer.image_paths.get(viewer.viewPager.getCurrentItem());
    }
}
