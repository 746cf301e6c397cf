/*
 * Records where a finger last pressed an anchor view and, on a long click, reports that point to a
 * listener. attach installs a touch listener and a long-click listener that share the touchPoint
 * array. The touch listener first forwards each event to an optional delegate and then stores
 * ACTION_DOWN coordinates. The long-click listener rounds those coordinates and reports them.
 */
package app.sheet;

import android.view.MotionEvent;
import android.view.View;

/**
 *  表示长按位置的追踪
 */
public class LongPressPositionTracker {

    public LongPressPositionTracker(View anchor, OnLongPressPositionListener listener) {
        this.anchor = anchor;
        this.listener = listener;
    }

    private View.OnTouchListener touchDelegate;

    private View anchor;

    private OnLongPressPositionListener listener;

    /**
     * May be set before or after attach, because the touch listener reads this field on every
     * event.
     */
    public void setTouchDelegate(View.OnTouchListener touchDelegate) {
        this.touchDelegate = touchDelegate;
    }

    private float[] touchPoint = new float[2];

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
            if (touchDelegate != null) {
                // The delegate sees each event before the coordinates are stored. Its return value
                // is ignored, so it cannot consume the event.
                touchDelegate.onTouch(v, event);
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    touchPoint[0] = event.getX();
                    touchPoint[1] = event.getY();
                }
            }

            // Returning false keeps the view's own long-press detection running, so onLongClick
            // can still fire.
            return false;
        }
    };
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int x = Math.round(touchPoint[0]);
            int y = Math.round(touchPoint[1]);
            listener.onPointLongPress(v, x, y);
            // Returning true consumes the long click, so Android does not also deliver a normal
            // click when the finger lifts.
            return true;
        }
    };

    public void attach() {
        anchor.setOnTouchListener(touchListener);
        anchor.setOnLongClickListener(longClickListener);
    }


    public interface OnLongPressPositionListener {

        void onPointLongPress(View v, int x, int y);
    }
}
