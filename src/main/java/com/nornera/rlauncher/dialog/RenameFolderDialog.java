/*
 * Prefills the folder's present label with the cursor at its end, and checks the trimmed entry
 * through CreateFolderDialog.isNameAllowed, passing folderLabel as ownName so that keeping the
 * name is accepted. A changed name runs rename, which rewrites the folder's desktop row and then
 * its apps' parentFolder, and finally the grid is redrawn.
 */
package com.nornera.rlauncher.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.allarel.db.DesktopItemDb;
import com.nornera.r.launcher.R;

import desktop.CustomViews.DesktopView;

import java.util.List;

/**
 * Renames an app folder. The label is the key of the folder's contents, so the folder's desktop
 * row and every app inside it (their parentFolder) change together.
 */
public class RenameFolderDialog {

    private Context context;
    private String folderLabel;
    private DesktopView desktopView;

    public RenameFolderDialog(Context context, String folderLabel, DesktopView desktopView) {
        this.context = context;
        this.folderLabel = folderLabel;
        this.desktopView = desktopView;
    }

    public void showDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_folder_name, null);
        EditText etName = view.findViewById(R.id.et_folder_name);
        etName.setText(folderLabel);
        // The cursor goes to the end so that typing adds to the old name instead of replacing it.
        etName.setSelection(etName.getText().length());

        DialogHelper.showEntryDialog(context, R.string.rename, view, etName, false, new DialogHelper.EntryListener() {
            @Override
            public boolean onEntry(String text) {
                // Trimming makes "Games " equal to a folder labelled "Games", so that entry is
                // accepted and nothing changes.
                String name = text.trim();
                if (!CreateFolderDialog.isNameAllowed(context, name, folderLabel)) {
                    return false;
                }
                // The unchanged name needs no work.
                if (!name.equals(folderLabel)) {
                    rename(name);
                    desktopView.refreshAppGrid();
                }
                return true;
            }
        });
    }

    private void rename(String newLabel) {
        // Rows under the old label; only those typed AppFolderIcon are renamed, so an app shortcut
        // sharing the label keeps it.
        List<DesktopItemDb> folders = DesktopItemDb.getItemByLabel(folderLabel, "Desktop");
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).type.equals("AppFolderIcon")) {
                folders.get(i).label = newLabel;
                folders.get(i).save();
            }
        }
        // Both queries use the old label, so their order does not matter; each child is saved one
        // by one.
        List<DesktopItemDb> children = DesktopItemDb.getAll(folderLabel, "ASC");
        for (int i = 0; i < children.size(); i++) {
            children.get(i).parentFolder = newLabel;
            children.get(i).save();
        }
    }
}
