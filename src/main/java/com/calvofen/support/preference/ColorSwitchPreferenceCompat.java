/*
 * A switch preference that, when its layout holds a ColorSwitch, asks the preference change
 * listener before committing each user toggle and flips the switch back if the listener refuses.
 * The constructors read divider and click-span options from styled attributes. Binding silences
 * the row's click sound, keeps the bound switch in switchView and, when click spans are enabled,
 * makes links in the summary clickable. onClick relies on that stored switch, so sound is only
 * turned on once a ColorSwitch has been bound.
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

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.calvofen.support.widget.ColorSwitch;

import res.R2;

public class ColorSwitchPreferenceCompat extends SwitchPreferenceCompat {
    /**
     * Attached to the bound ColorSwitch only after the base binding has set its state, so it sees
     * user toggles.
     */
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!ColorSwitchPreferenceCompat.this.dispatchChangeRequest(Boolean.valueOf(isChecked))) {
                // Reverting the button calls this listener again with the old value, which is then
                // offered to the change listener too.
                buttonView.setChecked(!isChecked);
            } else {
                // The accepted value is stored in the preference itself.
                setChecked(isChecked);
            }
        }
    }

    /**
     * One instance is reused across every rebind.
     */
    private final CheckedChangeListener checkedChangeListener = new CheckedChangeListener();
    private Drawable dividerDrawable;
    /**
     * Starts true and is replaced by colorShowDivider when that attribute is set.
     */
    private boolean showDivider = true;
    private boolean clickSpanEnabled;
    /**
     * Null until a ColorSwitch has been bound; onClick reads it.
     */
    private ColorSwitch switchView;

    public ColorSwitchPreferenceCompat(Context context) {
        this(context, null);
    }

    // Asks the change listener, if any, whether the new value may be applied.
    private boolean dispatchChangeRequest(Object newValue) {
        // With no listener set, every new value is accepted.
        return getOnPreferenceChangeListener() == null
                || getOnPreferenceChangeListener().onPreferenceChange(this, newValue);
    }

    public void setDividerDrawable(Drawable d) {
        // A null drawable is ignored and the previous one stays; notifyChanged asks for a rebind.
        if (d != null) {
            this.dividerDrawable = d;
            notifyChanged();
        }
    }

    public void setShowDivider(boolean show) {
        // Notifies only on a real change, so setting the same value does not rebind.
        if (this.showDivider != show) {
            this.showDivider = show;
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        View preference = holder.findViewById(R2.id.color_preference);
        if (preference != null) {
            preference.setSoundEffectsEnabled(false);
        }
        View view = holder.findViewById(R2.id.switchWidget);
        boolean isColorSwitch = view instanceof ColorSwitch;
        if (isColorSwitch) {
            ColorSwitch colorSwitch = (ColorSwitch) view;
            // Detached first because the base binding sets the switch's checked state, which would
            // otherwise reach the listener as a change request.
            colorSwitch.setOnCheckedChangeListener(null);
            this.switchView = colorSwitch;
        }
        super.onBindViewHolder(holder);
        if (isColorSwitch) {
            ColorSwitch colorSwitch2 = (ColorSwitch) view;
            colorSwitch2.refreshState();
            colorSwitch2.setOnCheckedChangeListener(this.checkedChangeListener);
        }
        holder.itemView.setBackgroundResource(R2.layout.color_group_list_selector_item);
        if (clickSpanEnabled) {
            // The summary view may be missing from the layout, hence the null check.
            final TextView summary = (TextView) holder.findViewById(16908304);
            if (summary != null) {
                summary.setHighlightColor(getContext().getResources().getColor(17170445));
                summary.setMovementMethod(LinkMovementMethod.getInstance());
                // Shows the pressed state only for touches inside the current selection.
                summary.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean outSide = true;
                        int selectionStart = summary.getSelectionStart();
                        int selectionEnd = summary.getSelectionEnd();
                        int offset = summary.getOffsetForPosition(event.getX(), event.getY());
                        // Inside means strictly between the selection ends: with selection 5..12,
                        // offset 8 is inside but offset 5 or 12 is not; an empty selection counts
                        // as outside.
                        if (selectionStart != selectionEnd && offset > selectionStart && offset < selectionEnd) {
                            outSide = false;
                        }
                        switch (event.getActionMasked()) {
                            case 0:
                                // Every path returns false, so the movement method still receives
                                // the touch.
                                if (outSide) {
                                    return false;
                                } else {
                                    summary.setPressed(true);
                                    summary.invalidate();
                                    break;
                                }
                            case 1:
                            case 3:
                                summary.setPressed(false);
                                // The pressed look is cleared now, but the redraw waits 70 ms.
                                summary.postInvalidateDelayed(70);
                                break;
                        }
                        return false;
                    }
                });
            }
        }
    }

    @Override
    protected void onClick() {
        // Without a bound ColorSwitch the click proceeds with no sound flag.
        if (this.switchView != null) {
            this.switchView.setShouldPlaySound(true);
        }
        super.onClick();
    }

    public ColorSwitchPreferenceCompat(Context context, AttributeSet attrs) {
        this(context, attrs, R2.attr.switchPreferenceCompatStyle);
    }

    public ColorSwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public ColorSwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R2.styleable.ColorPreference, defStyle, defStyleRes);
        // The field's initial true is the default when the attribute is absent.
        this.showDivider = a.getBoolean(R2.styleable.ColorPreference_colorShowDivider, this.showDivider);
        this.dividerDrawable = a.getDrawable(R2.styleable.ColorPreference_colorDividerDrawable);
        // Click spans stay off unless colorEnalbeClickSpan is set.
        this.clickSpanEnabled = a.getBoolean(R2.styleable.ColorPreference_colorEnalbeClickSpan, false);
        // The TypedArray must be recycled once all values are read.
        a.recycle();
    }
}
