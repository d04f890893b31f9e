/*
 * Builds a three-row menu for the desktop with themes, more-apps and lock-screen rows, each
 * opening ThemesActivity, using a white-styled version of the shared context-menu layout.
 * createMenu adds tagged rows, showMenu positions the container and sets a showing flag, and
 * onClick starts the chosen screen and then calls hideMenu. hideMenu clears the rows, resets the
 * flag and also hides the DesktopView's menu. Each navigation casts the context to MainActivity to
 * request a new interstitial, so the Activity passed in must be a MainActivity.
 */
package com.allarel.menu;

import android.app.Activity;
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
import com.nornera.rlauncher.activity.ThemesActivity;
import com.allarel.model.MenuItem;

import desktop.CustomViews.DesktopView;

import java.util.ArrayList;

/** menu for Desktop view !!! **/
public class CustomizeMenu implements View.OnClickListener {
    private View viewContainer;
    private Activity context;
    private LinearLayout menu;
    private DesktopView desktopView;
    /**
     * True only between showMenu and the next hideMenu or hideCustomizeMenu call; read through
     * isCustomizeMenuShowing.
     */
    private boolean isCustomizeMenuShowing = false;
    private TextView titleTv;

    /**
     * desktop View menu
     *
     * @param context     context
     * @param desktopView desktopView
     */
    public CustomizeMenu(Activity context, DesktopView desktopView) {
        this.context = context;
        this.desktopView = desktopView;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        // The header row is made INVISIBLE rather than GONE, so it keeps its space in the layout
        // while showing nothing.
        viewContainer.findViewById(R.id.ll_main).setVisibility(View.INVISIBLE);
        menu = viewContainer.findViewById(R.id.menu_container);
        ImageView infoBtn = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);
        infoBtn.setOnClickListener(this);
        // Tag -1 sets the info button apart from the rows, which are tagged 0 to 2.
        infoBtn.setTag(-1);
        menu.removeAllViews();
    }

    private void lockScreen() {
        // Each navigation opens ThemesActivity with a different tab_pos extra: 0 from themes, 2
        // from moreApps and 1 here. This one uses startActivity, so unlike the other two no result
        // comes back.
        context.startActivity(new Intent(context, ThemesActivity.class).putExtra("tab_pos", 1));
        // overridePendingTransition must follow the start call to apply the right-slide animations
        // to this transition.
        context.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        ((MainActivity) context).requestNewInterstitial(false);
    }

    private void moreApps() {
        // The result comes back with request code 24, apart from REQUEST_THEMES, which themes
        // uses.
        context.startActivityForResult(new Intent(context, ThemesActivity.class).putExtra("tab_pos", 2), 24);
        context.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        ((MainActivity) context).requestNewInterstitial(false);
    }

    private void startInfoActivity() {
        Toast.makeText(context, "TODO Item", Toast.LENGTH_LONG).show();
    }

    private void themes() {
        context.startActivityForResult(new Intent(context, ThemesActivity.class).putExtra("tab_pos", 0), MainActivity.REQUEST_THEMES);
        context.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        ((MainActivity) context).requestNewInterstitial(false);
    }

    /**
     * createMenu
     */
    public void createMenu() {
        titleTv.setText(R.string.desktopMenu);
        ArrayList<MenuItem> arrayList = new ArrayList<>();
        int[] iconRes = {R.drawable.theme_icon_pack, R.drawable.apps, R.drawable.lock_screen};
        for (int i = 0; i < 3; i++) {
            MenuItem menuItem = new MenuItem();
            if (i == 0) {
                menuItem.label = context.getString(R.string.themes);
                menuItem.icon = iconRes[i];
            } else if (i == 1) {
                menuItem.label = context.getString(R.string.more_apps);
                menuItem.icon = iconRes[i];
            } else {
                menuItem.label = context.getString(R.string.lock_screen);
                menuItem.icon = iconRes[i];
            }
            arrayList.add(menuItem);
        }
        for (int j = 0; j < arrayList.size(); j++) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view;
            // With three rows, j = 0 uses first_white_desktop_menu_item, j = 1 uses menu_item
            // painted white, and j = 2 uses last_desktop_menu_item with a white rounded-bottom
            // background and its divider hidden.
            if (j == 0) {
                view = inflater.inflate(R.layout.first_white_desktop_menu_item, null, false);
            }
            else if (j < arrayList.size() - 1) {
                view = inflater.inflate(R.layout.menu_item, null, false);
                view.findViewById(R.id.rl_main).setBackgroundColor(Color.WHITE);

            } else {
                view = inflater.inflate(R.layout.last_desktop_menu_item, null, false);
                view.findViewById(R.id.rl_main).setBackgroundResource(R.drawable.white_bottom_rounded_corner_bg);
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
    public void hideCustomizeMenu() {
        // Closes only this menu and leaves the DesktopView's menu alone, unlike hideMenu.
        menu.removeAllViews();
        viewContainer.setVisibility(View.GONE);
        isCustomizeMenuShowing = false;
    }

    public void hideMenu() {
        menu.removeAllViews();
        // Also hides the DesktopView's menu, so both close together after a row click.
        desktopView.hideMenu();
        viewContainer.setVisibility(View.GONE);
        isCustomizeMenuShowing = false;
    }

    public boolean isCustomizeMenuShowing() {
        return isCustomizeMenuShowing;
    }

    @Override
    public void onClick(View v) {
        if ((int) v.getTag() != -1) {
            int tag = (int) v.getTag();
            switch (tag) {
                case 0:
                    themes();
                    break;
                case 1:
                    moreApps();
                    break;
                case 2:
                    lockScreen();
            }
        }
        else{
            startInfoActivity();
        }
        // Runs on every click, so choosing a row or the info button closes this menu and the
        // desktop's.
        hideMenu();

    }

    /**
     * shows the menu at the given position
     */
    public void showMenu(int x, int y) {
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
        // Marks the menu as showing for isCustomizeMenuShowing; the rows themselves come from
        // createMenu.
        isCustomizeMenuShowing = true;
    }
}
