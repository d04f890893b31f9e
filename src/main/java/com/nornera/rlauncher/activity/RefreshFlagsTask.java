/*
 * Runnable that calls setFlags on the main activity, reached through the stored ad listener.
 */
package com.nornera.rlauncher.activity;

class RefreshFlagsTask implements Runnable {
    final RemoveAdsAdListener removeAdsAdListener;

    RefreshFlagsTask(RemoveAdsAdListener removeAdsAdListener) {
        this.removeAdsAdListener = removeAdsAdListener;
    }

    @Override
    public void run() {
        removeAdsAdListener.mainActivity.setFlags();
    }
}
