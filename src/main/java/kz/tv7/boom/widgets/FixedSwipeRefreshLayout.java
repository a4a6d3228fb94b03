/*
 * Delays this refresh layout's own touch handling until the base class's intercept test accepts a
 * gesture. handleTouch is the state shared across events: each ACTION_DOWN clears it, and later
 * events go to onInterceptTouchEvent until it returns true. From then on, events go to the base
 * onTouchEvent. ACTION_UP or ACTION_CANCEL sets the flag back.
 */
package kz.tv7.boom.widgets;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FixedSwipeRefreshLayout extends SwipeRefreshLayout {
    public FixedSwipeRefreshLayout(Context context) {
        super(context);
    }

    public FixedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean handleTouch = true;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Stays true for the down event and for every event seen before interception, so they are
        // reported as consumed and the rest of the gesture keeps arriving here.
        boolean handled = true;

        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // New gesture, reset.
                handleTouch = false;
                break;

            default:
                if (handleTouch) {
                    // Pass through to the superclass
                    handled = super.onTouchEvent(ev);
                } else {
                    // We should still check whether to enable/disable the drag-to-refresh.
                    handleTouch = onInterceptTouchEvent(ev);
                    // Without this reset, a gesture that ended before any interception would leave
                    // handleTouch false until the next down event.
                    switch (action) {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            handleTouch = true;
                            break;
                    }
                }
        }
        return handled;
    }
}
