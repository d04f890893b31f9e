/*
 * Builds and runs the desktop's own context menu. The constructor inflates the container once.
 * createMenu fills it with six rows whose position is also the click tag, and showMenu places the
 * container at given coordinates. onClick maps the tag to an action: the first three rows open one
 * of the desktop's side panels (customize, wallpaper, widgets), and each of these first closes the
 * other two. The remaining rows open dialogs or the launcher settings. hideMenu empties the rows,
 * so createMenu must run again before the next showMenu.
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
import com.nornera.rlauncher.dialog.CreateFolderDialog;
import com.nornera.rlauncher.dialog.DesktopShortcutsDialog;
import com.allarel.model.MenuItem;

import desktop.CustomViews.DesktopView;

import java.util.ArrayList;

public class DesktopMenu implements View.OnClickListener {

    /**
     * Created once in the constructor and passed to DesktopShortcutsDialog along with
     * sharedPreferences.
     */
    public SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private Context context;
    private View viewContainer;
    private LinearLayout menu;
    private TextView titleTv;
    private final DesktopView desktopView;

    public DesktopMenu(Context context, DesktopView desktopView){

        this.desktopView = desktopView;
        this.context = context;

        // Inflated with no parent, so the view returned by getMenu must be added to a layout
        // before showMenu can make it visible.
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);

        menu = viewContainer.findViewById(R.id.menu_container);

        ImageView infoBtn = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);

        infoBtn.setOnClickListener(this);
        // Tag -1 marks the info button so onClick can tell it apart from the rows, which are
        // tagged 0 and up.
        infoBtn.setTag(-1);

        menu.removeAllViews();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();

    }

    public void createMenu(){

        titleTv.setText(R.string.desktopMenu);

        ArrayList<MenuItem> items = new ArrayList<>();

        // The position in this array, the label chosen below and the case in onClick share one
        // index; for example, index 4 is the create-folder icon, label and action.
        int[] icons = {
                R.drawable.customize,
                R.drawable.widget_wallpaper,
                R.drawable.widget_icon,
                R.drawable.desktop_icon,
                R.drawable.folder_icon,
                R.drawable.settings_icon
        };

        // The bound 6 matches the icons array, and index 5 falls to the else branch and gets the
        // settings label.
        for (int i =0; i<6; i++){

            MenuItem item = new MenuItem();

            if (i == 0){
                item.label = context.getString(R.string.customize);
                item.icon = icons[i];

            }else if (i == 1){
                item.label = context.getString(R.string.wallpapers);
                item.icon = icons[i];

            } else if (i == 2){
                item.label = context.getString(R.string.widgets);
                item.icon = icons[i];

            } else if (i == 3){
                item.label = context.getString(R.string.desktop_icons);
                item.icon = icons[i];

            } else if (i == 4){
                item.label = context.getString(R.string.create_folder);
                item.icon = icons[i];

            } else {
                item.label = context.getString(R.string.settings_launcher);
                item.icon = icons[i];
            }

            items.add(item);

        }



        for (int i = 0; i < items.size(); i++){

            View view;
            LayoutInflater inflater = LayoutInflater.from(context);

            if (i<items.size()-1){
                view = inflater.inflate(R.layout.menu_item, null, false);

            } else {
                view = inflater.inflate(R.layout.last_desktop_menu_item, null, false);
            }


            TextView textView = view.findViewById(R.id.item_text);

            textView.setText(items.get(i).label);

            View imageView = view.findViewById(R.id.item_image);

            imageView.setBackgroundResource(items.get(i).icon);

            // Only rows 0 to 2 show an arrow, and these are exactly the rows that open a panel and
            // leave this menu open in onClick.
            if (i==0 || i == 1 || i == 2){

                view.findViewById(R.id.iv_right_arrow).setVisibility(View.VISIBLE);

            } else {

                view.findViewById(R.id.iv_right_arrow).setVisibility(View.GONE);
            }

            menu.addView(view);

            if (i == items.size()-1){
                View divider = view.findViewById(R.id.item_divider);
                // INVISIBLE hides the last divider but keeps its space in the layout, unlike GONE.
                divider.setVisibility(View.INVISIBLE);
            }

            view.setTag(i);
            view.setOnClickListener(this);
        }

    }

    public View getMenu(){
        return viewContainer;
    }

    /**
     * Clears the rows as well as hiding the container, and also calls the desktop's hideMenu.
     */
    public void hideMenu(){
        menu.removeAllViews();
        desktopView.hideMenu();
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

        // setTag boxed these as Integers, and the cast unboxes them.
        if ((int)v.getTag()!=-1){

            int tag = (int) v.getTag();

            switch (tag){

                case 0:
                    customize();
                    break;

                case 1:
                    wallpapers();
                    break;

                case 2:
                    addWidgets();
                    break;

                case 3:
                    desktopIcons();
                    break;

                case 4:
                    createFolder();
                    break;

                case 5:
                    settings();
                    break;
            }

        } else {
            startInfoActivity();
        }
        // Rows 0, 1 and 2 keep the menu open; every other tag, including the info button's -1,
        // closes it. For example, tapping Widgets (tag 2) leaves the menu beside the widgets
        // panel, while Settings (tag 5) hides it.
        if (((int)v.getTag()!=0) && ((int)v.getTag()!=1) && ((int)v.getTag()!=2))
            hideMenu();
    }

    /**
     * Hides the widgets and wallpaper panels if they are showing. It then builds the customize
     * panel only when none exists or it is hidden, so a repeat tap while it shows does nothing.
     */
    private void customize() {

        if (desktopView.widgetsMenu != null && desktopView.widgetsMenu.isWidgetsMenuShowing())
            desktopView.widgetsMenu.hideWidgetMenu();

        if (desktopView.wallpaperMenu != null && desktopView.wallpaperMenu.isWallpaperMenuShowing())
            desktopView.wallpaperMenu.hideWallpaperMenu();

        if (desktopView.customizeMenu == null)
            desktopView.createCustomizeMenu();

        else if (!desktopView.customizeMenu.isCustomizeMenuShowing())
            desktopView.createCustomizeMenu();
    }

    /**
     * Same pattern as customize, but it closes the widgets and customize panels and builds the
     * wallpaper panel.
     */
    private void wallpapers() {

        if (desktopView.widgetsMenu != null && desktopView.widgetsMenu.isWidgetsMenuShowing())
            desktopView.widgetsMenu.hideWidgetMenu();

        if (desktopView.customizeMenu != null && desktopView.customizeMenu.isCustomizeMenuShowing())
            desktopView.customizeMenu.hideCustomizeMenu();

        if (desktopView.wallpaperMenu == null)
            desktopView.createWallpaperMenu();

        else if (!desktopView.wallpaperMenu.isWallpaperMenuShowing())
            desktopView.createWallpaperMenu();

    }

    /**
     * Same pattern again, closing wallpaper and customize and building the widgets panel.
     */
    private void addWidgets() {

        if (desktopView.wallpaperMenu != null && desktopView.wallpaperMenu.isWallpaperMenuShowing())
            desktopView.wallpaperMenu.hideWallpaperMenu();

        if (desktopView.customizeMenu != null && desktopView.customizeMenu.isCustomizeMenuShowing())
            desktopView.customizeMenu.hideCustomizeMenu();

        if (desktopView.widgetsMenu == null)
            desktopView.createWidgetsMenu();

        else if (!desktopView.widgetsMenu.isWidgetsMenuShowing())
            desktopView.createWidgetsMenu();

    }

    private void desktopIcons() {
        DesktopShortcutsDialog dialog = new DesktopShortcutsDialog(context, sharedPreferences, editor);
        dialog.showDialog();
    }

    private void createFolder() {
        CreateFolderDialog dialog = new CreateFolderDialog(context, desktopView);
        dialog.showDialog();

    }

    /**
     * Casts context to MainActivity, so any other Context throws ClassCastException here.
     */
    private void settings() {
        ((MainActivity)context).showLauncherSettingsMenu();
    }
}
