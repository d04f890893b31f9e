/*
 * Shows used and total RAM in GB, read from ActivityManager memory info when the widget is built
 * and on each later memoryInfo call. The constructor registers the instance on MainActivity as
 * ramWidget so it can be refreshed. The viewItem and desktopView arguments are only stored.
 */
package com.welrovan.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;
import com.allarel.model.DesktopItem;

import desktop.CustomViews.DesktopView;

import java.text.NumberFormat;

public class RamWidget {
    private View viewContainer;
    private DesktopItem viewItem;
    private final DesktopView desktopView;
    private TextView tv_usedRam;
    private TextView tv_totalRam;


    public RamWidget(Context context, DesktopItem viewItem, DesktopView desktopView) {
        this.desktopView = desktopView;
        this.viewItem = viewItem;
        this.viewContainer = LayoutInflater.from(context).inflate(R.layout.ram_widget, null, false);

        tv_usedRam = viewContainer.findViewById(R.id.tv_usedRam);
        tv_totalRam = viewContainer.findViewById(R.id.tv_totalRam);

        ((MainActivity) context).ramWidget = this;

        memoryInfo(context);


    }

    public View getViewContainer() {
        return viewContainer;
    }

    public void memoryInfo(Context context) {
        // Always exactly two decimals, using the default locale's number format.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
        android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager, both texts keep their values from the layout.
        if (activityManager != null){
            activityManager.getMemoryInfo(memoryInfo);
            // bytes to GiB
            tv_usedRam.setText(format.format((memoryInfo.totalMem - memoryInfo.availMem) / 1.0737418E09F) + " GB");
            // E.g. a totalMem of 4294967296 bytes gives "4.00 GB". The used value applies the same
            // division to totalMem minus availMem.
            tv_totalRam.setText(format.format(memoryInfo.totalMem / 1.0737418E09F) + " GB");
        }
    }
}
