/*
 * Binds a SwitchPreference row to a ColorSwitch whose user toggles are checked by CheckedListener
 * through isChangeAllowed before n1 records them. Each a0 bind turns off the row's sound effects
 * and detaches that listener while super.a0 runs. It then refreshes the switch, reattaches the
 * listener, sets the attribute-driven background and can make summary links touchable. b0 sets the
 * switch's sound flag and then calls super.b0().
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

import androidx.preference.SwitchPreference;
import androidx.preference.m_2;

import com.calvofen.support.widget.ColorSwitch;

import res.R;

/**
 * 可以设置是否显示分割线的SwitchPreference
 */
public class ColorSwitchPreference extends SwitchPreference {

    /**
     * A single listener instance is reattached to whichever ColorSwitch each bind finds.
     */
    private final CheckedListener checkedListener = new CheckedListener();
    private boolean showDivider = true;
    private CharSequence titleText;
    private Drawable dividerDrawable;
    private ColorSwitch colorSwitch;
    /**
     * Holds the last ColorSwitch bound; b0 uses it, and it stays null when no bind has found a
     * ColorSwitch.
     */
    private CharSequence summaryText;
    private Drawable backgroundDrawable;
    private boolean clickSpanEnabled;

    /**
     * 选中状态改变的监听器，用来判断是否需要屏蔽掉事件
     */
    private class CheckedListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * Example: turning the switch off when t().a refuses sets it back to on; an allowed change
         * is passed to n1.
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
     * A null t() allows every change; otherwise t().a(this, newValue) decides, with the checked
     * state boxed as a Boolean.
     */
    private boolean isChangeAllowed(Object newValue) {
        if (t() == null) {
            return true;
        }
        return t().a(this, newValue);
    }

    /**
     * Chains to the two-argument constructor, which supplies R.attr.switchPreferenceStyle and then
     * defStyleRes 0.
     */
    public ColorSwitchPreference(Context context) {
        this(context, null);
    }

    /**
     * Null is ignored, so a set drawable can be replaced but not removed here.
     */
    public void setDividerDrawable(Drawable d) {
        if (d != null) {
            dividerDrawable = d;
            U();
        }
    }

    /**
     * U() is called only when the flag actually flips.
     */
    public void setShowDivider(boolean showDivider) {
        if (this.showDivider != showDivider) {
            this.showDivider = showDivider;
            U();
        }
    }

    @Override
    public void a0(m_2 holder) {
        View colorPreference = holder
                .P(R.id.color_preference);
        // The row's click sound is disabled; the switch's sound flag is set in b0 instead.
        if (colorPreference != null) {
            colorPreference.setSoundEffectsEnabled(false);
        }

        // This layout is searched for android.R.id.switch_widget.
        View switchView = holder.P(android.R.id.switch_widget);

        if (switchView instanceof ColorSwitch) {
            // 父类绑定时会设置选中状态，先移除监听以免触发回调
            colorSwitch = (ColorSwitch) switchView;
            colorSwitch.setOnCheckedChangeListener(null);
        }
        // Runs with the checked listener detached, so the state restored during this call is not
        // treated as a user toggle.
        super.a0(holder);
        if (switchView instanceof ColorSwitch) {
            colorSwitch = (ColorSwitch) switchView;
            // The listener is reattached only after refreshState, so the refresh does not fire it
            // either.
            colorSwitch.refreshState();
            colorSwitch.setOnCheckedChangeListener(checkedListener);
        }

        // 设置背景
        holder.a.setBackground(backgroundDrawable);

        // Summary link handling identical to ColorPreference and ColorSwitchLoadingPreference.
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
                        // With selection 2..6, offsets 3 to 5 mark the summary pressed; offsets 2
                        // or 6, or an empty selection, leave the state alone on down.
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
                        // Always false, so the TextView's own handling and LinkMovementMethod
                        // still get every event.
                        return false;
                    }
                });
            }
        }

    }

    /**
     * The sound flag is set before super.b0() runs; without a bound ColorSwitch only super.b0()
     * runs.
     */
    @Override
    protected void b0() {
        if (colorSwitch != null) {
            colorSwitch.setShouldPlaySound(true);
        }
        super.b0();
    }

    public ColorSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.switchPreferenceStyle);
    }

    public ColorSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        // After the base constructor, the ColorPreference styleable supplies divider, click-span
        // and background values.
        super(context, attrs, defStyleAttr, defStyleRes);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ColorPreference, defStyleAttr, defStyleRes);
        showDivider = typedArray.getBoolean(R.styleable.ColorPreference_colorShowDivider,
                showDivider);
        dividerDrawable = typedArray.getDrawable(R.styleable.ColorPreference_colorDividerDrawable);
        clickSpanEnabled = typedArray.getBoolean(R.styleable.ColorPreference_colorEnalbeClickSpan, false);
        backgroundDrawable = typedArray.getDrawable(R.styleable.ColorPreference_colorNormalStyleBackground);
        // Falls back to color_group_list_selector_item so a0 does not set a null background.
        if (backgroundDrawable == null) {
            backgroundDrawable = context.getResources().getDrawable(R.drawable.color_group_list_selector_item);
        }
        typedArray.recycle();
    }

}
