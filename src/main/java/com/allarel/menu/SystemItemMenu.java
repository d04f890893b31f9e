/*
 * Provides the context menu for a system shortcut on the desktop. createMenu picks the rows by
 * comparing the item's label with localized strings: the recycle bin and locked-apps labels each
 * get three rows, and any other label gets two. onClick runs the tagged action and always hides
 * the menu. Tag 2 repeats the label check to choose between emptying the recycle bin and unlocking
 * all locked apps.
 */
package com.allarel.menu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.dialog.EmptyRecycleBinDialog;
import com.nornera.rlauncher.dialog.SecurityPinDialog;
import com.nornera.rlauncher.model.AppItem;
import com.nornera.rlauncher.util.LauncherUtils;
import com.d.helper.WidgetHelper;
import com.allarel.model.DesktopItem;
import com.allarel.model.MenuItem;

import desktop.CustomViews.DesktopView;

import java.io.File;
import java.util.ArrayList;

public class SystemItemMenu implements View.OnClickListener {
    private Context context;
    private View viewContainer;
    private LinearLayout menu;
    private TextView titleTv;
    /**
     * Set by createMenu and read by every action, so createMenu must run before any row is
     * clicked.
     */
    private DesktopItem viewItem;
    private DesktopView desktopView;

    public SystemItemMenu(Context _context, DesktopView desktopView){
        this.context = _context;
        this.desktopView = desktopView;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        menu = viewContainer.findViewById(R.id.menu_container);
        final ImageView infoBtn = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);
        infoBtn.setOnClickListener(this);
        // -1 tags the info button; onClick has no branch for it here, so tapping it only hides the
        // menu.
        infoBtn.setTag(-1);
        menu.removeAllViews();
    }

    public void createMenu(DesktopItem _viewItem){
        this.viewItem = _viewItem;
        titleTv.setText(R.string.systemMenu);
        ArrayList<MenuItem> items = new ArrayList<>();
        String labels[] = null;
        int icons[] = null;
        int iconsCount = 0;

        // Matching is by exact equality with the current localized string, and any other label
        // falls to the two-row else branch.
        if (_viewItem.label.equals(context.getString(R.string.recycle_bin))) {
            icons = new int[]{
                    R.drawable.folder_icon,
                    R.drawable.remove,
                    R.drawable.recycle_bin
            };
            labels = new String[] {
                    context.getString(R.string.open),
                    context.getString(R.string.remove),
                    context.getString(R.string.empty_recycle_bin)
            };
            // iconsCount must equal the length of both arrays, because the loop below indexes both
            // with it.
            iconsCount = 3;

        } else if (_viewItem.label.equals(context.getString(R.string.locked_apps))) {
            icons = new int[]{
                    R.drawable.folder_icon,
                    R.drawable.remove,
                    R.drawable.unlocked_icon
            };
            labels = new String[] {
                    context.getString(R.string.open),
                    context.getString(R.string.remove),
                    context.getString(R.string.unlock_apps)
            };
            iconsCount = 3;

        } else {
            icons = new int[]{
                    R.drawable.folder_icon,
                    R.drawable.remove
            };
            labels = new String[] {
                    context.getString(R.string.open),
                    context.getString(R.string.remove)
            };
            iconsCount = 2;

        }


        for (int i =0; i < iconsCount; i++){

            MenuItem item = new MenuItem();

            item.label = labels[i];
            item.icon = icons[i];

            items.add(item);
        }

        for (int i = 0; i < items.size(); i++){
            View view;
            LayoutInflater inflater = LayoutInflater.from(context);

            // The last row uses last_desktop_menu_item; the others use menu_item.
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
            if (i == items.size()-1){
                View divider = view.findViewById(R.id.item_divider);
                // INVISIBLE hides the last row's divider while keeping its space.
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

    @Override
    public void onClick(View v) {
        if ((int)v.getTag()!=-1){
            int tag = (int) v.getTag();
            switch (tag){
                case 0:
                    open();
                    break;

                case 1:
                    remove();
                    break;

                // Only the three-row menus have a tag 2, so the label is checked again to pick
                // which action it means.
                case 2: // empty recycle bin or unlock all apps
                    if (viewItem.label.equals(context.getString(R.string.recycle_bin))) {
                        emptyRecycleBin();
                    }

                    else if (viewItem.label.equals(context.getString(R.string.locked_apps))) {

                        ArrayList<DesktopItem> lockedApps = WidgetHelper.getData(viewItem.label, "ASC");

                        // With no locked apps only a toast appears; otherwise unlocking goes
                        // through a SecurityPinDialog started with the "unlock_all_apps" action.
                        if (lockedApps.size() == 0)
                            Toast.makeText(context, "Locked apps not found", Toast.LENGTH_LONG).show();

                        else
                            new SecurityPinDialog((Activity) context, "unlock_all_apps").showDialog();
                    }
                    break;
            }


        }
        // Runs for every tag, including -1, and clears the rows, so createMenu is needed before
        // the next show.
        hideMenu();
    }

    private void emptyRecycleBin() {

        // listFiles returns null when the path is not a readable directory. Null and zero entries
        // both count as already empty, and only a folder with at least one entry opens
        // EmptyRecycleBinDialog.
        File[] listOfFiles = LauncherUtils.getHiddenRecycleBin().listFiles();

        if (listOfFiles == null || listOfFiles.length<=0)
            Toast.makeText(context, R.string.recycle_bin_already_empty, Toast.LENGTH_SHORT).show();

        else
            new EmptyRecycleBinDialog(context, desktopView).showDialog();

    }

    /**
     * Locked apps open in a folder window on the desktop. Every other system item goes to the
     * activity's click handler as an AppItem with a transparent icon, which needs context to be a
     * MainActivity.
     */
    private void open() {

        if (viewItem.label.equals(context.getString(R.string.locked_apps)))
            desktopView.createFolderWindow(viewItem.label);

        else {
            ((MainActivity)context).onItemClickListener(new AppItem(viewItem.label, false, R.drawable.transparent, viewItem.pkg, false), "");
        }
    }

    /**
     * The activity call must come before the label is blanked, because it reads label and pkg.
     * Afterwards the item becomes "AppEmpty" with an empty label, and its icon is recycled and set
     * to null.
     */
    private void remove() {

        ((MainActivity)context).removeSysIconShortcut(viewItem.label, viewItem.pkg);
        viewItem.type = "AppEmpty";
        viewItem.label = "";
        if (viewItem.icon != null) {
            viewItem.icon.recycle();
            viewItem.icon = null;
        }
    }
}
