/*
 * Compresses a set of paths into one zip file on a background thread and reports the outcome in
 * the file browser's activity. The paths and zip name come through the constructor and the output
 * directory through execute; the archive is written to that directory joined with the name.
 * doInBackground posts a non-cancelable spinner dialog to the UI thread and calls
 * LauncherUtils.zip. onPostExecute dismisses the dialog, then scans the new archive, refreshes the
 * browser and toasts its name, or shows an error alert. The dialog is shown and dismissed only
 * while the activity is not finishing.
 */
package com.nornera.rlauncher.task;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.FileBrowser;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.util.LauncherUtils;

import java.io.File;

public class ZipTask extends AsyncTask<File, Integer, Boolean> {

    private String[] paths;
    private File destDir;
    private String zipFileName;
    private FileBrowser caller;
    private ProgressDialog waitDialog;
    private static final String TAG = ZipTask.class.getName();

    public ZipTask(FileBrowser fb, String[] paths, String zipFileName) {
        this.caller = fb;
        this.paths = paths;
        this.zipFileName = zipFileName;
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected Boolean doInBackground(File... params) {
        // Only the first execute argument is used; it is kept so onPostExecute can rebuild the
        // same output path.
        destDir = params[0];
        caller.mcontext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitDialog = new ProgressDialog(new ContextThemeWrapper(caller.mcontext, R.style.AlertDialogCustom));
                waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                waitDialog.setTitle("Please Wait");
                waitDialog.setMessage(caller.getString(R.string.zipping_file));
                waitDialog.setCancelable(false);
                // Skipping show while the activity is finishing avoids attaching a window to an
                // activity that is going away.
                if (!caller.mcontext.isFinishing()) {
                    waitDialog.show();
                }
                waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ((MainActivity) caller.mcontext).setFlags();
                    }
                });
            }
        });
        try {
            // The output path joins the directory and name with a slash: a destDir of /sdcard/Docs
            // and zipFileName a.zip give /sdcard/Docs/a.zip. Any exception becomes false.
            return LauncherUtils.zip(paths, new File(destDir.getAbsolutePath()+"/"+zipFileName));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onPostExecute(Boolean result) {
        Log.v(TAG, "In post execute. Result of zipping was - " + result);
        if (result) {
            caller.mcontext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!caller.mcontext.isFinishing()) {
                        waitDialog.dismiss();
                    }
                    // Only the one created archive is scanned, using the same path built in
                    // doInBackground.
                    LauncherUtils.scanFiles(caller.mcontext, new File(destDir.getAbsolutePath()+"/"+zipFileName));
                    caller.refresh();
                    // The toast text is the bare file name followed by " created", for example
                    // "a.zip created".
                    Toast.makeText(caller.mcontext, zipFileName + " created", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            caller.mcontext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!caller.mcontext.isFinishing()) {
                        waitDialog.dismiss();
                    }
                    // On failure nothing is scanned or refreshed; the user only sees this alert.
                    new AlertDialog.Builder(new ContextThemeWrapper(caller.mcontext, R.style.AlertDialogCustom))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(caller.getString(R.string.error))
                            .setMessage(caller.getString(R.string.zipping_error)).show();
                }
            });
        }
    }
}
