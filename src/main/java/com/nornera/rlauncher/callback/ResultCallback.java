/*
 * Callback pair where onSuccess takes nothing and returns a T, and onFailure receives a Throwable.
 */
package com.nornera.rlauncher.callback;

public interface ResultCallback<T> {
    T onSuccess();

    void onFailure(Throwable throwable);
}
