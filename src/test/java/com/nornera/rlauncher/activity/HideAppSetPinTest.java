/*
 * Drives the pin screen through the launcher's settings dialog and checks how it checks, stores
 * and later changes the app pin. The helper enter reopens the screen from the same launcher on
 * every call, fills its three fields and taps Done. It returns the screen so the test can read
 * field errors, whether the screen is finishing and the stored pin. Call order matters: the first
 * three calls run with no pin stored and the rest after 1357 is saved, so the same screen switches
 * to asking for the old pin.
 */
package com.nornera.rlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;
import com.nornera.rlauncher.util.LauncherPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The pin screen sets the app pin, then changes it. */
@RunWith(RobolectricTestRunner.class)
public class HideAppSetPinTest {

    /** Opens the settings' pin row, fills the pin screen and taps Done. */
    static HideAppSetPin enter(MainActivity main, String oldPin, String pin, String confirm) {
        main.showLauncherSettingsMenu();
        // Item 1 of the dialog starts an activity, and the next line builds the pin screen from
        // that started intent, so whatever extras the launcher puts on it reach the screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        HideAppSetPin screen = Robolectric.buildActivity(HideAppSetPin.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.et_enter_old_pin)).setText(oldPin);
        ((EditText) screen.findViewById(R.id.et_enter_pin)).setText(pin);
        ((EditText) screen.findViewById(R.id.et_confirm_pin)).setText(confirm);
        // The old-pin field is filled even when it is not shown, so one helper serves both setting
        // and changing.
        screen.findViewById(R.id.tv_done).performClick();
        return screen;
    }

    @Test
    public void setsThenChangesTheAppPin() {
        MainActivity main = LauncherTestSupport.startLauncher().get();

        // An empty confirm field is caught before any comparison, and its layout shows the error
        // Empty.
        HideAppSetPin screen = enter(main, "", "1357", "");
        assertEquals("Empty", ((TextInputLayout) screen.findViewById(R.id.input_layout_confirm_pin)).getError().toString());
        // 1357 against 1375 fails the match check: a toast appears, the screen stays open and no
        // pin is stored.
        screen = enter(main, "", "1357", "1375");
        assertEquals("Pin doesn't match", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(LauncherPrefs.getAppPin(main));
        screen = enter(main, "", "1357", "1357");
        assertEquals("App pin setup successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("1357", LauncherPrefs.getAppPin(main));

        // Now the same row changes the pin, asking for the old one first.
        screen = enter(main, "", "2468", "2468");
        // Once a pin is stored, the old-pin field is shown, and leaving it empty gives the Empty
        // error even though new and confirm match.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.input_layout_old_pin).getVisibility());
        assertEquals("Empty", ((TextInputLayout) screen.findViewById(R.id.input_layout_old_pin)).getError().toString());
        // The old pin is checked first: 0000 is wrong, so the toast names the old pin.
        enter(main, "0000", "2468", "2468");
        assertEquals("Incorrect old Pin", ShadowToast.getTextOfLatestToast());
        // With the right old pin, 2468 against 2460 still fails, and the stored pin stays 1357.
        enter(main, "1357", "2468", "2460");
        assertEquals("New Pin doesn't match", ShadowToast.getTextOfLatestToast());
        assertEquals("1357", LauncherPrefs.getAppPin(main));
        screen = enter(main, "1357", "2468", "2468");
        assertEquals("App pin updated successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
