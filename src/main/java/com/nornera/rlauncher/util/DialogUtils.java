package com.nornera.rlauncher.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.text.format.Formatter;

import androidx.appcompat.view.ContextThemeWrapper;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.model.FileItem;

import java.io.File;
import java.text.DateFormat;

/**
 * Dialogs shared by the file browser and the image viewer.
 */
public class DialogUtils {

    /**
     * Shows the name, path, size and last-modified date of the item. A folder's size is the total
     * of the files inside it.
     */
    @SuppressLint("RestrictedApi")
    public static void showProperties(FileItem fileItem, Activity activity) {
        File file = fileItem.getPath();
        long size = file.isDirectory() ? folderSize(file) : fileItem.getSize();
        String message = activity.getString(R.string.fb_properties_message,
                fileItem.getName(),
                file.getAbsolutePath(),
                Formatter.formatFileSize(activity, size),
                DateFormat.getDateTimeInstance().format(fileItem.getLastModified()));
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                .setTitle(R.string.fb_properties)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static long folderSize(File folder) {
        long total = 0;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                total += child.isDirectory() ? folderSize(child) : child.length();
            }
        }
        return total;
    }
}
