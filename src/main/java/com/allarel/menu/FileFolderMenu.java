/*
 * Provides the context menu for one desktop file-folder shortcut. The constructor inflates the
 * container, and createMenu binds the item and adds the rows. onClick runs the tagged action and
 * then always hides the menu. Open passes the item to the main activity as an AppItem; Remove
 * deletes it from the database and turns the slot into an empty one in place.
 */
package com.allarel.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.model.AppItem;
import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;
import com.allarel.model.MenuItem;

import java.util.ArrayList;

/**
 * Context menu for a desktop file-folder shortcut, with Open and Remove rows. The row index is the click
 * tag that onClick switches on.
 */
public class FileFolderMenu implements View.OnClickListener {
    private Context context;
    private View viewContainer;
    private LinearLayout menu;
    private TextView titleTv;
    /**
     * Set by createMenu and read by openItem and removeItem, so createMenu must run before any row
     * is clicked.
     */
    private DesktopItem viewItem;

    public FileFolderMenu(Context _context){
        this.context = _context;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        menu = viewContainer.findViewById(R.id.menu_container);
        final ImageView infoBtn = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);
        infoBtn.setOnClickListener(this);
        // -1 separates the info button from the rows tagged 0 and 1.
        infoBtn.setTag(-1);
        menu.removeAllViews();
    }

    public void createMenu(DesktopItem _viewItem){
        this.viewItem = _viewItem;
        titleTv.setText(R.string.systemMenu);
        ArrayList<MenuItem> items = new ArrayList<>();

        int[] icons = {
                R.drawable.folder_icon,
                R.drawable.remove
        };

        // The bound 2 matches the icons array: index 0 is Open and index 1 is Remove.
        for (int i =0; i<2; i++){

            MenuItem item = new MenuItem();

            if (i == 0){
                item.label = context.getString(R.string.open);
                item.icon = icons[i];

            }else if (i == 1){
                item.label = context.getString(R.string.remove);
                item.icon = icons[i];

            }
            items.add(item);
        }

        for (int i = 0; i < items.size(); i++){
            // Every row here uses menu_item, including the last one, whose divider is hidden
            // below.
            View view = LayoutInflater.from(context).inflate(R.layout.menu_item, null, false);
            TextView textView = view.findViewById(R.id.item_text);
            textView.setText(items.get(i).label);

            View imageView = view.findViewById(R.id.item_image);
            imageView.setBackgroundResource(items.get(i).icon);

            menu.addView(view);
            // INVISIBLE hides the last divider while keeping its space.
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
                    removeItem();
                    break;
            }
        } else {
            startInfoActivity();
        }
        // Runs for every tag, including the info button, and clears the rows, so createMenu is
        // needed before the next show.
        hideMenu();
    }

    /**
     * Wraps the shortcut's label and pkg in an AppItem with the desktop folder icon and passes it
     * to the activity's click handler with an empty second argument. context must be a
     * MainActivity.
     */
    private void openItem() {
        ((MainActivity)context).onItemClickListener(new AppItem(viewItem.label, false, R.drawable.desktop_folder, viewItem.pkg, false), "");
    }

    /**
     * The database row goes first; then the in-memory item is marked "AppEmpty" and its icon is
     * recycled and set to null, so the recycled icon is not used again.
     */
    private void removeItem() {
        DesktopItemDb.deleteItem(viewItem);

        viewItem.type = "AppEmpty";
        if (viewItem.icon != null) {
            viewItem.icon.recycle();
            viewItem.icon = null;
        }
    }
}
