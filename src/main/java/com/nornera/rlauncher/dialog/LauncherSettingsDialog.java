package com.nornera.rlauncher.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.HideAppSetPin;
import com.nornera.rlauncher.activity.NotchSettings;
import com.nornera.rlauncher.util.LauncherPrefs;

/**
 * The launcher settings menu (MainActivity.showLauncherSettingsMenu): notch settings, set or change
 * the app pin, desktop grid size, backup and restore. It lives in this package because
 * ConfirmDialog can only be created from here.
 */
public class LauncherSettingsDialog {

    /**
     * Request code of NotchSettings; MainActivity lays itself out again on RESULT_OK.
     */
    public static final int REQUEST_NOTCH_SETTINGS = 25;

    private Activity context;

    public LauncherSettingsDialog(Activity context) {
        this.context = context;
    }

    public void showDialog() {
        // Rows in this order: notch, pin, grid size, backup, restore.
        final boolean hasPin = LauncherPrefs.getAppPin(context) != null;
        String[] rows = {
                context.getString(R.string.main_notch_settings),
                context.getString(hasPin ? R.string.main_change_app_pin : R.string.main_set_app_pin),
                context.getString(R.string.main_grid_size),
                context.getString(R.string.main_backup),
                context.getString(R.string.main_restore)
        };

        AlertDialog.Builder builder = DialogHelper.builder(context, R.string.main_settings_title);
        builder.setItems(rows, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        context.startActivityForResult(new Intent(context, NotchSettings.class), REQUEST_NOTCH_SETTINGS);
                        context.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                        break;
                    case 1:
                        // Without a pin the screen sets one; otherwise it asks for the old one.
                        context.startActivity(new Intent(context, HideAppSetPin.class).putExtra("isSetPin", !hasPin));
                        context.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                        break;
                    case 2:
                        showGridSizeDialog();
                        break;
                    case 3:
                        new ScreenConfirmDialog(context, "backup_confirmation", 0).showDialog();
                        break;
                    case 4:
                        new ScreenConfirmDialog(context, "restore_confirmation", 0).showDialog();
                        break;
                }
            }
        });
        DialogHelper.show(context, builder.create());
    }

    /**
     * Presets 0, 1 and 2 (large, medium, small icons). Picking another preset asks ConfirmDialog,
     * whose Yes stores it and flags the grid for the rebuild MainActivity does.
     */
    private void showGridSizeDialog() {
        final int current = LauncherPrefs.getGridPos(context);
        String[] sizes = {
                context.getString(R.string.main_grid_large),
                context.getString(R.string.main_grid_medium),
                context.getString(R.string.main_grid_small)
        };

        AlertDialog.Builder builder = DialogHelper.builder(context, R.string.main_grid_size);
        builder.setSingleChoiceItems(sizes, current, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which != current) {
                    new ConfirmDialog(context, which, context.getString(R.string.main_grid_confirm_msg),
                            context.getString(R.string.main_grid_confirm_title)).showDialog();
                }
            }
        });
        DialogHelper.show(context, builder.create());
    }
}
