/*
 * Builds a four-row popup menu for a desktop app, with open, remove, uninstall and change-icon
 * rows, plus a header row that opens the system app-details screen. createMenu stores the item and
 * adds one tagged row per entry, showMenu positions the container, and onClick routes the clicked
 * tag to an action before hideMenu clears the rows. Locked apps are guarded: removing one inside
 * the Locked Apps folder, or uninstalling any locked app, goes through a security PIN dialog
 * instead. Several actions cast the context to MainActivity, so it must be that activity.
 */
package com.allarel.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.dialog.IconChangeDialog;
import com.nornera.rlauncher.dialog.SecurityPinDialog;
import com.nornera.rlauncher.model.AppInfo;
import com.nornera.rlauncher.model.AppItem;
import com.nornera.rlauncher.util.LauncherPrefs;
import com.allarel.db.DesktopItemDb;
import com.allarel.listener.ItemClickListener;
import com.allarel.model.DesktopItem;
import com.allarel.model.MenuItem;

import java.util.ArrayList;

/** Context Menu used for AppItem !! **/
public class AppContextMenu implements View.OnClickListener {
    private View viewContainer;
    private Context context;
    private LinearLayout menu;
    private TextView titleTv;
    private DesktopItem viewItem;
    private boolean isLockedAppsFolder;

    /**
     * Gets onItemClick(0, 0) after a direct removal and is passed on to the PIN dialog and to
     * MainActivity.uninstallApp, so it must not be null when removal runs.
     */
    private ItemClickListener onViewItemClickListener;

    /**
     * constructor
     *
     * @param context     context
     * @param isLockedAppsFolder whether the menu is for the Locked Apps folder
     * @param itemClickListener callBack interface when view item clicked
     */
    public AppContextMenu(Context context, boolean isLockedAppsFolder, ItemClickListener itemClickListener) {
        this.context = context;
        this.isLockedAppsFolder = isLockedAppsFolder;
        this.onViewItemClickListener = itemClickListener;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        menu = viewContainer.findViewById(R.id.menu_container);
        LinearLayout ll = viewContainer.findViewById(R.id.ll_main);
        titleTv = viewContainer.findViewById(R.id.item_lable);
        ll.setOnClickListener(this);
        // Tag -1 sets the header row apart from the menu rows (tags 0 to 3), so clicking it opens
        // the app's system info page.
        ll.setTag(-1);
        menu.removeAllViews();
    }

    private void changeIcon() {
        // Icons can only be changed after a theme is applied: a null theme package name or an
        // empty themeAppIcons list shows a toast instead of the dialog.
        if (LauncherPrefs.getPkgName(context) == null || ((MainActivity) context).themeAppIcons.size() <= 0) {
            Toast.makeText(context, context.getString(R.string.apply_theme_first), Toast.LENGTH_LONG).show();
        } else {
            IconChangeDialog changeDialog = new IconChangeDialog(context, viewItem);
            changeDialog.showDialog();
        }

    }

    /**
     * getAppMenu
     *
     * @return arrayList
     */
    private ArrayList<MenuItem> getAppMenu() {
        ArrayList<MenuItem> arrayList = new ArrayList<>();
        // The icon array and the if chain share indexes 0 to 3, which are also the row tags
        // onClick switches on, so reordering one means reordering all three.
        int[] iconRes = {R.drawable.folder_icon, R.drawable.cross, R.drawable.uninstall, R.drawable.theme_icon_pack};
        for (int i = 0; i < 4; i++) {
            MenuItem menuItem = new MenuItem();
            if (i == 0) {
                menuItem.label = context.getString(R.string.open);
                menuItem.icon = iconRes[i];
            } else if (i == 1) {
                menuItem.label = context.getString(R.string.remove);
                menuItem.icon = iconRes[i];
            } else if (i == 2) {
                menuItem.label = context.getString(R.string.uninstall);
                menuItem.icon = iconRes[i];
            } else {
                menuItem.label = context.getString(R.string.change_foler_icon);
                menuItem.icon = iconRes[i];
            }
            arrayList.add(menuItem);
        }
        return arrayList;
    }

    /** open The Item **/
    private void open() {
        ((MainActivity) context).onItemClickListener(new AppItem(viewItem.userId, viewItem.label, true, viewItem.pkg, viewItem.infoName, false, viewItem.isLocked, viewItem.isCurrentUser), "");
    }

    /** Remove the item from desktop !! **/
    private void removeItem() {
        // Inside the Locked Apps folder a locked app is not deleted here; the PIN dialog with
        // action "unlock_app" takes over instead.
        if (viewItem.isLocked && isLockedAppsFolder) {
            showSecurityPinDialog("unlock_app", new AppInfo(viewItem.mID, viewItem.userId, viewItem.label, viewItem.pkg, viewItem.infoName, viewItem.isHidden, viewItem.isLocked, viewItem.isCurrentUser));
        } else {
            // Otherwise the row is deleted from the database and the same item object is marked
            // "AppEmpty", with its bitmap recycled and cleared so nothing draws a recycled bitmap.
            DesktopItemDb.deleteItem(viewItem);
            viewItem.type = "AppEmpty";
            if (viewItem.icon != null) {
                viewItem.icon.recycle();
                viewItem.icon = null;
            }
            // Tells the listener a removal happened, with both arguments passed as 0.
            onViewItemClickListener.onItemClick(0, 0);
        }

    }

    /** shows the security pin dialog for a locked app **/
    private void showSecurityPinDialog(String action, AppInfo appInfo) {
        SecurityPinDialog pinDialog;
        pinDialog = new SecurityPinDialog((Activity) context, appInfo, -1, action, onViewItemClickListener);
        pinDialog.showDialog();
    }

    /**
     * startInfoActivity
     *
     * @param pkg packageName
     */
    private void startInfoActivity(String pkg) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a context that is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The "package:" URI picks which app's detail page opens, here the package of the
            // current item.
            intent.setData(Uri.parse("package:" + pkg));
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception, such as no activity handling the details action, falls back to the
            // general manage-applications screen.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            context.startActivity(intent);
        }
    }

    /** uninstall the app !**/
    private void unInstallApp() {
        // Built before the locked check because both paths need it: the direct path stores it on
        // MainActivity and the locked path hands it to the PIN dialog.
        AppInfo appInfo = new AppInfo(viewItem.mID, viewItem.userId, viewItem.label, viewItem.pkg, viewItem.infoName, viewItem.isHidden, viewItem.isLocked, viewItem.isCurrentUser);

        // Unlocked apps uninstall straight away, and appToBeDeleted is set first so it is in place
        // when uninstallApp runs.
        if (!viewItem.isLocked) {
            ((MainActivity) context).appToBeDeleted = appInfo;
            ((MainActivity) context).uninstallApp(viewItem.pkg, onViewItemClickListener);
        } else {
            // Locked apps need the PIN first; the dialog gets action "uninstall_app".
            showSecurityPinDialog("uninstall_app", appInfo);
        }
    }

    /**
     * creates the Menu Here !!!
     *
     * @param item DesktopApp Item
     */
    public void createMenu(DesktopItem item) {
        this.viewItem = item;
        // The header shows the item's own label, unlike the promoted-app menu's fixed title.
        titleTv.setText(item.label);
        ArrayList<MenuItem> arrayList = getAppMenu();
        for (int j = 0; j < arrayList.size(); j++) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view;
            // With four rows, indexes 0 to 2 use menu_item and index 3 uses
            // last_desktop_menu_item, whose divider is then hidden.
            if (j < arrayList.size() - 1) {
                view = inflater.inflate(R.layout.menu_item, null, false);
            } else {
                view = inflater.inflate(R.layout.last_desktop_menu_item, null, false);
            }
            ((TextView) view.findViewById(R.id.item_text)).setText(arrayList.get(j).label);
            view.findViewById(R.id.item_image).setBackgroundResource(arrayList.get(j).icon);
            menu.addView(view);
            if (j == arrayList.size() - 1) {
                view.findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
            }
            view.setTag(j);
            view.setOnClickListener(this);
        }
    }

    /** returns the view Item of this Context Menu **/
    public View getMenu() {
        return viewContainer;
    }

    /** Hide Menu !! **/
    public void hideMenu() {
        // Clearing the rows here keeps the next createMenu from stacking a second set on top.
        menu.removeAllViews();
        viewContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if ((int) v.getTag() != -1) {
            int tag = (int) v.getTag();
            switch (tag) {
                case 0:
                    open();
                    break;
                case 1:
                    removeItem();
                    break;
                case 2:
                    unInstallApp();
                    break;
                case 3:
                    changeIcon();
                    break;
            }
        } else {
            // Header clicks open settings for the package of the item from the last createMenu
            // call.
            startInfoActivity(viewItem.pkg);
        }
        // Runs after every branch, including when a PIN dialog was just shown, so the menu closes
        // while the dialog stays up.
        hideMenu();

    }

    /**
     * shows the menu at the given position
     */
    public void showMenu(int x, int y) {
        // Only reveals and moves the container; createMenu must already have added the rows.
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
    }
}
