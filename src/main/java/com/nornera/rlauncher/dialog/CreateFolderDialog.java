package com.nornera.rlauncher.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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
    private static boolean isNameTaken(Context context, String name) {
        return name.equals("Desktop") || name.equals("Widgets")
                || name.equals(context.getString(R.string.locked_apps))
                || DesktopItemDb.getItemByLabel(name, "Desktop").size() > 0
                || DesktopItemDb.getAll(name, "ASC").size() > 0;
    }

    /**
     * true when name (trimmed) may be a folder's name; otherwise toasts why not. ownName, the
     * renamed folder's present name (null for a new folder), is not taken.
     */
    static boolean isNameAllowed(Context context, String name, String ownName) {
        if (name.isEmpty()) {
            Toast.makeText(context, R.string.dlg_folder_name_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!name.equals(ownName) && isNameTaken(context, name)) {
            Toast.makeText(context, R.string.dlg_folder_name_taken, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void showDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_folder_name, null);
        EditText etName = view.findViewById(R.id.et_folder_name);

        DialogHelper.showEntryDialog(context, R.string.create_folder, view, etName, false, new DialogHelper.EntryListener() {
            @Override
            public boolean onEntry(String text) {
                String name = text.trim();
                if (!isNameAllowed(context, name, null)) {
                    return false;
                }
                if (((MainActivity) context).addShortcut(new DesktopItem(name, "AppFolderIcon", "app_folder_0", "app_folder", false, 0, 0))) {
                    desktopView.refreshAppGrid();
                } else {
                    Toast.makeText(context, R.string.dlg_desktop_full, Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
    }
}
