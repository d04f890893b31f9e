/*
 * Builds and drives a two-row popup menu for a promoted desktop item, with open and remove rows,
 * inflated once into a container view that the caller places on screen. A caller passes the item
 * to createMenu, which adds one tagged row per action, and then positions the container with
 * showMenu. onClick routes by the clicked view's tag and then hides the menu, which also clears
 * the rows so the next createMenu starts empty. Both actions work on the item kept from the last
 * createMenu call, and opening casts the context to MainActivity, so the context must be that
 * activity for it to work.
 */
package com.allarel.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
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

/** Context Menu used for promoted app items **/
public class AdAppContextMenu implements View.OnClickListener {
    private View viewContainer;
    private Context context;
    private LinearLayout menu;
    private DesktopItem viewItem;
    private TextView titleTv;
    private ImageView infoBtn;

    /**
     * constructor
     * @param context context
     */
    public AdAppContextMenu(Context context) {
        this.context = context;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        menu = viewContainer.findViewById(R.id.menu_container);
        infoBtn = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);
        infoBtn.setOnClickListener(this);
        // Tag -1 sets the info button apart from the menu rows, whose tags are their indexes from
        // 0 up; onClick reads this tag to route the click.
        infoBtn.setTag(-1);
        // Starts the row container empty so the rows added by createMenu are its only children.
        menu.removeAllViews();
    }

    /** open the item **/
    private void openItem() {
        ((MainActivity) context).onItemClickListener(new AppItem(viewItem.userId,viewItem.label, true, viewItem.pkg, viewItem.url, viewItem.time, viewItem.isCurrentUser),viewItem.time);
    }

    /** delete the item from DB **/
    private void removeItem() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // Records the removed item's package under "promotionAppPkg" in the default preferences
        // before the database row is deleted; apply writes in the background.
        editor.putString("promotionAppPkg", viewItem.pkg);
        editor.apply();
        DesktopItemDb.deleteItem(viewItem);
        // The caller's item object is kept but its type becomes "AppEmpty", and its bitmap is
        // recycled and set to null so nothing later draws a recycled bitmap.
        viewItem.type = "AppEmpty";
        if (viewItem.icon != null) {
            viewItem.icon.recycle();
            viewItem.icon = null;
        }

    }

    /**
     * createMenu
     * @param item DesktopItem
     */
    public void createMenu(DesktopItem item) {
        this.viewItem = item;
        titleTv.setText(R.string.systemMenu);
        ArrayList<MenuItem> arrayList = new ArrayList<>();
        int[] iconRes = {R.drawable.folder_icon, R.drawable.remove};
        for (int i = 0; i < 2; i++) {
            MenuItem menuItem = new MenuItem();
            if (i == 0) {
                menuItem.label = context.getString(R.string.open);
                menuItem.icon = iconRes[i];
            } else {
                menuItem.label = context.getString(R.string.remove);
                menuItem.icon = iconRes[i];
            }
            arrayList.add(menuItem);
        }
        for (int j = 0; j < arrayList.size(); j++) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view;
            // With the two actions here, j = 0 gets the plain menu_item layout and j = 1, the last
            // index, gets last_desktop_menu_item, whose divider is hidden below.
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
            // The row's index becomes its tag, so tag 0 maps to openItem and tag 1 to removeItem
            // in onClick.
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
        // Removing the rows here lets createMenu be called again for the next item without
        // stacking a second set of rows.
        menu.removeAllViews();
        viewContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if ((int) v.getTag() != -1) {
            int tag = (int) v.getTag();
            switch (tag) {
                case 0:
                    openItem();
                    break;
                case 1:
                    removeItem();
                    break;
            }
        }
        else{
            startInfoActivity();
        }
        // Runs after every branch, so the menu closes whether the click opened, removed or hit the
        // info button.
        hideMenu();
    }

    /**
     * shows the menu at the given position
     */
    public void showMenu(int x, int y) {
        // Only reveals and moves the container; createMenu must already have filled the rows.
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
    }

    public void startInfoActivity(){
        Toast.makeText(context, "TODO Item",Toast.LENGTH_LONG).show();
    }
}
