/*
 * Declares a single no-argument callback, OnHideWidget, for implementers to receive.
 */
package com.nornera.rlauncher.listener;

public interface WidgetHideListener {
    void OnHideWidget();
}
