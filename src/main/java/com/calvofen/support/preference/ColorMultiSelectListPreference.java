package com.calvofen.support.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceViewHolder;

import com.calvofen.support.util.ViewUtil;

import java.util.HashSet;
import java.util.Set;

import colorsupport.R;

/**
 * MultiSelectListPreference with the same mark, three status texts and assignment text as
 * ColorListPreference.
 */
public class ColorMultiSelectListPreference extends MultiSelectListPreference {
    Drawable markDrawable;
    CharSequence status1;
    CharSequence status2;
    CharSequence status3;

    Context context;
    TextView statusView;
    private CharSequence assignment;

    private Set<String> selectedValues = new HashSet<String>();

    private Dialog colorDialog;

    private color.support.v7.app.ColorDialog.Builder colorDialogStyle;

    private boolean changed;

    /**
     * Reads no attributes, so mark, status texts and assignment stay null until they are set.
     */
    public ColorMultiSelectListPreference(Context context) {
        super(context, null);
        this.context = context;
    }

    public ColorMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // No default style, so values come only from the XML element and the theme. A missing
        // attribute leaves its field null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorJumpPreference, 0, 0);
        markDrawable = a.getDrawable(R.styleable.ColorJumpPreference_color_jump_mark);

        status1 = a.getText(R.styleable.ColorJumpPreference_color_jump_status1);
        status2 = a.getText(R.styleable.ColorJumpPreference_color_jump_status2);
        status3 = a.getText(R.styleable.ColorJumpPreference_color_jump_status3);

        a.recycle();

        // Second read for the assignment. The first TypedArray is recycled before the variable is
        // reused.
        a = context.obtainStyledAttributes(attrs, R.styleable.ColorPreference, 0, 0);

        assignment = a.getText(R.styleable.ColorPreference_colorAssignment);

        a.recycle();
    }

    public void setAssignment(CharSequence assignment) {
        // TextUtils.equals is null-safe and compares characters, so only different text notifies.
        if (!TextUtils.equals(this.assignment, assignment)) {
            this.assignment = assignment;
            notifyChanged();
        }
    }

    public CharSequence getAssignment() {
        return assignment;
    }

    /**
     * Sets mark resource of this Preference.
     * @param markResId
     *            The mark resource ID.
     * @see #setMark(Drawable)
     */
    public void setMarkResource(int markResId) {
        // Resolves the resource through the context given at construction. Change detection
        // happens in setMark.
        setMark(context.getResources().getDrawable(markResId));
    }

    /**
     * Sets mark Drawable of this Preference.
     *
     * @param markDrawable
     *            The mark Drawable to be set.
     * @see #setMarkResource(int)
     */
    public void setMark(Drawable markDrawable) {
        // Reference comparison: only a different Drawable instance triggers notifyChanged.
        if (this.markDrawable != markDrawable) {
            this.markDrawable = markDrawable;
            notifyChanged();
        }
    }

    /**
     * Returns the mark Drawable that will be included in the Preference layout.
     *
     * @return The mark Drawable.
     */
    public Drawable getMark() {
        return markDrawable;
    }

    /**
     * Sets the 1st status text.
     *
     * @param status1
     *            The status1 text to be set.
     */
    public void setStatus1(CharSequence status1) {
        // Null-safe. Equals depends on the CharSequence type, so equal text in a String and in a
        // Spanned counts as a change.
        if (status1 == null && this.status1 != null || status1 != null
                && !status1.equals(this.status1)) {
            this.status1 = status1;
            notifyChanged();
        }
    }

    /**
     * returns the 1st status text.
     *
     * @return The 1st status text.
     */
    public CharSequence getStatus1() {
        return status1;
    }

    /**
     * Sets the 2nd status text.
     *
     * @param status2
     *            The status2 text to be set.
     */
    public void setStatus2(CharSequence status2) {
        // Same change rule as setStatus1: null-safe, and type-dependent equality.
        if (status2 == null && this.status2 != null || status2 != null
                && !status2.equals(this.status2)) {
            this.status2 = status2;
            notifyChanged();
        }
    }

    /**
     * returns the 2nd status text.
     *
     * @return The 2nd status text.
     */
    public CharSequence getStatus2() {
        return status2;
    }

    /**
     * Sets the 3rd status text.
     *
     * @param status3
     *            The status3 text to be set.
     */
    public void setStatus3(CharSequence status3) {
        // Same change rule as setStatus1: null-safe, and type-dependent equality.
        if (status3 == null && this.status3 != null || status3 != null
                && !status3.equals(this.status3)) {
            this.status3 = status3;
            notifyChanged();
        }
    }

    /**
     * returns the 3rd status text.
     *
     * @return The 3rd status text.
     */
    public CharSequence getStatus3() {
        return status3;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Set up the mark
        View jumpV = (View) holder.findViewById(R.id.color_preference_widget_jump);
        if (jumpV != null) {
            ViewUtil.setViewState(jumpV, false);
            // With no mark the view is GONE and takes no space in the row.
            if (markDrawable != null) {
                jumpV.setBackgroundDrawable(markDrawable);
                jumpV.setVisibility(View.VISIBLE);
            } else {
                jumpV.setVisibility(View.GONE);
            }
        }

        // Set up the status 1 value.
        TextView status1V = (TextView) holder.findViewById(R.id.color_statusText1);
        if (status1V != null) {
            CharSequence status1Str = status1;
            // TextUtils.isEmpty treats null and "" alike; both hide the status view.
            if (!TextUtils.isEmpty(status1Str)) {
                status1V.setText(status1Str);
                status1V.setVisibility(View.VISIBLE);
            } else {
                status1V.setVisibility(View.GONE);
            }
        }
        // Set up the status 2 value.
        TextView status2V = (TextView) holder.findViewById(R.id.color_statusText2);
        if (status2V != null) {
            CharSequence status2Str = status2;
            if (!TextUtils.isEmpty(status2Str)) {
                status2V.setText(status2Str);
                status2V.setVisibility(View.VISIBLE);
            } else {
                status2V.setVisibility(View.GONE);
            }
        }
        // Set up the status 3 value.
        TextView status3V = (TextView) holder.findViewById(R.id.color_statusText3);
        if (status3V != null) {
            CharSequence status3Str = status3;
            if (!TextUtils.isEmpty(status3Str)) {
                status3V.setText(status3Str);
                status3V.setVisibility(View.VISIBLE);
            } else {
                status3V.setVisibility(View.GONE);
            }
        }

        TextView assignmentView = (TextView) holder.findViewById(R.id.assignment);
        if (assignmentView != null) {
            CharSequence assignment = getAssignment();
            // The assignment view is shown only for non-empty text; otherwise it is GONE.
            if (!TextUtils.isEmpty(assignment)) {
                assignmentView.setText(assignment);
                assignmentView.setVisibility(View.VISIBLE);
            } else {
                assignmentView.setVisibility(View.GONE);
            }
        }
    }

}
