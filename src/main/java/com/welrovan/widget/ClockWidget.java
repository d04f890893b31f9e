/*
 * Inflates the clock layout once and returns it through getViewContainer; it holds no other state
 * and has no update method.
 */
package com.welrovan.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nornera.r.launcher.R;

public class ClockWidget {
    private View viewContainer;

    public ClockWidget(Context context) {
        viewContainer = LayoutInflater.from(context).inflate(R.layout.clock_widget, null, false);
    }

    public View getViewContainer() {
        return viewContainer;
    }


}
