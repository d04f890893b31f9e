/*
 * Shared Robolectric helpers that the launcher tests use to start the app and to add fake
 * installed apps. `idle` moves the main looper's fake clock forward so that posted and delayed
 * work runs. `startLauncher` uses `idle` twice: first it lets SplashActivity's work run and reads
 * the intent it started, then it lets MainActivity settle. `installApp` registers a fake app with
 * both the shadow package manager and LauncherApps; tests call it before `startLauncher` when they
 * expect the app to show in the launcher.
 */
package com.nornera.rlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;

import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

/** Test helpers: start the app the way Android does and install apps into the test device. */
public final class LauncherTestSupport {

    private LauncherTestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and its timers) for the given time. */
    public static void idle(long millis) {
        // `idleFor` advances the looper's fake clock and runs every task that falls due within
        // that span, so no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts SplashActivity from the launcher intent and follows it to MainActivity, laid out. */
    public static ActivityController<MainActivity> startLauncher() {
        // The package manager's own launch intent for this package is used, so SplashActivity
        // receives the same MAIN/LAUNCHER intent a home-screen tap would send.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Four seconds of looper time let the splash's delayed work run. `getNextStartedActivity`
        // then returns the intent the splash started, or null if it has not started one yet.
        idle(4000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // MainActivity is built from the splash's own intent, so any extras the splash set reach
        // it. `setup` drives it through create, start, resume and visible.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Two more seconds let work that MainActivity posts while it starts up run before a test
        // looks at it.
        idle(2000);
        return main;
    }

    /** Installs an app with one launcher activity (pkg + ".MainActivity") for the current user. */
    public static ComponentName installApp(String pkg, String label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = label;
        // `FLAG_INSTALLED` makes the package count as installed in package-manager queries.
        appInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);
        ComponentName component = new ComponentName(pkg, pkg + ".MainActivity");
        ActivityInfo activity = shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = appInfo;
        activity.exported = true;
        // A MAIN plus LAUNCHER filter makes the activity answer launcher-activity queries made
        // through the package manager.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
        // LauncherActivityInfo has no public constructor, so reflection calls the one that takes a
        // Context and a LauncherActivityInfoInternal. The state (false, 1f, 0L) describes an app
        // that is not loading incrementally.
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, app()),
                ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(activity,
                        new IncrementalStatesInfo(false, 1f, 0L), Process.myUserHandle())));
        LauncherApps launcherApps = (LauncherApps) app().getSystemService(Context.LAUNCHER_APPS_SERVICE);
        // The same activity is also added to LauncherApps for the current user, so code that reads
        // either the package manager or LauncherApps finds the app.
        shadowOf(launcherApps).addActivity(Process.myUserHandle(), launcherInfo);
        return component;
    }
}
