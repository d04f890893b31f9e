/*
 * Extracts a zip archive into a directory on a background thread and reports the outcome in the
 * file browser's activity. The archive comes through the constructor and the destination directory
 * through execute. doInBackground stores the directory, posts a non-cancelable spinner dialog to
 * the UI thread and calls LauncherUtils.unzip. onPostExecute dismisses the dialog, then on success
 * scans the destination's entries, refreshes the browser and shows a toast, or on failure shows an
 * error alert. Dismissing the dialog calls setFlags on the activity.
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

public class UnzipTask extends AsyncTask<File, Integer, Boolean> {

    private File destDir;
    private File unzipFile;
    private FileBrowser caller;
    private ProgressDialog waitDialog;
    private static final String TAG = UnzipTask.class.getName();

    public UnzipTask(FileBrowser fb, File unzipFile) {
        this.caller = fb;
        this.unzipFile = unzipFile;
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected Boolean doInBackground(File... params) {
        // Only the first execute argument is used; it is kept in a field so onPostExecute can list
        // the same directory.
        destDir = params[0];
        // Views may only be built on the UI thread, so dialog creation is posted there and the
        // unzip below starts without waiting for it.
        caller.mcontext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitDialog = new ProgressDialog(new ContextThemeWrapper(caller.mcontext, R.style.AlertDialogCustom));
                waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                waitDialog.setTitle("Please Wait");
                waitDialog.setMessage(caller.getString(R.string.unzipping_file));
                waitDialog.setCancelable(false);
                waitDialog.show();
                waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ((MainActivity) caller.mcontext).setFlags();
                    }
                });
            }
        });
        try {
            // Any exception from unzip becomes false, so onPostExecute takes the error branch
            // instead of the task failing.
            return LauncherUtils.unzip(unzipFile, destDir);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onPostExecute(Boolean result) {
        Log.v(TAG, "In post execute. Result of unzipping was - " + result);
        if (result) {
            caller.mcontext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDialog.dismiss();
                    // Every entry directly inside destDir is passed to scanFiles, including
                    // entries that were there before extracting.
                    for (File file: destDir.listFiles()) {
                        LauncherUtils.scanFiles(caller.mcontext, file);
                    }
                    caller.refresh();
                    Toast.makeText(caller.mcontext, R.string.file_decompressed, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            caller.mcontext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDialog.dismiss();
                    new AlertDialog.Builder(new ContextThemeWrapper(caller.mcontext, R.style.AlertDialogCustom))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(caller.getString(R.string.error))
                            .setMessage(caller.getString(R.string.unzipping_error)).show();
                }
            });
        }
    }
}
