/*
 * Declares an activity with no members of its own, so it keeps Activity's default behavior.
 */
package com.nornera.rlauncher.activity;

import android.app.Activity;

public class FakeLauncher extends Activity {

}
