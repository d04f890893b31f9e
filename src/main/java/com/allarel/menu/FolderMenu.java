/*
 * Provides the context menu for an app folder on the desktop, bound to one DesktopItem at
 * construction. createMenu adds five rows whose index is the click tag, and onClick runs the
 * action and then always hides the menu. The actions open the folder window, rename it through a
 * dialog, delete the folder, launch the app picker to add apps, or ask the main activity to change
 * the folder icon.
 */
package com.allarel.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.AppsListActivity;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.dialog.RenameFolderDialog;
import com.d.helper.WidgetHelper;
import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;
import com.allarel.model.MenuItem;

import desktop.CustomViews.DesktopView;

import java.util.ArrayList;

public class FolderMenu implements View.OnClickListener {
    private Context context;
    private View viewContainer;
    private LinearLayout menu;
    private TextView titleTv;
    /**
     * Fixed for the life of this menu; its label is the key used for the database calls, the
     * picker and the folder window.
     */
    private final DesktopItem viewItem;
    private final DesktopView desktopView;

    public FolderMenu(Context context, final DesktopItem viewItem, DesktopView desktopView){
        this.viewItem = viewItem;
        this.desktopView = desktopView;
        this.context = context;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        menu = viewContainer.findViewById(R.id.menu_container);
        final ImageView infoBtn = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);
        infoBtn.setOnClickListener(this);
        // -1 separates the info button from the rows tagged 0 to 4.
        infoBtn.setTag(-1);
        menu.removeAllViews();
    }

    public void createMenu(){
        titleTv.setText(R.string.systemMenu);
        ArrayList<MenuItem> items = new ArrayList<>();

        // One index ties icon, label and onClick case together: 0 open, 1 rename, 2 remove, 3 add
        // apps, 4 change icon.
        int[] icons = {
                R.drawable.folder_icon,
                R.drawable.rename,
                R.drawable.cross,
                R.drawable.add_apps_icon,
                R.drawable.theme_icon_pack
        };

        // The bound 5 matches the icons array, and index 4 lands in the else branch.
        for (int i =0; i<5; i++){

            MenuItem item = new MenuItem();

            if (i == 0){
                item.label = context.getString(R.string.open);
                item.icon = icons[i];

            }else if (i == 1){
                item.label = context.getString(R.string.rename);
                item.icon = icons[i];

            } else if (i == 2){
                item.label = context.getString(R.string.remove);
                item.icon = icons[i];

            } else if (i == 3){
                item.label = context.getString(R.string.add_apps);
                item.icon = icons[i];

            } else {
                item.label = context.getString(R.string.change_foler_icon);
                item.icon = icons[i];
            }

            items.add(item);

        }



        for (int i = 0; i < items.size(); i++){

            View view;
            LayoutInflater inflater = LayoutInflater.from(context);

            // Only the final row uses last_desktop_menu_item; the rows before it use menu_item.
            if (i<items.size()-1){
                view = inflater.inflate(R.layout.menu_item, null, false);

            } else {
                view = inflater.inflate(R.layout.last_desktop_menu_item, null, false);
            }

            TextView textView = view.findViewById(R.id.item_text);
            textView.setText(items.get(i).label);
            View imageView = view.findViewById(R.id.item_image);
            imageView.setBackgroundResource(items.get(i).icon);

            menu.addView(view);
            // INVISIBLE hides the last row's divider but keeps its space.
            if (i == items.size()-1){
                View divider = view.findViewById(R.id.item_divider);
                divider.setVisibility(View.INVISIBLE);

            }

            view.setTag(i);
            view.setOnClickListener(this);
        }
    }

    public View getMenu(){
        return viewContainer;
    }

    public void hideMenu(){
        menu.removeAllViews();
        viewContainer.setVisibility(View.GONE);
    }

    public void showMenu(int x, int y) {
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
    }

    public void startInfoActivity() {
        Toast.makeText(context, "TODO Item", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {

        if ((int)v.getTag()!=-1){

            int tag = (int) v.getTag();

            switch (tag){
                case 0:
                    openItem();
                    break;

                case 1:
                    renameItem();
                    break;

                case 2:
                    removeItem();
                    break;

                case 3:
                    addApps();
                    break;

                case 4:
                    chageIcon();
                    break;
            }

        } else {
            startInfoActivity();
        }
        // Runs after every click, including the info button, and clears the rows, so createMenu
        // must run again before the menu is shown again.
        hideMenu();
    }

    /**
     * Casts context to MainActivity; any other Context throws here.
     */
    private void chageIcon() {
        ((MainActivity)context).changeFolderIconDialog(viewItem);
    }

    /**
     * Reads the folder's current apps only to count them. Below 20, for example with 19 apps, the
     * picker opens; at 20 or more the limit toast shows instead and no activity starts.
     */
    private void addApps() {

        ArrayList<DesktopItem> folderApps = WidgetHelper.getData(viewItem.label, "ASC");

        // The picker gets the add-apps flag and this folder's name. Its result returns to the
        // activity with REQUEST_ADD_APPS_TO_FOLDER.
        if (folderApps.size()<20)
            ((Activity)context).startActivityForResult(new Intent(context, AppsListActivity.class).putExtra("isAddApps", true).putExtra("folderName", viewItem.label), MainActivity.REQUEST_ADD_APPS_TO_FOLDER);

        else
            Toast.makeText(context, R.string.shortcut_limit_reached, Toast.LENGTH_SHORT).show();
    }

    /**
     * The folder window is looked up by label, not by the item object.
     */
    private void openItem() {
        desktopView.createFolderWindow(viewItem.label);
    }

    /**
     * Deletes the folder by label, then marks the item "AppEmpty" and recycles and clears its icon
     * so the recycled icon is not used later.
     */
    private void removeItem() {
        DesktopItemDb.deleteAppFolder(viewItem.label);

        viewItem.type = "AppEmpty";
        if (viewItem.icon != null) {
            viewItem.icon.recycle();
            viewItem.icon = null;
        }
    }

    /**
     * The dialog receives the current label and the desktop view, and the rename itself happens
     * there.
     */
    private void renameItem() {
        RenameFolderDialog dialog = new RenameFolderDialog(context, viewItem.label, desktopView);
        dialog.showDialog();
    }
}
