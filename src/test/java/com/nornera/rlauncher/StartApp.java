/*
 * Starts the launcher the way `startLauncher` does, but inline, and then lays out MainActivity's
 * window at 800×1600 pixels. It draws the window into target/screen.png with Robolectric's native
 * graphics, then prints the Desktop and Widgets rows stored in the database. The code asserts
 * nothing: its output is the picture and the printed listing.
 */
package com.nornera.rlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.allarel.db.DesktopItemDb;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): starts the app the way Android does, under Robolectric, draws the desktop into
 * target/screen.png and prints what the desktop holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This is the same splash-then-main handoff as `LauncherTestSupport.startLauncher`: four
        // seconds for the splash to start MainActivity, then two seconds for MainActivity to
        // settle.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View decor = main.getWindow().getDecorView();
        // 800×1600 pixels matches the qualifiers: w400dp-h800dp at xhdpi, which is 2× density,
        // gives 400×2 = 800 and 800×2 = 1600.
        int w = 800, h = 1600;
        // An explicit measure and layout with EXACTLY specs give the decor view a fixed size
        // before it is drawn into a bitmap of the same size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        // One more second of looper time runs work that was posted during this layout pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // replies from the network (the catalogue's promoted app) come in real time
        for (int i = 0; i < 20; i++) {
            // Each of the 20 rounds sleeps 50 ms of real time and then drains the looper, about
            // one second in all, so callbacks posted from other threads get run.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With ARGB_8888 and native graphics mode, `draw` writes real pixels into the bitmap.
        Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File out = new File("target/screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Started " + main.getClass().getSimpleName() + " from " + splash.getClass().getSimpleName()
                + "; screen drawn to " + out.getAbsolutePath());
        System.out.println("Desktop:");
        for (DesktopItemDb row : DesktopItemDb.getAll("Desktop", "ASC")) {
            // Rows typed "AppEmpty" are skipped, so the listing shows only the other Desktop rows.
            if (!"AppEmpty".equals(row.type)) {
                System.out.println("  " + row.type + " \"" + row.label + "\" at (" + row.xP + "," + row.yP + ")");
            }
        }
        // Every Widgets row is printed with its widget id and position, with no filtering.
        for (DesktopItemDb row : DesktopItemDb.getAll("Widgets", "ASC")) {
            System.out.println("  widget " + row.widgetId + " at (" + row.xP + "," + row.yP + ")");
        }
    }
}
