/*
 * Binds a SwitchPreferenceCompat row to a ColorSwitch that can show a loading state. On each a0
 * bind it turns off the row's sound effects and detaches the checked listener while super.a0 runs.
 * It then sets loading style and reattaches the loading-state listener and LoadingCheckedListener,
 * which asks isChangeAllowed before passing a toggle to n1 or reverting it. b0 sets the switch's
 * sound flag and starts loading. startLoading and stopLoading forward to the ColorSwitch from the
 * latest bind.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.m_2;

import com.calvofen.support.widget.ColorLoadingView;
import com.calvofen.support.widget.ColorSwitch;

import res.R;

/**
 * 可以设置是否显示分割线的SwitchPreference
 */
public class ColorSwitchLoadingPreference extends SwitchPreferenceCompat {

    /**
     * One listener instance is created per preference and reattached on every bind.
     */
    private final LoadingCheckedListener checkedListener = new LoadingCheckedListener();
    private boolean showDivider = true;
    /**
     * Replaced on each bind and null before the first one, so the loading methods do nothing until
     * the row has been bound.
     */
    View switchView;
    private ColorLoadingView loadingView;
    private Drawable dividerDrawable;
    private ColorSwitch colorSwitch;
    private CharSequence loadingText;
    /**
     * Stored so every later bind can reapply it to the newly bound ColorSwitch.
     */
    private ColorSwitch.OnLoadingStateChangedListener loadingStateListener;
    private boolean clickSpanEnabled;
    private CharSequence loadingSummary;
    /**
     * 选中状态改变的监听器，用来判断是否需要屏蔽掉事件
     */
    private class LoadingCheckedListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * Example: the user switches on, t().a returns false, and the switch is set back to off;
         * n1 is reached only for an allowed change.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // 执行状态判断
            if (!isChangeAllowed(isChecked)) {
                // 如果不允许改变，直接将switch恢复到原始状态
                buttonView.setChecked(!isChecked);
            } else {
                // 允许改变时同步选中状态
                n1(isChecked);
            }
        }

    }

    /**
     * With no object from t(), every change is allowed. Otherwise the answer is t().a(this,
     * newValue), with the new checked state boxed as a Boolean.
     */
    private boolean isChangeAllowed(Object newValue) {
        if (t() == null) {
            return true;
        }
        return t().a(this, newValue);
    }

    /**
     * Chains to the two-argument constructor, which supplies colorSwitchLoadPreferenceStyle and
     * then defStyleRes 0.
     */
    public ColorSwitchLoadingPreference(Context context) {
        this(context, null);
    }

    /**
     * Returns the loadingView field, which may be null.
     */
    @Deprecated
    public ColorLoadingView getLoadingView() {
        return loadingView;
    }

    public View getSwitchView() {
        return switchView;
    }

    /**
     * A null argument is ignored, so the drawable can be replaced but not cleared through this
     * method.
     */
    public void setDividerDrawable(Drawable d) {
        if (d != null) {
            dividerDrawable = d;
            U();
        }
    }

    /**
     * Applies at once to the currently bound ColorSwitch if there is one; otherwise the next a0
     * applies the stored listener.
     */
    public void setLoadingStateListener(ColorSwitch.OnLoadingStateChangedListener l) {
        loadingStateListener = l;
        if (switchView instanceof ColorSwitch) {
            ((ColorSwitch) switchView).setOnLoadingStateChangedListener(l);
        }
    }

    public void setShowDivider(boolean showDivider) {
        if (this.showDivider != showDivider) {
            this.showDivider = showDivider;
            U();
        }
    }

    @Deprecated
    public void setLoading(boolean loading) {
        // Without either view there is nothing to swap, so the call has no effect.
        if (loadingView == null || switchView == null) {
            return;
        }
        // Shows exactly one of the two views: loading hides the switch and not loading hides the
        // spinner.
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            switchView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            switchView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The instanceof test also excludes null, so the call is a no-op before a bind or when the
     * widget is not a ColorSwitch.
     */
    public void startLoading() {
        if (switchView != null && switchView instanceof ColorSwitch) {
            ((ColorSwitch) switchView).startLoading();
        }
    }

    public void stopLoading() {
        if (switchView != null && switchView instanceof ColorSwitch) {
            ((ColorSwitch) switchView).stopLoading();
        }
    }

    @Override
    public void a0(m_2 holder) {
        // The row's own click sound is turned off; b0 sets the switch's sound flag instead.
        View colorPreference = holder
                .P(R.id.color_preference);
        if (colorPreference != null) {
            colorPreference.setSoundEffectsEnabled(false);
        }

        // Looks up R.id.switchWidget; a ColorSwitch found there is stored for the loading methods.
        switchView = holder.P(R.id.switchWidget);

        if (switchView instanceof ColorSwitch) {
            // 父类绑定时会设置选中状态，先移除监听以免触发回调
            colorSwitch = (ColorSwitch) switchView;
            colorSwitch.setOnCheckedChangeListener(null);
        }
        // Runs between detaching and reattaching the listener, so the checked state set during
        // this call does not reach LoadingCheckedListener.
        super.a0(holder);
        if (switchView instanceof ColorSwitch) {
            colorSwitch = (ColorSwitch) switchView;
            // Sets loading style, refreshes the switch, restores the stored loading-state listener
            // (possibly null), and only then reattaches the checked listener.
            colorSwitch.setLoadingStyle(true);
            colorSwitch.refreshState();
            colorSwitch.setOnLoadingStateChangedListener(loadingStateListener);
            colorSwitch.setOnCheckedChangeListener(checkedListener);
        }

        // 设置背景
        holder.a.setBackgroundResource(R.drawable.color_group_list_selector_item);
        // Same summary link handling as in ColorPreference: transparent highlight,
        // LinkMovementMethod, and a listener that marks the view pressed only for a touch strictly
        // inside the selection.
        if (clickSpanEnabled) {
            final TextView summaryView = (TextView) holder.P(android.R.id.summary);
            if (summaryView != null) {
                summaryView.setHighlightColor(
                        j().getResources().getColor(android.R.color.transparent));
                summaryView.setMovementMethod(LinkMovementMethod.getInstance());
                summaryView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getActionMasked();
                        int selectionStart = summaryView.getSelectionStart();
                        int selectionEnd = summaryView.getSelectionEnd();
                        float x = event.getX();
                        float y = event.getY();
                        int offset = summaryView.getOffsetForPosition(x, y);
                        boolean isMoreThanStart = (offset > selectionStart) ? true
                                : false;
                        boolean isLessThanEnd = (offset < selectionEnd) ? true
                                : false;
                        // True for an empty selection or an offset at or outside either end; with
                        // selection 3..8, offset 3 counts as outside.
                        boolean nope = selectionStart == selectionEnd
                                || !(isMoreThanStart && isLessThanEnd);

                        if (action == MotionEvent.ACTION_DOWN) {
                            if (nope) {
                                return false;
                            }
                            summaryView.setPressed(true);
                            summaryView.invalidate();
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            summaryView.setPressed(false);
                            summaryView.postInvalidateDelayed(ColorSpannablePreference.INVALIDATE_DELAY_MS);
                        }
                        // Returning false lets the TextView and LinkMovementMethod handle every
                        // event after this listener.
                        return false;
                    }
                });
            }
        }

    }

    /**
     * Does not call super.b0(); the body only sets the sound flag and starts loading on the last
     * bound ColorSwitch, and does nothing when none was bound.
     */
    @Override
    protected void b0() {
        if (colorSwitch != null) {
            colorSwitch.setShouldPlaySound(true);
            colorSwitch.startLoading();
        }
    }

    /**
     * Chains through the three- and four-argument constructors, supplying
     * colorSwitchLoadPreferenceStyle and then defStyleRes 0.
     */
    public ColorSwitchLoadingPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.colorSwitchLoadPreferenceStyle);
    }

    public ColorSwitchLoadingPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorSwitchLoadingPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Reads the ColorPreference styleable, so this row takes the same divider and click-span
        // XML attributes as ColorPreference.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ColorPreference, defStyleAttr, defStyleRes);
        showDivider = typedArray.getBoolean(R.styleable.ColorPreference_colorShowDivider,
                showDivider);
        dividerDrawable = typedArray.getDrawable(R.styleable.ColorPreference_colorDividerDrawable);
        clickSpanEnabled = typedArray.getBoolean(R.styleable.ColorPreference_colorEnalbeClickSpan, false);

        typedArray.recycle();
    }

}
