/*
 * Records where a finger last touched an anchor view and, on click, passes that point or the
 * view's center to a listener. attach installs two listeners that share the touchPoint array: the
 * touch listener writes to it on each press and the click listener reads it. detach removes both
 * listeners.
 */
package app.sheet;

import android.view.MotionEvent;
import android.view.View;

/**
 *  表示点击位置的追踪
 */
public class ClickPositionTracker {

    public ClickPositionTracker(View anchor, OnPointClickListener listener) {
        this.anchor = anchor;
        this.listener = listener;
    }

    private View anchor;

    private OnPointClickListener listener;

    /**
     * Holds the view-local x and y from the most recent ACTION_DOWN. A value of (0,0) is read as
     * "nothing recorded", so a press at exactly (0,0) also takes the center path.
     */
    private float[] touchPoint = new float[2];

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    touchPoint[0] = event.getX();
                    touchPoint[1] = event.getY();
                }
            }
            // Returning false leaves the touch unconsumed, so the view's own click detection still
            // runs and onClick is reached.
            return false;
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fall back to the view's center when no touch point was recorded
            if (util.InputModes.prefersCenterClick(v.getContext()) || (touchPoint[0] == 0 && touchPoint[1] == 0)) {
                // Integer division rounds the center down, for example a width of 101 gives x =
                // 50.
                listener.onPointClick(v, v.getWidth() / 2, v.getHeight() / 2);
            }
            else{
                // Rounds half up, for example a stored 12.5 becomes 13 and 12.4 becomes 12.
                int x = Math.round(touchPoint[0]);
                int y = Math.round(touchPoint[1]);
                listener.onPointClick(v, x, y);
            }
        }
    };

    public void attach() {
        anchor.setOnTouchListener(touchListener);
        anchor.setOnClickListener(clickListener);
    }

    public void detach() {
        anchor.setOnClickListener(null);
        anchor.setOnTouchListener(null);
    }

    public View getAnchor() {
        return anchor;
    }

    public interface OnPointClickListener {

        void onPointClick(View v, int x, int y);
    }
}
