/*
 * A checkbox preference that shows its checked state on one of two checkable mark views, head or
 * tail, picked by the mark style, and styles its icon and summary on bind. The constructor reads
 * the mark style and display options from two styleables and derives icon radius bounds from
 * screen density. onBindViewHolder then applies those fields on every bind. With click spans
 * enabled, the summary gets link movement plus a touch listener that presses the view only when a
 * touch lands inside the current selection.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.calvofen.support.widget.ColorRoundImageView;

import colorsupport.R;

public class ColorMarkPreference extends CheckBoxPreference {

	public static final int STYLE_TAIL = 0;
	public static final int STYLE_HEAD = 1;

	/**
	 * setMarkStyle changes this without notifyChanged, so a new style shows only on the next bind.
	 */
	int markStyle = STYLE_TAIL;

	private boolean showDivider = true;
	private Drawable divider;
	private boolean hasBorder;
	private int iconRadius;
	private boolean enableClickSpan;
	private float density;
	private int minIconRadius;
	private int maxIconRadius;

	public ColorMarkPreference(Context context) {
		this(context, null);
	}

	public ColorMarkPreference(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.colorMarkPreferenceStyle);
	}

	public ColorMarkPreference(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public ColorMarkPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ColorMarkPreference, defStyle, defStyleRes);
		markStyle = a.getInt(R.styleable.ColorMarkPreference_colorMarkStyle,
				STYLE_TAIL);
		a.recycle();
		
		a = context.obtainStyledAttributes(attrs,
                R.styleable.ColorPreference, defStyle, defStyleRes);
		showDivider = a.getBoolean(R.styleable.ColorPreference_colorShowDivider, showDivider);
		divider = a.getDrawable(R.styleable.ColorPreference_colorDividerDrawable);
		hasBorder = a.getBoolean(R.styleable.ColorPreference_hasBorder, false);
		// The fallback 14 is a raw pixel count, not scaled by density like the bounds below.
		iconRadius = a.getDimensionPixelSize(R.styleable.ColorPreference_preference_icon_radius, 14);
		enableClickSpan = a.getBoolean(R.styleable.ColorPreference_colorEnalbeClickSpan, false);
		a.recycle();
		n1(true);
		density = context.getResources().getDisplayMetrics().density;
	    // At density 3.0 the bounds are 14 and 36 px; at density 2.0 they are 9 (from 9.33) and
	    // 24.
	    minIconRadius = (int)(14.0F * density / 3.0F);
        maxIconRadius = (int)(density * 36.0F / 3.0F);
	}

	// Returns the icon corner radius for the given group style.
	public int getRadiusForStyle(int style) {
		// Styles 1, 2 and any unlisted value give 14; only style 3 gives 16.
		if ((style == 1) || (style == 2))
			return 14;
		else if (style == 3)
			return 16;

		return 14;
	}

    public void setMarkStyle(int style) {
		markStyle = style;
	}

	public void setShowDivider(boolean showDivider) {
		if (this.showDivider != showDivider) {
			this.showDivider = showDivider;
			notifyChanged();
		}
	}

	public int getMarkStyle() {
		return markStyle;
	}

	/**
	 * A null divider is ignored, and any non-null one triggers notifyChanged even if unchanged.
	 */
	public void setDivider(Drawable divider) {
        if (divider != null) {
            this.divider = divider;
            notifyChanged();
        }
    }
	
	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		View marksV = (View) holder.findViewById(R.id.color_tail_mark);
		// A style that is neither 0 nor 1 hides both this mark and the head mark below.
		if (marksV != null && marksV instanceof Checkable) {
			if (markStyle == STYLE_TAIL) {
				marksV.setVisibility(View.VISIBLE);
				((Checkable) marksV).setChecked(isChecked());
			} else {
				marksV.setVisibility(View.GONE);
			}
		}

		marksV = (View) holder.findViewById(R.id.color_head_mark);
		if (marksV != null && marksV instanceof Checkable) {
            if (markStyle == STYLE_HEAD) {
				marksV.setVisibility(View.VISIBLE);
				((Checkable) marksV).setChecked(isChecked());
			} else {
				marksV.setVisibility(View.GONE);
			}
		}

		// Set up the item background and the round icon.
		holder.itemView.setBackgroundResource(R.drawable.color_group_list_selector_item);
		View iconV = holder.findViewById(android.R.id.icon);
		boolean isRoundIcon = iconV instanceof ColorRoundImageView;
		if (iconV != null && isRoundIcon) {
			int height = iconV.getHeight();
			// A height of 0 means the view has no layout yet, so the radius from styling or an
			// earlier bind is kept.
			if (height != 0) {
				ColorRoundImageView roundIcon = (ColorRoundImageView)iconV;
				Drawable icon = roundIcon.getDrawable();
				if(icon != null){
					// Integer division, then clamping: a 96 px icon gives 16, and at density 3.0 a
					// 60 px icon gives 10, raised to 14. The result stays in the field for later
					// binds.
					iconRadius = (int) (icon.getIntrinsicHeight()/6);
					if(iconRadius < minIconRadius)
						iconRadius = minIconRadius;
					else if(iconRadius > maxIconRadius)
						iconRadius = maxIconRadius;
				}
			}
			((ColorRoundImageView)iconV).setHasBorder(hasBorder);
			((ColorRoundImageView)iconV).setBorderRectRadius(iconRadius);
		}

		if(enableClickSpan){
			final TextView summaryView = (TextView)holder.findViewById(android.R.id.summary);
			if(summaryView != null){
				// A transparent highlight hides the selection tint that tapping a link span would
				// leave.
				summaryView.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
				summaryView.setMovementMethod(LinkMovementMethod.getInstance());
				summaryView.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent ev) {
								int action = ev.getActionMasked();
								int selectionStart = summaryView.getSelectionStart();
								int selectionEnd = summaryView.getSelectionEnd();
								float x = ev.getX();
								float y = ev.getY();
								int inSpanArea = summaryView.getOffsetForPosition(x, y);
								// With a selection from 5 to 12, offset 8 is inside; offsets 5, 12
								// or an empty selection count as outside.
								boolean outSpanArea = selectionStart == selectionEnd || inSpanArea <= selectionStart || inSpanArea >= selectionEnd;
								switch(action){
									case MotionEvent.ACTION_DOWN:
										if(!outSpanArea){
											summaryView.setPressed(true);
											summaryView.invalidate();
										}
										break;
									case MotionEvent.ACTION_UP:
									case MotionEvent.ACTION_CANCEL:
										summaryView.setPressed(false);
										// Clears the pressed look, then redraws after 70 ms.
										summaryView.postInvalidateDelayed(70);
										break;
									default:
										break;
								}
								// Returning false lets the TextView still handle the event, so the
								// link movement method can act on the click.
								return false;
							}
						});
			}
		}
	}
}
