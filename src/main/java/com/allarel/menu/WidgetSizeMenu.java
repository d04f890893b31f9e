/*
 * Grows or shrinks one desktop widget in 30 dp steps from a context menu. The constructor reads
 * the screen size, looks up the widget's stored record through DesktopItemDb.getSystemWidget using
 * the item's isSystemWidget and widgetId, and inflates the shared contex_menu layout. createMenu
 * adds four tagged rows, and onClick routes a tag to one of the resize methods and then closes the
 * menu. Each resize method checks a pixel bound, changes the DesktopItem in place, saves the
 * record when one was found, and asks desktopView to refresh its widgets.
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
import com.nornera.rlauncher.util.LauncherUtils;
import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;
import com.allarel.model.MenuItem;

import desktop.CustomViews.DesktopView;

import java.util.ArrayList;
import java.util.List;

public class WidgetSizeMenu implements View.OnClickListener {

    private Context context;
    private LinearLayout menu;
    private TextView titleTv;
    private View viewContainer;
    private DesktopItem viewItem;
    private DesktopItemDb widget;

    /**
     * Both start at 1 and are replaced in the constructor with getHeightOrWidth results for false
     * and true. The resize bounds subtract 180 from these values.
     */
    int screen_width = 1, screen_height = 1;
    private DesktopView desktopView;

    public WidgetSizeMenu(Context context, DesktopItem appItem, DesktopView desktopView) {
        this.context = context;
        this.screen_width = LauncherUtils.getHeightOrWidth(context, false);
        this.screen_height = LauncherUtils.getHeightOrWidth(context, true);
        // When this yields null, the resize methods change only viewItem and skip saving.
        this.widget = DesktopItemDb.getSystemWidget("Widgets", appItem.isSystemWidget, appItem.widgetId, "ASC");
        this.viewItem = appItem;
        this.desktopView = desktopView;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        menu = viewContainer.findViewById(R.id.menu_container);
        ImageView backBtn = viewContainer.findViewById(R.id.item_info);
        // The back button shows a cross and, with tag -1, only closes the menu in onClick.
        backBtn.setImageResource(R.drawable.cross);
        titleTv = viewContainer.findViewById(R.id.item_lable);
        backBtn.setOnClickListener(this);
        backBtn.setTag(-1);
        menu.removeAllViews();
    }

    // OnClick Functinality

    private void increaseWidth() {

        // The dp width is converted to pixels and must be below screen_width minus 180. The test
        // uses the size before the step, so the result can pass that bound by up to one step.
        // Example: with a converted width of 880 and screen_width 1080, 880 < 900, so
        // widgetWidthDp grows by 30.
        if (LauncherUtils.convertDpToPixel(viewItem.widgetWidthDp, context) < screen_width - 180) {

            // The compound assignment updates viewItem and yields the new value, which is then
            // copied to the stored record so both agree.
            int widht=viewItem.widgetWidthDp+=30;

            if (widget != null) {
                widget.widgetWidthDp = widht;
                widget.save();
            }

            // Runs after every accepted change, whether or not a stored record was saved.
            desktopView.refreshWidgets(true);
        } else {
            Toast.makeText(context, "Max width limit reached", Toast.LENGTH_LONG).show();
        }
    }

    private void decreaseWidth() {

        // Shrinks only while the converted width is above 180 pixels. The bound is in pixels while
        // the step is 30 dp, so the smallest reachable width depends on how convertDpToPixel
        // scales.
        if (LauncherUtils.convertDpToPixel(viewItem.widgetWidthDp, context) > 180) {

            int widht= viewItem.widgetWidthDp-=30;
            if (widget != null) {
                widget.widgetWidthDp = widht;
                widget.save();
            }

            desktopView.refreshWidgets(true);
        } else {
            Toast.makeText(context, "Min width limit reached", Toast.LENGTH_LONG).show();
        }
    }

    private void increaseHeight() {

        // Same rule as for width, checked against screen_height. Example: with a converted height
        // of 1500 and screen_height 1920, 1500 < 1740, so widgetHeightDp grows by 30.
        if (LauncherUtils.convertDpToPixel(viewItem.widgetHeightDp, context) < screen_height - 180) {

            int height=viewItem.widgetHeightDp+=30;
            if (widget != null) {
                widget.widgetHeightDp = height;
                widget.save();
            }

            desktopView.refreshWidgets(true);
        } else {
            Toast.makeText(context, "Max height limit reached", Toast.LENGTH_LONG).show();
        }
    }

    private void decreaseHeight() {

        // Mirrors decreaseWidth for height, with the same 180-pixel floor.
        if (LauncherUtils.convertDpToPixel(viewItem.widgetHeightDp, context) > 180) {

            int height=viewItem.widgetHeightDp-=30;
            if (widget != null) {
                widget.widgetHeightDp = height;
                widget.save();
            }

            desktopView.refreshWidgets(true);
        } else {
            Toast.makeText(context, "Min height limit reached", Toast.LENGTH_LONG).show();
        }
    }

    //============================================ PUBLIC FUNCTIONS

    public void createMenu() {
        titleTv.setText(R.string.widgetMenu);
        List<MenuItem> menu_items = new ArrayList<>();
        // Labels, icons and the switch in onClick share one order: 0 increase width, 1 decrease
        // width, 2 increase height, 3 decrease height.
        String[] menuLables = new String[]{context.getString(R.string.increase_width),
                context.getString(R.string.decrease_width),
                context.getString(R.string.increase_height),
                context.getString(R.string.decrease_height)};
        int[] menuIcons = new int[]{R.drawable.increase_width, R.drawable.decrease_width, R.drawable.increase_height, R.drawable.decrease_height};
        for (int i = 0; i < menuLables.length; i++) {
            MenuItem item = new MenuItem();
            item.label = menuLables[i];
            item.icon = menuIcons[i];
            menu_items.add(item);
        }
        for (int i = 0; i < menu_items.size(); i++) {
            View view;
            // Every row but the last uses menu_item. The last uses last_desktop_menu_item and has
            // its divider hidden.
            if (i < menu_items.size() - 1) {
                view = LayoutInflater.from(context).inflate(R.layout.menu_item, null, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.last_desktop_menu_item, null, false);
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

    /**
     * Only clears the rows and hides the container. Unlike the other two menus, it does not call
     * desktopView.hideMenu() and keeps no showing flag.
     */
    public void hideMenu() {
        menu.removeAllViews();
        viewContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

        // Tag -1 from the cross skips every action. Every tag, including one that matches no case,
        // ends in hideMenu, so each resize click closes the menu.
        if (((int) view.getTag()) != -1) {

            switch ((int) view.getTag()) {

                case 0:
                    increaseWidth();
                    break;
                case 1:
                    decreaseWidth();
                    break;
                case 2:
                    increaseHeight();
                    break;
                case 3:
                    decreaseHeight();
                    break;
            }
        }
        hideMenu();
    }

    /**
     * Rows must be added by createMenu before this, and again after each hideMenu, because hiding
     * removes them.
     */
    public void showMenu(int x, int y) {
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
    }
}
