/*
 * Lets the user set a PIN for the first time or change an existing one, stored through
 * LauncherPrefs. The isSetPin extra, true by default, picks the mode. Set mode needs the new and
 * confirm fields to be non-empty and equal, while update mode also shows the old-PIN field and
 * needs it to match the stored PIN. When the check passes, setOrUpdatePin saves the PIN and closes
 * the screen; otherwise checkPinValidation reports the first problem it finds.
 */
package com.nornera.rlauncher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.util.LauncherPrefs;
import com.google.android.material.textfield.TextInputLayout;

public class HideAppSetPin extends AppCompatActivity {

    private EditText et_enter_pin, et_confirm_pin, et_enter_old_pin;
    private Activity mContext;
    private boolean isSetPin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hide_app_set_pin_layout);
        isSetPin = getIntent().getBooleanExtra("isSetPin", true);
        mContext = HideAppSetPin.this;

        et_enter_pin = findViewById(R.id.et_enter_pin);
        et_confirm_pin = findViewById(R.id.et_confirm_pin);
        et_enter_old_pin = findViewById(R.id.et_enter_old_pin);
        TextInputLayout inputLayoutOldPin = findViewById(R.id.input_layout_old_pin);

        // The old-PIN field is shown only when an existing PIN is being changed.
        if (!isSetPin) {
            inputLayoutOldPin.setVisibility(View.VISIBLE);
        } else {
            inputLayoutOldPin.setVisibility(View.GONE);
        }

        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSetPin) {
                    if (!et_enter_pin.getText().toString().isEmpty() && !et_confirm_pin.getText().toString().isEmpty()
                            && et_enter_pin.getText().toString().equals(et_confirm_pin.getText().toString())) {
                        setOrUpdatePin();
                    } else {
                        checkPinValidation();
                    }
                } else {
                    // All five conditions must hold; if any fails, checkPinValidation works out
                    // which one to report.
                    if (!et_enter_old_pin.getText().toString().isEmpty()
                            && !et_enter_pin.getText().toString().isEmpty()
                            && !et_confirm_pin.getText().toString().isEmpty()
                            && et_enter_old_pin.getText().toString().equals(LauncherPrefs.getAppPin(mContext))
                            && et_enter_pin.getText().toString().equals(et_confirm_pin.getText().toString())) {
                        setOrUpdatePin();
                    } else {
                        checkPinValidation();
                    }
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // overridePendingTransition is called after finish, so the closing uses the
                // left-slide animations.
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
            }
        });
    }

    /**
     * Marks the first empty field with an "Empty" error and stops there, clearing the error on
     * each filled field it passes so errors from an earlier tap disappear. When every field is
     * filled, the problem must be a mismatch, and in update mode a wrong old PIN is reported
     * before a mismatch between new and confirm.
     */
    private void checkPinValidation() {
        // The old pin field is hidden while setting a first pin, so it is only checked when updating
        if (!isSetPin && et_enter_old_pin.getText().toString().isEmpty()) {
            TextInputLayout inputLayoutOldPin = findViewById(R.id.input_layout_old_pin);
            inputLayoutOldPin.setError("Empty");
            return;
        } else {
            TextInputLayout inputLayoutOldPin = findViewById(R.id.input_layout_old_pin);
            inputLayoutOldPin.setErrorEnabled(false);
        }
        if (et_enter_pin.getText().toString().isEmpty()) {
            TextInputLayout inputLayoutNewPin = findViewById(R.id.input_layout_pin);
            inputLayoutNewPin.setError("Empty");
            return;
        } else {
            TextInputLayout inputLayoutNewPin = findViewById(R.id.input_layout_pin);
            inputLayoutNewPin.setErrorEnabled(false);
        }
        if (et_confirm_pin.getText().toString().isEmpty()) {
            TextInputLayout inputLayoutConfirmPin = findViewById(R.id.input_layout_confirm_pin);
            inputLayoutConfirmPin.setError("Empty");
            return;
        } else {
            TextInputLayout inputLayoutConfirmPin = findViewById(R.id.input_layout_confirm_pin);
            inputLayoutConfirmPin.setErrorEnabled(false);
        }
        if (isSetPin) {
            Toast.makeText(mContext, "Pin doesn't match", Toast.LENGTH_SHORT).show();
        } else {
            if (!et_enter_old_pin.getText().toString().equals(LauncherPrefs.getAppPin(HideAppSetPin.this))) {
                Toast.makeText(mContext, "Incorrect old Pin", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "New Pin doesn't match", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Saves the new field's text as the PIN, replacing any stored one, then closes with the same
     * slide animation as the back button.
     */
    private void setOrUpdatePin() {
        LauncherPrefs.setAppPin(HideAppSetPin.this, et_enter_pin.getText().toString());
        if (isSetPin) {
            Toast.makeText(mContext, "App pin setup successfully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "App pin updated successfully", Toast.LENGTH_SHORT).show();
        }
        finish();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    /**
     * Applies the same slide-out transition when the system back action closes the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }
}
