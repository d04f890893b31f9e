package com.nornera.rlauncher.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.allarel.db.DesktopItemDb;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;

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

    @SuppressLint("RestrictedApi")
    public void showDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_folder_name, null);
        final EditText etName = view.findViewById(R.id.et_folder_name);
        etName.setText(folderLabel);
        etName.setSelection(etName.getText().length());

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        builder.setTitle(R.string.rename);
        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Replaced after show() so that a refused name keeps the dialog open.
        builder.setPositiveButton(android.R.string.ok, null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(context, R.string.dlg_folder_name_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The unchanged name needs no work.
                if (!name.equals(folderLabel)) {
                    if (CreateFolderDialog.isNameTaken(context, name)) {
                        Toast.makeText(context, R.string.dlg_folder_name_taken, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    rename(name);
                    desktopView.refreshAppGrid();
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((MainActivity) context).setFlags();
            }
        });
    }

    private void rename(String newLabel) {
        List<DesktopItemDb> folders = DesktopItemDb.getItemByLabel(folderLabel, "Desktop");
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).type.equals("AppFolderIcon")) {
                folders.get(i).label = newLabel;
                folders.get(i).save();
            }
        }
        List<DesktopItemDb> children = DesktopItemDb.getAll(folderLabel, "ASC");
        for (int i = 0; i < children.size(); i++) {
            children.get(i).parentFolder = newLabel;
            children.get(i).save();
        }
    }
}
