/*
 * Shows a warning dialog that only its Yes or No buttons can close. Yes stores the chosen grid
 * position, flags the grid for refresh, and passes every widget id from WidgetHelper to
 * DesktopItemDb.removeWidget.
 */
package com.nornera.rlauncher.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.view.ContextThemeWrapper;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.util.LauncherPrefs;
import com.allarel.db.DesktopItemDb;
import com.d.helper.WidgetHelper;
import com.allarel.model.DesktopItem;

import java.util.ArrayList;

public class ConfirmDialog {

    private Activity context;
    private int pos;
    private String msg;
    private String title;

    /**
     * Package-private, so only classes in this package can create it; pos is the grid position
     * saved on Yes.
     */
    ConfirmDialog(Activity context, int pos, String msg, String title) {
        this.context = context;
        this.pos = pos;
        this.msg = msg;
        this.title = title;
    }

    @SuppressLint("RestrictedApi")
    public void showDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        dialog.setTitle(title);
        // With setCancelable(false), back presses and outside touches do not close the dialog, so
        // the user must answer.
        dialog.setIcon(R.drawable.warning)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Both preferences are written before the widget loop, so they are
                                // already saved if removing a widget throws.
                                LauncherPrefs.setGridPos(context, pos);
                                LauncherPrefs.setRefreshGrid(context, true);
                                ArrayList<DesktopItem> widgetData = WidgetHelper.getWidgetsData();
                                for (int i = 0; i < widgetData.size(); i++) {
                                    DesktopItemDb.removeWidget(widgetData.get(i).widgetId);
                                }
                                // The dialog is closed only after every widget id has been
                                // processed.
                                dialog.cancel();
                            }
                        })

                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }
}
