/*
 * Builds and runs the desktop context menu that offers camera, wallpaper and gallery actions. The
 * constructor inflates the contex_menu layout once and keeps it. createMenu fills menu_container
 * with three tagged rows, showMenu places and reveals the container, and onClick maps a row's tag
 * to an action and then closes the menu through hideMenu. The actions cast the context to Activity
 * and MainActivity, so the context must be a MainActivity. The showing flag is kept by showMenu
 * and the two hide methods, so callers can ask whether the menu is open.
 */
package com.allarel.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.background.BackgroundSelection;
import com.nornera.rlauncher.util.LauncherUtils;
import com.allarel.model.MenuItem;

import desktop.CustomViews.DesktopView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class WallpaperMenu implements View.OnClickListener {

    private Context context;
    private LinearLayout menu;
    private TextView titleTv;
    private View viewContainer;
    /**
     * Set true only by showMenu and false by both hide methods; other changes to viewContainer's
     * visibility are not tracked here.
     */
    private boolean isWallpaperMenuShowing = false;
    private DesktopView desktopView;


    /**
     * Inflates with no parent, so the caller must add getMenu() to a layout itself. The back
     * button gets tag -1 so onClick can tell it apart from rows, which get tags from 0 up.
     */
    public WallpaperMenu(Context context, DesktopView desktopView) {
        this.context = context;
        this.desktopView = desktopView;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        // INVISIBLE hides ll_main but keeps its layout slot, so the container's size is unchanged.
        viewContainer.findViewById(R.id.ll_main).setVisibility(View.INVISIBLE);
        menu = viewContainer.findViewById(R.id.menu_container);
        ImageView backBtn = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);
        backBtn.setOnClickListener(this);
        backBtn.setTag(-1);
        // Clears any children the inflated menu_container holds, so only rows added by createMenu
        // appear.
        menu.removeAllViews();
    }

    //============================================ PRIVATE FUNCTIONS

    public void startInfoActivity() {
        // Only shows a toast; no activity is started.
        Toast.makeText(context, "TODO Item", Toast.LENGTH_LONG).show();
    }

    /**
     * The cast requires the context to be a MainActivity, or it throws ClassCastException.
     */
    private void camera() {
        ((MainActivity) context).getCameraPermission(false);
    }

    private void gallery() {

        // Without storage permission this asks for it with request code PERMISSION_GALLERY_STORAGE
        // and does not open the gallery in this call. The gallery opens only when the permission
        // is already held.
        if(!LauncherUtils.hasPermissions(context,MainActivity.STORAGE_PERMISSION)) {
            EasyPermissions.requestPermissions((Activity) context,
                    context.getString(R.string.rationale_gallery_storage),
                    MainActivity.PERMISSION_GALLERY_STORAGE, MainActivity.STORAGE_PERMISSION);
        }
        else{
            LauncherUtils.openGallery((Activity) context);
        }

    }

    private void wallpaper() {
        // Opens BackgroundSelection for a result under REQUEST_BACKGROUND, so the outcome returns
        // through the activity's result callback. The following overridePendingTransition applies
        // the slide animation to this launch.
        Intent intent = new Intent(context, BackgroundSelection.class);
        ((Activity) context).startActivityForResult(intent, MainActivity.REQUEST_BACKGROUND);
        ((Activity) context).overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        // Display interstitial Ad
        ((MainActivity) context).requestNewInterstitial(false);
    }

    //============================================ PUBLIC FUNCTIONS

    public void createMenu() {
        titleTv.setText(R.string.desktopMenu);
        // Rows are cleared only by the constructor and the hide methods, so calling createMenu
        // twice without hiding in between adds a second set of rows.
        List<MenuItem> menu_items = new ArrayList<>();
        // Icons, labels and the cases in onClick share one order: 0 camera, 1 wallpapers, 2
        // gallery. Reordering one without the others sends a row to the wrong action.
        int[] menuIcons = new int[]{R.drawable.camera_menu_icon, R.drawable.widget_wallpaper, R.drawable.gallery_menu_icon};
        for (int i = 0; i < 3; i++) {
            MenuItem item = new MenuItem();
            if (i == 0) {
                item.label = context.getString(R.string.camera);
                item.icon = menuIcons[i];
            }else
            if (i == 1) {
                item.label = context.getString(R.string.wallpapers);
                item.icon = menuIcons[i];
            } else{
                item.label = context.getString(R.string.gallery);
                item.icon = menuIcons[i];
            }
            menu_items.add(item);
        }
        // The first row uses its own layout, the last uses the bottom-rounded layout, and any rows
        // between use menu_item on white. With three items only index 1 is a middle row.
        for (int i = 0; i < menu_items.size(); i++) {
            View view;
            if (i == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.first_white_desktop_menu_item, null, false);
            }
            else if (i < menu_items.size() - 1) {
                view = LayoutInflater.from(context).inflate(R.layout.menu_item, null, false);
                view.findViewById(R.id.rl_main).setBackgroundColor(Color.WHITE);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.last_desktop_menu_item, null, false);
                view.findViewById(R.id.rl_main).setBackgroundResource(R.drawable.white_bottom_rounded_corner_bg);
            }
            TextView label = view.findViewById(R.id.item_text);
            label.setText(menu_items.get(i).label);
            view.findViewById(R.id.item_image).setBackgroundResource(menu_items.get(i).icon);
            menu.addView(view);
            // Hides the divider under the last row so nothing is drawn below the rounded bottom.
            if (i == menu_items.size() - 1) {
                view.findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
            }
            // The tag is the row index that onClick switches on.
            view.setTag(i);
            view.setOnClickListener(this);
        }
    }

    public View getMenu() {
        return viewContainer;
    }

    /**
     * Also tells desktopView to hide its menu, which hideWallpaperMenu does not; onClick uses this
     * version.
     */
    public void hideMenu() {
        menu.removeAllViews();
        desktopView.hideMenu();
        viewContainer.setVisibility(View.GONE);
        isWallpaperMenuShowing = false;
    }

    /**
     * Clears the rows and hides the container without calling desktopView.hideMenu().
     */
    public void hideWallpaperMenu() {
        menu.removeAllViews();
        viewContainer.setVisibility(View.GONE);
        isWallpaperMenuShowing = false;
    }

    public boolean isWallpaperMenuShowing() {
        return isWallpaperMenuShowing;
    }

    @Override
    public void onClick(View view) {

        // Tag -1 comes from the info button and leads to the toast branch instead of an action.
        if (((int) view.getTag()) != -1) {

            // getTag() is cast to int, which needs an Integer tag; every listener registered here
            // carries one.
            switch ((int) view.getTag()) {

                case 0:
                    camera();
                    break;
                case 1:
                    wallpaper();
                    break;
                case 2:
                    gallery();
                    break;
            }
        } else {
            startInfoActivity();
        }
        // The menu closes after every click, including the info button and any unmatched tag.
        hideMenu();
    }

    /**
     * Does not add rows, so createMenu must run before each showing because both hide methods
     * remove the rows. setX and setY place the view in pixels relative to its parent.
     */
    public void showMenu(int x, int y) {
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
        isWallpaperMenuShowing = true;
    }
}
