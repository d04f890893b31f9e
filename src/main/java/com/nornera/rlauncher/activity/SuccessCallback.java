/*
 * Success callback that holds the main activity. onSuccess ignores its state argument.
 */
package com.nornera.rlauncher.activity;

class SuccessCallback {
    final MainActivity mainActivity;

    SuccessCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void onSuccess(Object state) {
    }
}
