/*
 * Contract covering state flags, attachment, dragging and animation control for state-aware
 * objects; most STATE_ constants reuse Android's state attribute ids.
 */
package app.ui;

public interface StateDelegate {

    int STATE_ACTIVE = 0x1;
    int STATE_FOCUSED = android.R.attr.state_focused;
    int STATE_HOVERED = android.R.attr.state_hovered;
    int STATE_SELECTED = android.R.attr.state_selected;
    int STATE_PRESSED = android.R.attr.state_pressed;
    int STATE_ENABLED = android.R.attr.state_enabled;

    /**
     * Each FLAG_ value is a single bit, so flags can be combined with bitwise OR; for example,
     * FLAG_ONE | FLAG_FOUR is 5.
     */
    int FLAG_ONE = 0x1;
    int FLAG_TWO = 0x2;
    int FLAG_FOUR = 0x4;
    int FLAG_EIGHT = 0x8;
    int FLAG_SIXTEEN = 0x10;
    int FLAG_THIRTY_TWO = 0x20;

    /**
     * STATE_NONE and STATE_UNIT are plain 0 and 1, not attribute ids.
     */
    int STATE_NONE = 0x0;
    int STATE_UNIT = 0x1;

    boolean isAnimating();

    void cancel();

    boolean isStateSupported(int state);

    boolean isChecked();

    void jumpToState();

    boolean isDragged();

    void finish();

    boolean isEnabled();

    boolean isRunning();

    void setDragged(boolean dragged);

    void start();

    int getFrame();

    void stop();

    void updateState(int state, boolean z, boolean z2, boolean z3);

    void pause();

    void setStateValue(int state, boolean z);

    void invalidateState();

    boolean isAttached();

    boolean isShown();

    void attach();

    void detach();

    boolean hasState(int flags);

    void flush();

    void setStateAlpha(int alpha);

}
