package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.calvofen.support.util.ViewUtil;

import colorsupport.R;

/**
 * Preference row that shows an optional mark drawable and up to three status texts, and can force
 * the row's clickable state on each bind.
 */
public class ColorJumpPreference extends ColorPreference {

	/**
	 * DEFAULT leaves the row's clickable flag as the layout set it; DISABLED and ENABLED override
	 * it on every bind.
	 */
	public static final int CLICK_STYLE_DEFAULT = 0;
	public static final int CLICK_STYLE_DISABLED = 1;
	public static final int CLICK_STYLE_ENABLED = 2;

	private int clickStyle = CLICK_STYLE_DEFAULT;

	Drawable mark;
	CharSequence status1;
	CharSequence status2;
	CharSequence status3;

	Context context3;
	TextView jumpView;

	boolean selected;

	public ColorJumpPreference(Context context) {
		this(context, null);
	}

	public ColorJumpPreference(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.colorJumpPreferenceStyle);
	}

	public ColorJumpPreference(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public ColorJumpPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

		context3 = context;

		// Values come from the XML element, then from the defStyle theme attribute; a missing mark
		// or status stays null.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ColorJumpPreference, defStyle, defStyleRes);
		mark = a.getDrawable(R.styleable.ColorJumpPreference_color_jump_mark);

		status1 = a.getText(R.styleable.ColorJumpPreference_color_jump_status1);
		status2 = a.getText(R.styleable.ColorJumpPreference_color_jump_status2);
		status3 = a.getText(R.styleable.ColorJumpPreference_color_jump_status3);
		// Any value other than 1 or 2 behaves like CLICK_STYLE_DEFAULT in onBindViewHolder.
		clickStyle = a.getInt(R.styleable.ColorJumpPreference_colorClickStyle, CLICK_STYLE_DEFAULT);

		a.recycle();
	}

	/**
	 * Sets mark resource of this Preference.
	 * @param markResId
	 *            The mark resource ID.
	 * @see #setMark(Drawable)
	 */
	public void setMarkResource(int markResId) {
		setMark(context3.getResources().getDrawable(markResId));
	}

	/**
	 * Sets mark Drawable of this Preference.
	 * 
	 * @param mark
	 *            The mark Drawable to be set.
	 * @see #setMarkResource(int)
	 */
	public void setMark(Drawable mark) {
		// Compared by reference, so a new Drawable instance with the same image still triggers
		// notifyChanged.
		if (this.mark != mark) {
			this.mark = mark;
			notifyChanged();
		}
	}

	/**
	 * Returns the mark Drawable that will be included in the Preference layout.
	 * 
	 * @return The mark Drawable.
	 */
	public Drawable getMark() {
		return mark;
	}

	/**
	 * Sets the 1st status text.
	 * 
	 * @param status1
	 *            The status1 text to be set.
	 */
	public void setStatus1(CharSequence status1) {
		// Null-safe change check. Equals depends on the CharSequence type, so equal text held in a
		// String and in a Spanned counts as a change.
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

	 /**
	  * Does not call notifyChanged, so a new style only applies at the next bind.
	  */
	 public void setClickStyle(int clickStyle) {
         this.clickStyle = clickStyle;
     }

    public int getClickStyle() {
         return clickStyle;
     }

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		View jumpV = (View) holder
				.findViewById(R.id.color_preference_widget_jump);
		if (jumpV != null) {
			ViewUtil.setViewState(jumpV, false);
			// Without a mark the jump view is GONE and takes no space in the row.
			if (mark != null) {
				jumpV.setBackgroundDrawable(mark);
				jumpV.setVisibility(View.VISIBLE);
			} else {
				jumpV.setVisibility(View.GONE);
			}
		}

		final View jumpLayout = (View) holder.findViewById(R.id.color_preference);
        if(jumpLayout != null){
            // CLICK_STYLE_DEFAULT makes no call, so the view keeps its current clickable state.
            switch (clickStyle) {
            case CLICK_STYLE_DISABLED:
                jumpLayout.setClickable(false);
                break;
            case CLICK_STYLE_ENABLED:
                jumpLayout.setClickable(true);
                break;
                default:
                    break;
            }
        }

		// Set up the status 1 value.
		TextView status1V = (TextView) holder
				.findViewById(R.id.color_statusText1);
		if (status1V != null) {
			CharSequence status1Str = status1;
			// TextUtils.isEmpty is true for both null and "", so either one hides the view with
			// GONE.
			if (!TextUtils.isEmpty(status1Str)) {
				status1V.setText(status1Str);
				status1V.setVisibility(View.VISIBLE);
			} else {
				status1V.setVisibility(View.GONE);
			}
		}
		// Set up the status 2 value.
		TextView status2V = (TextView) holder
				.findViewById(R.id.color_statusText2);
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
		TextView status3V = (TextView) holder
				.findViewById(R.id.color_statusText3);
		if (status3V != null) {
			CharSequence status3Str = status3;
			if (!TextUtils.isEmpty(status3Str)) {
				status3V.setText(status3Str);
				status3V.setVisibility(View.VISIBLE);
			} else {
				status3V.setVisibility(View.GONE);
			}
		}
	}
}
