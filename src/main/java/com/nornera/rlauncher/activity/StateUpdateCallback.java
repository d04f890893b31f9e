/*
 * State update callback that holds the main activity. onStateUpdate receives a state and does
 * nothing with it.
 */
package com.nornera.rlauncher.activity;

class StateUpdateCallback {
    final MainActivity mainActivity;

    StateUpdateCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void onStateUpdate(Object state) {
    }
}
