/*
 * Keeps a fixed reference to the main activity for other classes.
 */
package com.nornera.rlauncher.activity;

class MainActivityHolder {
    final MainActivity mainActivity;

    MainActivityHolder(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
