/*
 * Shows free and total internal storage, each formatted by LauncherUtils.formatSize with a " GB"
 * suffix. Both are computed when the widget is built and again on each updateStorageWidget call.
 * The constructor registers the instance on MainActivity as storageWidget so it can be refreshed.
 */
package com.welrovan.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.util.LauncherUtils;

public class StorageWidget {
    private View viewContainer;
    public StorageWidget(Context context) {

        this.viewContainer = LayoutInflater.from(context).inflate(R.layout.storage_widget, null, false);

        ((MainActivity)context).storageWidget = this;

        updateStorageWidget();

    }

    public View getViewContainer() {
        return viewContainer;
    }

    public void updateStorageWidget() {
        // Both sizes are read fresh on each call, so the texts show storage as it stands at that
        // moment.
        String freeSpace = LauncherUtils.formatSize(LauncherUtils.getFreeInternalMemorySize()) + " GB";
        String totalSpace = LauncherUtils.formatSize(LauncherUtils.getTotalInternalMemorySize()) + " GB";

        ((TextView) viewContainer.findViewById(R.id.tv_free_space)).setText(freeSpace);
        ((TextView) viewContainer.findViewById(R.id.tv_total_space)).setText(totalSpace);
    }
}
