/*
 * Shows a two-row desktop menu for choosing between the system widget picker and the launcher's
 * own widget dialog. The constructor inflates the shared contex_menu layout and tags the back
 * button -1. createMenu adds rows tagged 0 and 1, and showMenu places the container and sets the
 * showing flag. onClick runs the chosen picker and then closes the menu through hideMenu, which
 * also tells desktopView to hide its menu.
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
import com.nornera.rlauncher.dialog.WidgetPickerDialog;
import com.allarel.model.MenuItem;

import desktop.CustomViews.DesktopView;

import java.util.ArrayList;
import java.util.List;

public class WidgetsMenu implements View.OnClickListener {

    private Context context;
    private LinearLayout menu;
    private TextView titleTv;
    private View viewContainer;
    /**
     * Set only by showMenu and cleared by both hide methods.
     */
    private boolean isWidgetsMenuShowing = false;
    private DesktopView desktopView;

    public WidgetsMenu(Context context, DesktopView desktopView) {
        this.context = context;
        this.desktopView = desktopView;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        // INVISIBLE hides ll_main but keeps its space in the layout.
        viewContainer.findViewById(R.id.ll_main).setVisibility(View.INVISIBLE);
        menu = viewContainer.findViewById(R.id.menu_container);
        ImageView backBtn = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);
        backBtn.setOnClickListener(this);
        backBtn.setTag(-1);
        menu.removeAllViews();
    }

    //========================================== PRIVATE FUNCTIONS

    public void startInfoActivity() {
        // Shows a toast only; it is reached through the back button's tag -1.
        Toast.makeText(context, "TODO Item", Toast.LENGTH_LONG).show();
    }

    private void systemWidgets(){

        // Any exception from selectWidget, including a ClassCastException when the context is not
        // a MainActivity, becomes a toast. onClick still closes the menu afterwards.
        try {
            ((MainActivity) context).selectWidget();
        }
        catch (Exception e) {
            Toast.makeText(context, "Something went wrong !", Toast.LENGTH_LONG).show();
        }
    }

    private void launcherWidgets(){
            // open launcher widgets dialogue
            WidgetPickerDialog dialog = new WidgetPickerDialog(context);
            // The dialog is built from the same context and shown right away; this method keeps no
            // reference to it.
            dialog.showDialog();
    }

    //============================================ PUBLIC FUNCTIONS

    public void createMenu() {
        titleTv.setText(R.string.desktopMenu);
        List<MenuItem> menu_items = new ArrayList<>();
        // Both rows share one icon. Index 0 is System and index 1 is Launcher, matching the cases
        // in onClick.
        int[] menuIcons = new int[]{R.drawable.widget_icon, R.drawable.widget_icon};
        for (int i = 0; i < 2; i++) {
            MenuItem item = new MenuItem();
            if (i == 0) {
                item.label = context.getString(R.string.system);
                item.icon = menuIcons[i];
            } else {
                item.label = context.getString(R.string.launcher);
                item.icon = menuIcons[i];
            }
            menu_items.add(item);
        }
        for (int i = 0; i < menu_items.size(); i++) {
            View view;
            // The first row gets the first-row layout, and every later row takes the else branch
            // with the bottom-rounded last layout. With two items no middle layout is used, and a
            // third item would also get rounded corners.
            if (i == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.first_white_desktop_menu_item, null, false);
            }
            else {
                view = LayoutInflater.from(context).inflate(R.layout.last_desktop_menu_item, null, false);
                view.findViewById(R.id.rl_main).setBackgroundResource(R.drawable.white_bottom_rounded_corner_bg);
            }
            TextView label = view.findViewById(R.id.item_text);
            label.setText(menu_items.get(i).label);
            view.findViewById(R.id.item_image).setBackgroundResource(menu_items.get(i).icon);
            menu.addView(view);
            if (i == menu_items.size() - 1) {
                view.findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
            }
            view.setTag(i);
            view.setOnClickListener(this);
        }
    }

    public View getMenu() {
        return viewContainer;
    }

    public void hideMenu() {
        menu.removeAllViews();
        desktopView.hideMenu();
        viewContainer.setVisibility(View.GONE);
        isWidgetsMenuShowing = false;
    }

    /**
     * Clears the rows and hides the container without calling desktopView.hideMenu().
     */
    public void hideWidgetMenu() {
        menu.removeAllViews();
        viewContainer.setVisibility(View.GONE);
        isWidgetsMenuShowing = false;
    }

    public boolean isWidgetsMenuShowing() {
        return isWidgetsMenuShowing;
    }

    @Override
    public void onClick(View view) {

        // The tag is cast to int. Tag -1 leads to the toast, tags 0 and 1 lead to a picker, and
        // every path ends in hideMenu.
        if (((int) view.getTag()) != -1) {

            switch ((int) view.getTag()) {

                case 0:
                    systemWidgets();
                    break;
                case 1:
                    launcherWidgets();
                    break;
            }
        } else {
            startInfoActivity();
        }
        hideMenu();
    }

    /**
     * Does not build rows. Because each hide removes them, createMenu must run before every
     * showing.
     */
    public void showMenu(int x, int y) {
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
        isWidgetsMenuShowing = true;
    }
}
