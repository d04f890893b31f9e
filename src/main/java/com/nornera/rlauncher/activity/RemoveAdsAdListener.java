/*
 * When an ad closes, offers a remove-ads dialog unless a preference turns it off, then schedules a
 * flag refresh on the main activity 600 ms later.
 */
package com.nornera.rlauncher.activity;

import com.nornera.rlauncher.dialog.RemoveAdsDialog;
import com.google.android.gms.ads.AdListener;

class RemoveAdsAdListener extends AdListener {
    final MainActivity mainActivity;

    RemoveAdsAdListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        // A missing showRemoveAdDialog key counts as true, so the dialog keeps showing until the
        // key is stored as false.
        if (mainActivity.sharedPreferences.getBoolean("showRemoveAdDialog", true)) {
            new RemoveAdsDialog(mainActivity.mContext, "Remove Ads", "Do you want to remove ads?"
                    , "no_ads",mainActivity.editor).showDialog();
        }
        mainActivity.grid_layout.postDelayed(new RefreshFlagsTask(this), 600);
    }

}
