/*
 * Settings screen that shows the stored notch type as a checked radio button and writes each new
 * choice straight to launcher preferences. onCreate restores the selection before it attaches the
 * change listener, and the listener raises a flag whenever it stores a value. Leaving by back
 * press or by the back icon goes through finishActivity. That method reports RESULT_OK to the
 * caller only if the flag was raised, then plays the left-slide exit animation.
 */
package com.nornera.rlauncher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.util.LauncherPrefs;

public class NotchSettings extends Activity {
    /**
     * Becomes true on the first stored choice and is never reset, so picking another value and
     * then going back to the original still counts as a change.
     */
    private boolean isNotchTypeChanged = false;

    private void finishActivity(){
        // When no choice was stored, no result is set, so the caller gets the default canceled
        // result.
        if (isNotchTypeChanged)
            setResult(Activity.RESULT_OK);
        finish();
        // Called right after finish so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notch_settings);

        RadioGroup radioGroup = findViewById(R.id.rg_notch);

        String notchType = LauncherPrefs.getNotchType(this);
        // A stored value that matches none of the cases leaves every button unchecked.
        switch (notchType) {
            case "no_notch":
                ((RadioButton) findViewById(R.id.rb_no_notch)).setChecked(true);
                break;
            case "notch_infinity_right":
                ((RadioButton) findViewById(R.id.rb_infinity_right)).setChecked(true);
                break;
            case "notch_infinity_left":
                ((RadioButton) findViewById(R.id.rb_infinity_left)).setChecked(true);
                break;
            case "notch_dual_punch_right":
                ((RadioButton) findViewById(R.id.rb_dual_punch_hole_right)).setChecked(true);
                break;
            case "notch_dual_punch_left":
                ((RadioButton) findViewById(R.id.rb_dual_punch_hole_left)).setChecked(true);
                break;
        }

        // Kept as an Activity reference because inside the anonymous listener, this would mean the
        // listener.
        Activity mContext = this;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the newly checked button is handled. The string saved for each button
                // matches the case that restores it in onCreate.
                if (((RadioButton) group.findViewById(checkedId)).isChecked())
                    switch (checkedId) {
                        case R.id.rb_no_notch:
                            LauncherPrefs.setNotchType(mContext, "no_notch");
                            isNotchTypeChanged = true;
                            break;
                        case R.id.rb_infinity_right:
                            LauncherPrefs.setNotchType(mContext, "notch_infinity_right");
                            isNotchTypeChanged = true;
                            break;
                        case R.id.rb_infinity_left:
                            LauncherPrefs.setNotchType(mContext, "notch_infinity_left");
                            isNotchTypeChanged = true;
                            break;
                        case R.id.rb_dual_punch_hole_right:
                            LauncherPrefs.setNotchType(mContext, "notch_dual_punch_right");
                            isNotchTypeChanged = true;
                            break;
                        case R.id.rb_dual_punch_hole_left:
                            LauncherPrefs.setNotchType(mContext, "notch_dual_punch_left");
                            isNotchTypeChanged = true;
                            break;
                    }

            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }
}
