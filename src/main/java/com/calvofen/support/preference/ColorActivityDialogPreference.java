/*
 * Extends a list preference with a jump-mark drawable, three status texts, an assignment text and
 * a divider flag, all read once from two styled-attribute sets in the constructor. Each setter
 * stores its new value and calls notifyChanged only when the value differs, which asks the
 * preference framework to rebind the row. onBindViewHolder then copies the stored values into the
 * row's views, found by id. It shows a view when its value is present and hides it with GONE when
 * the value is null or empty, so a layout may leave out any of those views.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import colorsupport.R;

import com.calvofen.support.util.ColorViewUtil;

public class ColorActivityDialogPreference extends ListPreference {
    Drawable jumpMark;
    CharSequence status1;
    CharSequence status2;
    CharSequence status3;
    /**
     * Kept so setJumpMarkResource can turn a resource id into a drawable later.
     */
    Context context;
    private CharSequence assignment;
    /**
     * Defaults to true, and the constructor passes this as the fallback, so it stays true when
     * colorShowDivider is not set.
     */
    private boolean showDivider = true;

    public ColorActivityDialogPreference(Context context2) {
        this(context2, null);
    }

    public ColorActivityDialogPreference(Context context2, AttributeSet attributeSet) {
        // Supplies the theme attribute colorActivityDialogPreferenceStyle as the default style, so
        // the jump and divider attributes can come from the theme when the XML omits them.
        this(context2, attributeSet, R.attr.colorActivityDialogPreferenceStyle);
    }

    public ColorActivityDialogPreference(Context context2, AttributeSet attributeSet, int i) {
        this(context2, attributeSet, i, 0);
    }

    public ColorActivityDialogPreference(Context context2, AttributeSet attributeSet, int i, int i2) {
        // The superclass receives only the context and attribute set; the style argument i is used
        // solely for the two attribute reads below.
        super(context2, attributeSet);
        this.context = context2;

        TypedArray obtainStyledAttributes = context2.obtainStyledAttributes(attributeSet, R.styleable.ColorJumpPreference, i, 0);
        this.jumpMark = obtainStyledAttributes.getDrawable(R.styleable.ColorJumpPreference_color_jump_mark);
        this.status1 = obtainStyledAttributes.getText(R.styleable.ColorJumpPreference_color_jump_status1);
        this.status2 = obtainStyledAttributes.getText(R.styleable.ColorJumpPreference_color_jump_status2);
        this.status3 = obtainStyledAttributes.getText(R.styleable.ColorJumpPreference_color_jump_status3);
        // Recycled before the second TypedArray is obtained; the values already read stay in the
        // fields.
        obtainStyledAttributes.recycle();

        TypedArray obtainStyledAttributes2 = context2.obtainStyledAttributes(attributeSet, R.styleable.ColorPreference, i, 0);
        this.showDivider = obtainStyledAttributes2.getBoolean(R.styleable.ColorPreference_colorShowDivider, this.showDivider);
        this.assignment = obtainStyledAttributes2.getText(R.styleable.ColorPreference_colorAssignment);
        obtainStyledAttributes2.recycle();
    }

    public CharSequence getAssignment() {
        return this.assignment;
    }

    public Drawable getJumpMark() {
        return this.jumpMark;
    }

    public CharSequence getStatus1() {
        return this.status1;
    }

    public CharSequence getStatus2() {
        return this.status2;
    }

    public CharSequence getStatus3() {
        return this.status3;
    }

    public boolean isShowDivider() {
        return this.showDivider;
    }

    public void setAssignment(CharSequence charSequence) {
        // TextUtils.equals compares contents and treats two nulls as equal, so repeating the same
        // text, or null over null, triggers no rebind.
        if (!TextUtils.equals(this.assignment, charSequence)) {
            this.assignment = charSequence;
            notifyChanged();
        }
    }

    public void setJumpMarkResource(int i) {
        // Goes through setJumpMark so the same change check and notification apply.
        setJumpMark(this.context.getResources().getDrawable(i));
    }

    public void setJumpMark(Drawable drawable) {
        // Compared by reference: passing the stored drawable again does nothing, while a fresh
        // drawable loaded from the same resource counts as a change and rebinds.
        if (this.jumpMark != drawable) {
            this.jumpMark = drawable;
            notifyChanged();
        }
    }

    public void setShowDivider(boolean z) {
        if (this.showDivider != z) {
            this.showDivider = z;
            notifyChanged();
        }
    }

    public void setStatus1(CharSequence charSequence) {
        // Null clears a non-null value; otherwise equals decides. For example, with status1 "On",
        // passing "On" does nothing and passing "Off" stores it and rebinds. Passing null twice
        // notifies only the first time.
        if (charSequence == null && this.status1 != null) {
            this.status1 = charSequence;
            notifyChanged();
        } else if (charSequence != null && !charSequence.equals(this.status1)) {
            this.status1 = charSequence;
            notifyChanged();
        }
    }

    public void setStatus2(CharSequence charSequence) {
        if (charSequence == null && this.status2 != null) {
            this.status2 = charSequence;
            notifyChanged();
        } else if (charSequence != null && !charSequence.equals(this.status2)) {
            this.status2 = charSequence;
            notifyChanged();
        }
    }

    public void setStatus3(CharSequence charSequence) {
        if (charSequence == null && this.status3 != null) {
            this.status3 = charSequence;
            notifyChanged();
        } else if (charSequence != null && !charSequence.equals(this.status3)) {
            this.status3 = charSequence;
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The jump view is optional in the layout. When present it shows jumpMark as its
        // background, or is removed from layout with GONE when no mark is set.
        View jumpView = holder.findViewById(R.id.color_preference_widget_jump);
        if (jumpView != null) {
            ColorViewUtil.applyViewFlag(jumpView, false);
            if (this.jumpMark != null) {
                jumpView.setBackground(this.jumpMark);
                jumpView.setVisibility(View.VISIBLE);
            } else {
                jumpView.setVisibility(View.GONE);
            }
        }
        // Each status view follows one rule: TextUtils.isEmpty hides the view for both null and
        // zero-length text, so setting "" hides a status the same as null.
        TextView textView = (TextView) holder.findViewById(R.id.color_statusText1);
        if (textView != null) {
            CharSequence charSequence = this.status1;
            if (!TextUtils.isEmpty(charSequence)) {
                textView.setText(charSequence);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
        TextView textView2 = (TextView) holder.findViewById(R.id.color_statusText2);
        if (textView2 != null) {
            CharSequence charSequence2 = this.status2;
            if (!TextUtils.isEmpty(charSequence2)) {
                textView2.setText(charSequence2);
                textView2.setVisibility(View.VISIBLE);
            } else {
                textView2.setVisibility(View.GONE);
            }
        }
        TextView textView3 = (TextView) holder.findViewById(R.id.color_statusText3);
        if (textView3 != null) {
            CharSequence charSequence3 = this.status3;
            if (!TextUtils.isEmpty(charSequence3)) {
                textView3.setText(charSequence3);
                textView3.setVisibility(View.VISIBLE);
            } else {
                textView3.setVisibility(View.GONE);
            }
        }
        // Applied on every bind, replacing whatever background the superclass binding left on the
        // row.
        holder.itemView.setBackgroundResource(R.drawable.color_group_list_selector_item);
        TextView textView4 = (TextView) holder.findViewById(R.id.assignment);
        if (textView4 != null) {
            // Read through getAssignment rather than the field, so a subclass overriding the
            // getter controls what is shown.
            CharSequence assignment2 = getAssignment();
            if (!TextUtils.isEmpty(assignment2)) {
                textView4.setText(assignment2);
                textView4.setVisibility(View.VISIBLE);
                return;
            }
            textView4.setVisibility(View.GONE);
        }
    }
}
