/*
 * List popup that supplies a ColorPopupWindow as its underlying window and registers itself as
 * that window's attach and layout listener. When the window reports that it was shown, its layout
 * is refreshed; the dismissal and layout-parameter callbacks change nothing.
 */
package color.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;

import support.R;

public class ColorListPopupWindow extends ColorBaseListPopupWindow implements ColorPopupWindow.PopupAttachListener, ColorPopupWindow.PopupLayoutListener {

    private static final String TAG = "ColorListPopupWindow";

    private static final boolean DEFAULT_ENABLED = true;

    public ColorListPopupWindow(Context context) {
        // Constructors without a style attribute fall back to listPopupWindowStyle, and every
        // constructor chains to the four-argument form.
        this(context, null, R.attr.listPopupWindowStyle, 0);
    }

    public ColorListPopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.listPopupWindowStyle, 0);
    }

    public ColorListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    ColorBasePopupWindow createPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Listeners are attached before the window is returned, so callbacks from its first show
        // reach this instance.
        ColorPopupWindow ret = new ColorPopupWindow(context, attrs, defStyleAttr, defStyleRes);
        ret.setPopupAttachListener(this);
        ret.setPopupLayoutListener(this);
        return ret;
    }

    @Override
    public void onPopupDismissed(ColorPopupWindow popupWindow) {
    }

    @Override
    public void onUpdateLayoutParams(WindowManager.LayoutParams layoutParams) {

    }

    @Override
    public void onPopupShown(ColorPopupWindow popup) {
        // Layout is refreshed each time the popup reports that it has been shown.
        popup.updateLayout();
    };
}
