/*
 * Gives pressed-state feedback on a TextView only while a touch lands inside the statement's link
 * text, which runs from start for length characters, and leaves the click itself to the view's
 * movement method.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LinkTouchListener implements View.OnTouchListener {

    public final int start;

    public final int length;

    public final SecurityAlertDialogBuilder builder;

    public LinkTouchListener(SecurityAlertDialogBuilder builder, int start, int length) {
        this.builder = builder;
        this.start = start;
        this.length = length;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // We are concerned about those touch actions (up, down, cancel)
        if (!(v instanceof TextView)) {
            return false;
        }

        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        int off = ((TextView)v).getOffsetForPosition(x, y);
        // Example: start 10 and length 5 give inside offsets 11 to 14, while offset 10 or 15
        // counts as outside.
        boolean outOfRange = off <= start || off >= start + length;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                v.setPressed(false);
                v.postInvalidateDelayed(SecurityAlertDialogBuilder.INVALIDATE_DELAY);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Consuming an outside press keeps it from the TextView's own touch handling, so
                // neither the pressed look nor a link click begins.
                if (outOfRange) {
                    return true;
                }
                v.setPressed(true);
                v.invalidate();
                break;
            }
            default:
                break;
        }
        return false;
    }
}
