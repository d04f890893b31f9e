/*
 * Success callback that holds the main activity. Its onSuccess takes a state and ignores it.
 */
package com.nornera.rlauncher.activity;

class SecondSuccessCallback {
    final MainActivity mainActivity;

    SecondSuccessCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void onSuccess(Object state) {
    }
}
