package desktop.CustomViews;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches DesktopView passes on (its own and those forwarded from system widgets) into
 * taps and long presses. DesktopView records the touch points before handing each event over.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private final DesktopView desktopView;

    public GestureListener(DesktopView desktopView, Context context) {
        this.desktopView = desktopView;
    }

    /** A tap opens whatever lies under the last touch-up point. */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        desktopView.desktopOnClick();
        return true;
    }

    /**
     * A long press only checks system widgets; DesktopView's own long-click listener handles icons
     * and the empty desktop.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        desktopView.startSystemWidgetDrag();
    }
}
