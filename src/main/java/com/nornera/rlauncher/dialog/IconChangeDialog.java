/*
 * Lets the user pick a new icon for a desktop item from the drawables of the theme package stored
 * in preferences. showDialog resolves each of MainActivity's theme icon names to a drawable id and
 * shows the matches in a three-column grid. Tapping one saves that name and the package on the
 * first stored item with the same label and type, then refreshes the desktop grid. The context
 * must be a MainActivity, because it is cast to one for the icon list, the refresh and the dismiss
 * handling.
 */
package com.nornera.rlauncher.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.adapter.ThemeIconsAdapter;
import com.nornera.rlauncher.data.ThemeAppIcon;
import com.nornera.rlauncher.model.ThemeResource;
import com.nornera.rlauncher.util.LauncherPrefs;
import com.nornera.rlauncher.util.LauncherUtils;
import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;

import java.util.ArrayList;
import java.util.List;

public class IconChangeDialog {

    private Context context;
    private DesktopItem viewItem;
    /**
     * Filled in the same order as the adapter, so a grid position indexes straight into this list.
     */
    private ArrayList<ThemeResource> iconsList;

    public IconChangeDialog(Context context, DesktopItem viewItem) {
        this.context = context;
        this.viewItem = viewItem;
    }


    /**
     * Skips entries with no resource name or an empty themePkg. The lookup itself uses the package
     * from preferences, not the entry's own themePkg, and a result of 0 means the name was not
     * found, so that icon is dropped.
     */
    private void addThemeIcon(ThemeAppIcon themeAppIcon) {
        if (themeAppIcon.themResIdName != null && themeAppIcon.themePkg != null && !themeAppIcon.themePkg.equals("")) {
            try {
                int resId = context.getPackageManager().getResourcesForApplication(LauncherPrefs.getPkgName(context)).getIdentifier(themeAppIcon.themResIdName, "drawable", LauncherPrefs.getPkgName(context));
                if (resId > 0) {
                    iconsList.add(new ThemeResource(themeAppIcon.themResIdName, resId));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("RestrictedApi")
    public void showDialog() {
        final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom)).create();
        GridView gridView = new GridView(context);
        // The list is rebuilt on every showDialog because addThemeIcon only appends to it.
        iconsList = new ArrayList<>();
        for (int i = 0; i < ((MainActivity) context).themeAppIcons.size(); i++)
            addThemeIcon(((MainActivity) context).themeAppIcons.get(i));


        gridView.setAdapter(new ThemeIconsAdapter(context, iconsList));
        gridView.setNumColumns(3);
        gridView.setVerticalSpacing((int) LauncherUtils.convertDpToPixel(10f, context));
        gridView.setPadding((int) LauncherUtils.convertDpToPixel(10f, context), (int) LauncherUtils.convertDpToPixel(10f, context),
                (int) LauncherUtils.convertDpToPixel(10f, context), (int) LauncherUtils.convertDpToPixel(10f, context));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Only the first match is updated. If nothing matches, the grid still refreshes
                // and the dialog still closes.
                List<DesktopItemDb> items = DesktopItemDb.getFolderByLabel(viewItem.label, viewItem.type);
                if (items.size() > 0) {
                    items.get(0).themeResIdName= iconsList.get(pos).themResIdName;
                    items.get(0).themePackage = LauncherPrefs.getPkgName(context);
                    items.get(0).useTheme = true;
                    items.get(0).save();
                }
                ((MainActivity) context).desktopView.refreshAppGrid();
                alert.dismiss();
            }
        });
        alert.setView(gridView);
        alert.setTitle("Change Icon");
        alert.show();
        // Attached after show; Android calls it on every dismissal, whether from an icon tap, a
        // cancel or a back press.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((MainActivity) context).setFlags();
            }
        });
    }
}
