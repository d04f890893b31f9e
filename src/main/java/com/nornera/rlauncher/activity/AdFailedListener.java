/*
 * Ad listener that empties the given container when an ad fails to load, so no blank ad slot stays
 * in the layout.
 */
package com.nornera.rlauncher.activity;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

class AdFailedListener extends AdListener {
    final MainActivity mainActivity;
    final LinearLayout adContainer;

    AdFailedListener(MainActivity mainActivity, LinearLayout adContainer) {
        this.mainActivity = mainActivity;
        this.adContainer = adContainer;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        super.onAdFailedToLoad(adError);
        // Runs after the base handler. Removing every child drops the failed ad view.
        adContainer.removeAllViews();
    }
}
