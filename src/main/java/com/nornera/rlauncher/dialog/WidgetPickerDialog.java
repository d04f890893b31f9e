/*
 * Shows the built-in widget kinds by their localized names. Picking one first looks through the
 * stored widgets for a non-system entry with the same id and stops with a toast if it finds one.
 * Otherwise it saves a new AppWidget item in the "Widgets" folder and refreshes the main
 * activity's desktop view.
 */
package com.nornera.rlauncher.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.allarel.model.DesktopItem;
import com.d.helper.WidgetHelper;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;

import java.util.ArrayList;

/**
 * Lists the launcher's own widgets; the picked one is stored as a "Widgets" row and shown on the
 * desktop. Each kind can be on the desktop once.
 */
public class WidgetPickerDialog {

    /**
     * WIDGET_IDS and WIDGET_NAMES are parallel arrays, and the list index picks from both, so they
     * must keep the same length and order. For example, row 0 gives CLOCK_WIDGET_ID together with
     * the clock name.
     */
    private static final int[] WIDGET_IDS = {WidgetHelper.CLOCK_WIDGET_ID, WidgetHelper.BATTERY_WIDGET_ID,
            WidgetHelper.STORAGE_WIDGET_ID, WidgetHelper.WEATHER_WIDGET_ID, WidgetHelper.RAM_WIDGET_ID,
            WidgetHelper.SEARCH_WIDGET_ID, WidgetHelper.MUSIC_WIDGET_ID};
    private static final int[] WIDGET_NAMES = {R.string.dlg_widget_clock, R.string.dlg_widget_battery,
            R.string.dlg_widget_storage, R.string.dlg_widget_weather, R.string.dlg_widget_ram,
            R.string.dlg_widget_search, R.string.dlg_widget_music};

    /**
     * addWidget casts this to MainActivity after the item is saved, so any other context saves the
     * row and then throws ClassCastException.
     */
    private Context context;

    public WidgetPickerDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {
        final String[] names = new String[WIDGET_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = context.getString(WIDGET_NAMES[i]);
        }

        AlertDialog.Builder builder = DialogHelper.builder(context, R.string.dlg_launcher_widgets);
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index into names, and names was built in the same order as
                // WIDGET_NAMES, so it indexes WIDGET_IDS correctly.
                addWidget(WIDGET_IDS[which], names[which]);
                dialog.dismiss();
            }
        });
        DialogHelper.show(context, builder.create());
    }

    private void addWidget(int widgetId, String name) {
        ArrayList<DesktopItem> widgets = WidgetHelper.getWidgetsData();
        for (int i = 0; i < widgets.size(); i++) {
            // Only non-system entries count as duplicates, so a system widget with the same
            // widgetId does not block the add.
            if (!widgets.get(i).isSystemWidget && widgets.get(i).widgetId == widgetId) {
                Toast.makeText(context, R.string.dlg_widget_already_added, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        DesktopItem item = new DesktopItem();
        item.label = name;
        item.type = "AppWidget";
        item.parentFolder = "Widgets";
        item.isSystemWidget = false;
        item.widgetId = widgetId;
        ArrayList<DesktopItem> data = new ArrayList<>();
        data.add(item);
        WidgetHelper.saveWidgets(data);
        ((MainActivity) context).desktopView.refreshWidgets(false);
    }
}
