/*
 * Splash screen that decides when and how to start the main activity. onCreate stores the launch
 * intent and its sender, then after a wait launches only if the intent has no package extra.
 * onNewIntent replaces the intent and sender, cancels that pending start and launches after the
 * splash delay. Before launching, startup copies any screen extra into default preferences.
 * launchMainActivity then finishes the splash and either passes a recognised package name to the
 * main activity or starts it plainly.
 */
package com.nornera.rlauncher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.util.LauncherPrefs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    /**
     * Delay before the main activity starts. The onCreate path sets it to 0 because its wait has
     * already passed.
     */
    protected int splashTime = 1500;
    /**
     * Wait before the onCreate launch. On API 23 and up it becomes 3500 ms on first load and 2500
     * ms otherwise.
     */
    protected int waitTime = 2500;

    Intent intent = null;
    private Uri referrer;
    private Runnable firstStartup;

    /**
     * The sender of the intent being handled. Android names the sender of a new intent only while
     * onNewIntent runs, and the launch reads it later.
     */
    @Override
    public Uri getReferrer() {
        return referrer;
    }

    private void launchMainActivity() {
        findViewById(R.id.iv_app_icon).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The splash finishes before the main activity starts, so it does not remain
                // behind it in the task.
                finish();
                String pkgName = null;
                // On API 21 and below the package name comes from the intent extra. Later versions
                // take it from the sender's host and save it to launcher preferences.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    pkgName = intent.getStringExtra("pkgeName");
                }
                else {
                    if (getReferrer() != null) {
                        // The host must contain one of the two theme fragments or equal one of the
                        // three listed names. Any other sender leads to a plain launch.
                        if (getReferrer().getHost().contains("computer.theme") || getReferrer().getHost().contains("launcher.theme")
                                || getReferrer().getHost().equals("com.go.samsung.s7.edge.launcher")
                                || getReferrer().getHost().equals("com.go.galaxy.s7.launcher")
                                || getReferrer().getHost().equals("com.welrovan.for.galaxy.s8.edge")
                        )
                            pkgName = getReferrer().getHost();
                    }
                    if (pkgName != null)
                        LauncherPrefs.setPkgName(SplashActivity.this, pkgName); // saving package name
                }
                if (pkgName != null) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra("pkgeName", pkgName);
                    // With single top and clear top, an existing main activity in the task
                    // receives this intent through onNewIntent instead of a second copy being
                    // created.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String onNewIntentCallTime = dateFormat.format(Calendar.getInstance().getTime());
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit();
                    editor.putString("onNewIntentCallTime", onNewIntentCallTime);
                    editor.putBoolean("isNewIntentCall", true).apply();

                    startActivity(intent);
                    Log.i(TAG, "newIntent launch");
                }
                else {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    Log.i(TAG, "simple launch");
                }
            }
        }, splashTime);
    }

    private void startup(){
        // A null screen extra is ignored, which leaves any stored screen value in place.
        if (intent.hasExtra("screen")) {
            String screen = intent.getStringExtra("screen");
            if (screen != null) {
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putString("screen", screen);
                editor.apply();
            }
        }
        launchMainActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.splash_screen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A missing isAppLoadingFirstTime key counts as a first load. Below API 23 the 2500 ms
            // default stays.
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isAppLoadingFirstTime", true))
                waitTime = 3500;
            else waitTime = 2500;
        }
        Log.i(TAG, "wait Time= "+waitTime);
        intent = getIntent();
        referrer = super.getReferrer();
        Log.i(TAG, "pkgeName()" + intent.hasExtra("pkgeName") + " value: "+intent.getStringExtra("pkgeName"));
        findViewById(R.id.iv_app_icon).postDelayed(firstStartup = new Runnable() {
            @Override
            public void run() {
                // With a package extra, nothing is launched here, so the launch waits for
                // onNewIntent.
                if (!intent.hasExtra("pkgeName")) {
                    // Zeroing the delay means that on a first load at API 23 or later, the main
                    // activity starts about 3500 ms after onCreate instead of 5000 ms.
                    splashTime = 0;
                    Log.i(TAG, "onCreate Startup");
                    startup();
                }
            }
        }, waitTime);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
        this.intent = intent;
        referrer = super.getReferrer();
        // The new intent's launch replaces the one onCreate scheduled.
        findViewById(R.id.iv_app_icon).removeCallbacks(firstStartup);
        // This path keeps splashTime, so the launch comes 1500 ms later unless the onCreate path
        // has already zeroed it.
        startup();
        Log.i(TAG, "onNewIntent Startup");
    }
}
