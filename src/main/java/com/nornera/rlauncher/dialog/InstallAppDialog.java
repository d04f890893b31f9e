/*
 * Builds its own themed AlertDialog rather than using DialogHelper.show, so closing it sets no
 * MainActivity flags. The positive button opens the store's view of pkg and closes the dialog,
 * while the negative button only closes it. The title is fixed; the icon and message come from the
 * caller.
 */
package com.nornera.rlauncher.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.view.ContextThemeWrapper;

import com.nornera.r.launcher.R;

/**
 * Offers to open the store page of an app that is not installed. An empty text shows the default
 * message. flag is kept for the callers, which all pass false; it changes nothing.
 */
public class InstallAppDialog {

    /**
     * Set once in the constructor; pkg becomes the id value of both store URIs.
     */
    private Activity context;
    private String pkg;
    private int iconRes;
    private String text;
    private boolean flag;

    public InstallAppDialog(Activity context, String pkg, int iconRes, String text, boolean flag) {
        this.context = context;
        this.pkg = pkg;
        this.iconRes = iconRes;
        this.text = text;
        this.flag = flag;
    }

    /**
     * The appcompat ContextThemeWrapper is a restricted API, which is what the suppression covers.
     */
    @SuppressLint("RestrictedApi")
    public void showDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        dialog.setTitle(R.string.install_app_title);
        // A null or empty text falls back to the install_app_message string.
        dialog.setIcon(iconRes)
                .setMessage(text == null || text.isEmpty() ? context.getString(R.string.install_app_message) : text)
                .setPositiveButton(R.string.install_app_open_store,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The store app's page first; the web page when no store app is
                                // installed.
                                try {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                                } catch (ActivityNotFoundException e) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                                }
                                dialog.cancel();
                            }
                        })

                .setNegativeButton(R.string.install_app_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        // Shown directly, so no dismiss listener is attached, unlike dialogs shown through
        // DialogHelper.show.
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }
}
