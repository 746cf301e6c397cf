/*
 * Preference whose summary can hold tappable links and which can show an extra assignment text.
 * Each constructor reads the assignment from the ColorPreference styleable through initAttributes.
 * a0 always sets up the summary for link handling, unlike the classes here that gate this on a
 * flag, and then shows the assignment view with its text or hides it. INVALIDATE_DELAY_MS is also
 * used by the other preferences in this package for their summary redraw.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.m_2;

import res.R;

/**
 * 展示文本类的Preference, 能够正常响应summary中的clickableSpan
 */
public class ColorSpannablePreference extends Preference {

    /**
     * Delay in milliseconds before the summary is redrawn after a touch is released or cancelled.
     */
    public static final int INVALIDATE_DELAY_MS = 70;
    private CharSequence assignment;

    public ColorSpannablePreference(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ColorPreference, defStyleAttr, defStyleRes);

        assignment = typedArray.getText(R.styleable.ColorPreference_colorAssignment);
        typedArray.recycle();
    }

    @Override
    public void a0(m_2 holder) {
        super.a0(holder);
        final TextView summaryView = (TextView) holder.P(android.R.id.summary);
        if (summaryView != null) {
            summaryView.setHighlightColor(
                    j().getResources().getColor(android.R.color.transparent));
            // LinkMovementMethod is what dispatches taps to ClickableSpan objects in the summary
            // text.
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
                    // True when the selection is empty or the touch offset is not strictly between
                    // its ends: for a selection from 5 to 12, offset 8 counts as inside, while 5
                    // and 12 do not.
                    boolean nope = selectionStart == selectionEnd
                            || !(isMoreThanStart && isLessThanEnd);

                    // Only a press inside the selection marks the summary pressed, and a press
                    // outside it returns at once.
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (nope) {
                            return false;
                        }
                        summaryView.setPressed(true);
                        summaryView.invalidate();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        summaryView.setPressed(false);
                        summaryView.postInvalidateDelayed(INVALIDATE_DELAY_MS);
                    }
                    // Every path returns false, so the TextView still handles each event itself.
                    return false;
                }
            });
        }

        final TextView assignmentView = (TextView) holder.P(R.id.assignment);
        if (assignmentView != null) {
            final CharSequence value = getAssignment();
            // Null and empty assignments both hide the view.
            if (!TextUtils.isEmpty(value)) {
                assignmentView.setText(value);
                assignmentView.setVisibility(View.VISIBLE);
            } else {
                assignmentView.setVisibility(View.GONE);
            }
        }
    }

    public CharSequence getAssignment() {
        return assignment;
    }

    public void setAssignment(CharSequence assignment) {
        // TextUtils.equals treats two nulls as equal, so setting null over null does not call U().
        if (!TextUtils.equals(this.assignment, assignment)) {
            this.assignment = assignment;
            U();
        }
    }

    public ColorSpannablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public ColorSpannablePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }
}
