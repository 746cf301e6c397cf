package stepper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import androidx.annotation.NonNull;

/**
 * Touch repeater
 * Press for a long time to continue the same to repeat the action
 * Using GestureDetector to start or stop the repetition of an action.
 */

public class TouchRepeater {

    public static final int MSG_TAP = 1;

    public static final int MSG_REPEAT = 2;

    /**
     * Interval in milliseconds between repeats while a long press is held.
     */
    private static final int TOUCH_TIME = 100;
    public Handler handler;

    public Runnable repeatAction;

    public GestureDetectorCompat gestureDetector;

    public GestureDetector.OnGestureListener gestureListener;

    public View.OnTouchListener forwardListener;

    public View bindView;

    /**
     *  Constructor of TouchRepeater.
     *
     * @param bindView  the target of the view
     * @param repeatAction the target of the listener
     */
    public TouchRepeater(View bindView, Runnable repeatAction) {
        this.bindView = bindView;
        this.repeatAction = repeatAction;
        // Messages run on the main thread, where the action and bindView can be touched.
        handler = new RepeatHandler(Looper.getMainLooper());
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // A long press starts the repeat loop; it re-posts itself until up or cancel
                // removes the pending message.
                handler.sendEmptyMessage(MSG_REPEAT);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A single tap runs the action exactly once.
                handler.sendEmptyMessage(MSG_TAP);
                return true;
            }
        };
        gestureDetector = new GestureDetectorCompat(bindView.getContext(), gestureListener, null);
        setupTouchListener();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupTouchListener() {
        bindView.setOnTouchListener((v, event) -> {
            // Firstly forward the touch event to the forward listener
            if (forwardListener != null) {
                forwardListener.onTouch(v, event);
            }
            // handle the gesture
            gestureDetector.onTouchEvent(event);
            // Checked after the detector so a repeat already queued for this gesture is dropped
            // once the finger lifts.
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL
                    || event.getActionMasked() == MotionEvent.ACTION_UP) {
                handler.removeMessages(MSG_REPEAT);
            }
            // Consumes the touch events
            return true;
        });
    }

    /**
     * Set the touch listener of the target.
     *
     * @param forwardListener the touch listener of the target.
     */
    public void setForwardListener(View.OnTouchListener forwardListener) {
        this.forwardListener = forwardListener;
    }

    /**
     *  Detach the TouchRepeater from the bound view.
     */
    public void release() {
        // Pending messages are removed before handler is cleared, so no queued message reaches a
        // released repeater.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (bindView != null) {
            bindView.setOnTouchListener(null);
            bindView.removeCallbacks(repeatAction);
            bindView = null;
        }
        repeatAction = null;
        forwardListener = null;
    }

    public class RepeatHandler extends Handler {
        public RepeatHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TAP:
                    repeatAction.run();
                    break;
                case MSG_REPEAT:
                    // A disabled view stops the loop; re-enabling it does not resume repeating
                    // without a new long press.
                    if (bindView.isEnabled()) {
                        repeatAction.run();
                        sendEmptyMessageDelayed(MSG_REPEAT, TOUCH_TIME);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
