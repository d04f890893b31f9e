/*
 * Shows a yes/no confirmation for one of three MainActivity actions, chosen by the screen key:
 * applying the wallpaper, backing up, or restoring. The key picks the title and message before the
 * dialog shows, and it picks the action run on Yes. Every dismissal then calls setFlags. The
 * context must be a MainActivity.
 */
package com.nornera.rlauncher.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.view.ContextThemeWrapper;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;

public class ScreenConfirmDialog {

    private Activity context;
    private String screen;
    private int wallpaper;

    /**
     * wallpaper is the value later passed to setWallpaper.
     */
    public ScreenConfirmDialog(Activity context, String screen, int wallpaper) {
        this.context = context;
        this.screen = screen;
        this.wallpaper = wallpaper;
    }

    @SuppressLint("RestrictedApi")
    public void showDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        String title = "";
        String msg = "";
        // An unknown key matches no case, so the dialog shows with no text and Yes only closes it.
        switch (screen) {
            case "wallpaper_confirmation":
                title = "Confirm Apply Wallpaper";
                msg = "Do you want to apply theme wallpaper?";
                break;
            case "backup_confirmation":
                title = "Confirm Backup Launcher";
                msg = "Do you want to take backup of launcher?";
                break;
            case "restore_confirmation":
                title = "Confirm Restore Launcher";
                msg = "Do you want to restore your last backup launcher settings? It will override your current launcher settings.";
                break;
        }
        dialog.setTitle(title);
        dialog
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // These cases must match the switch above. A key added to only one
                                // switch gets either text with no action or an action with no
                                // text.
                                switch (screen) {
                                    case "wallpaper_confirmation":
                                        ((MainActivity) context).setWallpaper(wallpaper);
                                        break;
                                    case "backup_confirmation":
                                        ((MainActivity) context).backupData();
                                        break;
                                    case "restore_confirmation":
                                        ((MainActivity) context).restoreData();
                                        break;
                                }
                                // Cancelling also dismisses the dialog, so the dismiss listener
                                // below runs after the chosen action.
                                dialog.cancel();
                            }
                        })

                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismisses only while the activity is not finishing; otherwise
                                // the tap leaves the dialog as it is.
                                if (!context.isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // Attached after show; it runs on every close, from either button.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((MainActivity) context).setFlags();
            }
        });
    }
}
