/*
 * Declares a callback with one method, onOk, taking nothing and returning nothing.
 */
package com.nornera.rlauncher.callback;

public interface OkCallback {
    void onOk();
}
