/*
 * Asks for confirmation through DialogHelper, whose Cancel closes with no change. OK runs
 * emptyRecycleBin, which deletes each entry of the hidden recycle bin folder recursively, then
 * sets every desktop row labelled with the recycle bin name to the plain icon and redraws the
 * grid.
 */
package com.nornera.rlauncher.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.allarel.db.DesktopItemDb;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.util.LauncherUtils;

import desktop.CustomViews.DesktopView;

import java.io.File;
import java.util.List;

/**
 * Asks before deleting every file in the hidden recycle bin for good, then shows the empty
 * Recycle Bin icon.
 */
public class EmptyRecycleBinDialog {

    private Context context;
    private DesktopView desktopView;

    public EmptyRecycleBinDialog(Context context, DesktopView desktopView) {
        this.context = context;
        this.desktopView = desktopView;
    }

    public void showDialog() {
        AlertDialog.Builder builder = DialogHelper.builder(context, R.string.empty_recycle_bin);
        builder.setIcon(R.drawable.warning)
                .setMessage(R.string.dlg_empty_recycle_bin_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emptyRecycleBin();
                        dialog.dismiss();
                    }
                });
        DialogHelper.show(context, builder.create());
    }

    private void emptyRecycleBin() {
        // listFiles returns null when the folder is absent or cannot be read, and then the loop is
        // skipped.
        File[] files = LauncherUtils.getHiddenRecycleBin().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }

        // The unthemed icon shows whether the bin holds anything.
        List<DesktopItemDb> bins = DesktopItemDb.getItemByLabel(context.getString(R.string.recycle_bin), "Desktop");
        // Every row with the label is updated, so duplicate bin icons all change.
        for (int i = 0; i < bins.size(); i++) {
            bins.get(i).resIdName = "recycle_bin";
            bins.get(i).save();
        }
        desktopView.refreshAppGrid();
        Toast.makeText(context, R.string.dlg_recycle_bin_emptied, Toast.LENGTH_SHORT).show();
    }

    /** Deletes a file, or a folder with everything in it. */
    private static void delete(File file) {
        // A plain file gives null here, which ends the recursion; children go first because
        // File.delete does not remove a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The boolean result is not checked; an entry that fails to delete stays, and the caller's
        // loop goes on.
        file.delete();
    }
}
