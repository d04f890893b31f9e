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
import com.allarel.model.DesktopItem;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;

import desktop.CustomViews.DesktopView;

/**
 * Asks for a folder name and puts a new app folder into the first free desktop slot. The name is
 * the folder's key (its apps carry it as parentFolder), so empty and taken names are refused.
 */
public class CreateFolderDialog {

    private Context context;
    private DesktopView desktopView;

    public CreateFolderDialog(Context context, DesktopView desktopView) {
        this.context = context;
        this.desktopView = desktopView;
    }

    /**
     * true when the name is already a key: a desktop item with that label, a folder holding rows
     * under it, or one of the fixed tables.
     */
    static boolean isNameTaken(Context context, String name) {
        return name.equals("Desktop") || name.equals("Widgets")
                || name.equals(context.getString(R.string.locked_apps))
                || DesktopItemDb.getItemByLabel(name, "Desktop").size() > 0
                || DesktopItemDb.getAll(name, "ASC").size() > 0;
    }

    @SuppressLint("RestrictedApi")
    public void showDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_folder_name, null);
        final EditText etName = view.findViewById(R.id.et_folder_name);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        builder.setTitle(R.string.create_folder);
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
                if (isNameTaken(context, name)) {
                    Toast.makeText(context, R.string.dlg_folder_name_taken, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (((MainActivity) context).addShortcut(new DesktopItem(name, "AppFolderIcon", "app_folder_0", "app_folder", false, 0, 0))) {
                    desktopView.refreshAppGrid();
                } else {
                    Toast.makeText(context, R.string.dlg_desktop_full, Toast.LENGTH_LONG).show();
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
}
