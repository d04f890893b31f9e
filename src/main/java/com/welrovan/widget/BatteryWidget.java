/*
 * Shows battery level and charging state in an inflated view, filled from a battery-status Intent.
 * The constructor registers the instance on MainActivity as batteryWidget, so the activity can
 * pass later updates to batteryInfo. It also fills the view at once from the activity's stored
 * batteryIntent when there is one. The context must be a MainActivity, since it is cast without a
 * check.
 */
package com.welrovan.widget;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.util.LauncherUtils;

public class BatteryWidget {
    private View viewContainer;
    private TextView tv_battery;
    private TextView tv_battery_info;

    private ImageView iv_battery;

    public BatteryWidget(Context context) {

        this.viewContainer = LayoutInflater.from(context).inflate(R.layout.battery_widget, null, false);

        iv_battery = viewContainer.findViewById(R.id.iv_battery);
        tv_battery = viewContainer.findViewById(R.id.tv_battery);
        tv_battery_info = viewContainer.findViewById(R.id.tv_battery_info);


        ((MainActivity) context).batteryWidget = this;

        if (((MainActivity) context).batteryIntent != null) {
            batteryInfo(((MainActivity) context).batteryIntent);
        }
    }

    public void batteryInfo(Intent batteryStatus) {

        // A missing EXTRA_STATUS reads as 0, which matches neither charging constant, so the
        // widget shows the discharging state.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        // The raw EXTRA_LEVEL value is shown with a percent sign, e.g. 57 becomes "57%"; a missing
        // extra shows "0%".
        tv_battery.setText(String.valueOf(level) + "%");

        if (isCharging) {

            //show charging
            iv_battery.setImageResource(R.drawable.charging);
            // isCharging merges the charging and full statuses, so only the level picks the text:
            // a full status at level 99 still reads "Charging".
            if (level < 100) {
                tv_battery_info.setText("Charging");
            } else {
                tv_battery_info.setText("Battery Full");

            }
        } else {
            //show disCharging
            LauncherUtils.showBatteryLevel(batteryStatus, iv_battery, true);

            tv_battery_info.setText("Discharging");

        }
    }

    public View getViewContainer() {
        return viewContainer;
    }
}
