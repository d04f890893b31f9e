/*
 * Marker implementation that only keeps a reference to the main activity.
 */
package com.nornera.rlauncher.activity;

import com.nornera.rlauncher.callback.Marker;

class StatusListener implements Marker {

    final MainActivity mainActivity;

    StatusListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
