package com.nornera.rlauncher.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.allarel.listener.ItemClickListener;
import com.allarel.model.DesktopItem;
import com.d.helper.WidgetHelper;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.data.LockedAppManager;
import com.nornera.rlauncher.model.AppInfo;
import com.nornera.rlauncher.model.AppItem;
import com.nornera.rlauncher.util.LauncherPrefs;

import java.util.ArrayList;

/**
 * Asks for the app PIN before an action on a locked app: unlock it, uninstall it, unlock every
 * app of the Locked Apps folder, or open it from the start menu. A wrong PIN does nothing.
 */
public class SecurityPinDialog {

    private Activity context;
    private AppInfo appInfo;
    private AppItem appItem;
    private int position;
    private String action;
    private ItemClickListener listener;

    /**
     * Used by AppContextMenu with "unlock_app" and "uninstall_app"; position is not used for
     * these actions.
     */
    public SecurityPinDialog(Activity context, AppInfo appInfo, int position, String action, ItemClickListener listener) {
        this.context = context;
        this.appInfo = appInfo;
        this.position = position;
        this.action = action;
        this.listener = listener;
    }

    /**
     * Used by SystemItemMenu with "unlock_all_apps".
     */
    public SecurityPinDialog(Activity context, String action) {
        this.context = context;
        this.action = action;
    }

    /**
     * Used by AppGridAdapter with "app_pin_start_menu"; position is the app's place in the start
     * menu list.
     */
    public SecurityPinDialog(Activity context, AppItem appItem, int position, String action) {
        this.context = context;
        this.appItem = appItem;
        this.position = position;
        this.action = action;
    }

    public void showDialog() {
        final String pin = LauncherPrefs.getAppPin(context);
        if (pin == null || pin.isEmpty()) {
            Toast.makeText(context, R.string.dlg_set_pin_first, Toast.LENGTH_LONG).show();
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pin_entry, null);
        final EditText etPin = view.findViewById(R.id.et_pin);

        DialogHelper.showEntryDialog(context, R.string.dlg_enter_pin_title, view, etPin, true, new DialogHelper.EntryListener() {
            @Override
            public boolean onEntry(String text) {
                if (!pin.equals(text)) {
                    etPin.setText("");
                    Toast.makeText(context, R.string.dlg_wrong_pin, Toast.LENGTH_SHORT).show();
                    return false;
                }
                runAction();
                return true;
            }
        });
    }

    /** Runs the action once the right PIN was entered. */
    private void runAction() {
        switch (action) {
            case "unlock_app":
                unlockApp(appInfo.pkg, appInfo.activityInfoName, appInfo.isCurrentUser);
                // The desktop copy of the app loses its lock too, and so does the start menu list
                // that opening an app consults.
                ((MainActivity) context).desktopView.refreshAppGrid();
                ((MainActivity) context).loadApps();
                // The listener indexes its views with the first argument, so never pass -1.
                if (listener != null) {
                    listener.onItemClick(0, 0);
                }
                break;
            case "uninstall_app":
                ((MainActivity) context).appToBeDeleted = appInfo;
                ((MainActivity) context).uninstallApp(appInfo.pkg, listener);
                break;
            case "unlock_all_apps":
                ArrayList<DesktopItem> lockedApps = WidgetHelper.getData(context.getString(R.string.locked_apps), "ASC");
                for (int i = 0; i < lockedApps.size(); i++) {
                    unlockApp(lockedApps.get(i).pkg, lockedApps.get(i).infoName, lockedApps.get(i).isCurrentUser);
                }
                ((MainActivity) context).desktopView.refreshAppGrid();
                ((MainActivity) context).loadApps();
                break;
            case "app_pin_start_menu":
                ((MainActivity) context).listClickListener(position);
                break;
        }
    }

    /**
     * Drops the app from the locked list and clears the lock on its desktop and folder rows; its
     * copy in the Locked Apps folder is deleted.
     */
    private void unlockApp(String pkg, String activityInfoName, boolean isCurrentUser) {
        new LockedAppManager().deleteItem(pkg, isCurrentUser);
        WidgetHelper.lockUnlockDesktopApp(pkg, activityInfoName, isCurrentUser, false);
    }
}
