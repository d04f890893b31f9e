/*
 * Checks that the notch type chosen on the notch settings screen is saved and turned into padding
 * on the launcher's main layout. pick walks the real path. It opens the launcher settings from the
 * desktop menu, takes row 0 and builds the notch screen from the intent the launcher started for a
 * result. It then taps the given radio buttons, leaves with back and hands the screen's result
 * code to the launcher. The tests read the stored type and the padding of ll_main, in portrait and
 * in landscape.
 */
package com.nornera.rlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;
import com.nornera.rlauncher.util.LauncherPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** I2: the notch type picked from the launcher settings is stored and pads MainActivity's screen. */
@RunWith(RobolectricTestRunner.class)
public class NotchSettingsTest {

    /** Settings > Notch settings, with the buttons of `picks` tapped and the screen left; its result goes back. */
    private static NotchSettings pick(MainActivity main, int... picks) {
        ThemesActivityTest.desktopMenu(main, main.getString(R.string.settings_launcher));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // The request code 25 comes back with the result fed to the launcher below.
        assertEquals(25, open.requestCode);
        NotchSettings notch = Robolectric.buildActivity(NotchSettings.class, open.intent).setup().get();
        for (int id : picks) {
            notch.findViewById(id).performClick();
        }
        // Leaving sets the result: the tests expect RESULT_CANCELED when nothing was tapped and
        // RESULT_OK otherwise.
        notch.onBackPressed();
        // Only the result code goes back; the data intent is null.
        shadowOf(main).receiveResult(open.intent, shadowOf(notch).getResultCode(), null);
        // Gives the launcher time to apply the padding before the caller checks it.
        LauncherTestSupport.idle(500);
        return notch;
    }

    @Test
    public void pickedNotchIsStoredAndPadsTheScreen() {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        View screen = main.findViewById(R.id.ll_main);
        // left without a choice: the stored default stays checked and nothing changes
        NotchSettings notch = pick(main);
        assertTrue(((RadioButton) notch.findViewById(R.id.rb_no_notch)).isChecked());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(notch).getResultCode());
        assertEquals("no_notch", LauncherPrefs.getNotchType(main));
        // The default no-notch type adds no top padding.
        assertEquals(0, screen.getPaddingTop());

        // two picks: the last one is kept
        notch = pick(main, R.id.rb_infinity_right, R.id.rb_dual_punch_hole_left);
        assertEquals(Activity.RESULT_OK, shadowOf(notch).getResultCode());
        assertEquals("notch_dual_punch_left", LauncherPrefs.getNotchType(main));
        // The dual punch hole on the left pads the top by 32 dp scaled by density; at density 2.0
        // that is 64 px.
        assertEquals(Math.round(32 * main.getResources().getDisplayMetrics().density), screen.getPaddingTop());
        // Reopening the screen shows the saved pick checked.
        assertTrue(((RadioButton) pick(main).findViewById(R.id.rb_dual_punch_hole_left)).isChecked());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheNotchSideIsPadded() {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        pick(main, R.id.rb_infinity_left);
        View screen = main.findViewById(R.id.ll_main);
        // In landscape, the left infinity notch pads only the left side, by 24 dp scaled by
        // density, while top and right stay 0.
        assertEquals(Math.round(24 * main.getResources().getDisplayMetrics().density), screen.getPaddingLeft());
        assertEquals(0, screen.getPaddingTop());
        assertEquals(0, screen.getPaddingRight());
    }
}
