/*
 * Extends Preference with a styled row. The constructors call initAttributes, which reads these
 * values from XML attributes: the assignment text, a background with a fallback to
 * color_group_list_selector_item, divider, border, icon radius and click-span flags. It also
 * computes density-scaled radius bounds. Each a0 bind sets the background on holder.a and gives a
 * ColorRoundImageView icon its border and clamped corner radius. It can make summary links
 * touchable and shows or hides the assignment TextView. setAssignment and setShowDivider call U()
 * only when the value really changes.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.m_2;

import com.calvofen.support.widget.ColorRoundImageView;

import res.R;

public class ColorPreference extends Preference {
    /**
     * The icon drawable's intrinsic height is divided by this to get a corner radius; a 90 px
     * drawable gives 90 / 6 = 15.
     */
    public static final int ICON_HEIGHT_DIVISOR = 6;
    public static final int DEFAULT_ICON_RADIUS = 14;
    public static final int NO_PADDING = 0;
    public static final int FALLBACK_ICON_RADIUS = 14;
    public static final int MAX_ICON_SIZE = 36;
    /**
     * Scales the clamp bounds by screen density: at density 3 they stay 14 and 36, at density 2
     * they become (int) 9.33 = 9 and 24.
     */
    public static final int DENSITY_DIVISOR = 3;

    /**
     * assignment 指定内容显示的文本
     */
    private CharSequence assignment;

    /**
     * Applied to the row on every bind; initAttributes replaces a missing attribute with a
     * fallback drawable, so after construction it is not left null.
     */
    private Drawable background;

    private Context context;
    private boolean showDivider = true;
    private float density;
    private boolean hasBorder;
    /**
     * 图标圆角半径
     */
    private int iconRadius;
    /**
     * Lower and upper pixel bounds for iconRadius, computed once in initAttributes from density
     * and never recomputed on later binds.
     */
    private int minIconRadius;
    private int maxIconRadius;

    /**
     * When true, a0 gives the summary TextView LinkMovementMethod and a press-tracking touch
     * listener.
     */
    private boolean clickSpanEnabled;

    /**
     * Chains to the two-argument constructor with null attributes, which reaches initAttributes
     * with style 0, so fields come from the theme or the coded defaults.
     */
    public ColorPreference(Context context) {
        this(context, null);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        // All reads below must happen before recycle() at the end; the TypedArray must not be used
        // after it is recycled.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ColorPreference, defStyleAttr, defStyleRes);

        assignment = typedArray.getText(R.styleable.ColorPreference_colorAssignment);

        // 设置默认背景
        background = typedArray.getDrawable(R.styleable.ColorPreference_colorNormalStyleBackground);
        // Without this fallback, holder.a.setBackground would receive null and clear the row
        // background.
        if (background == null) {
            background = context.getResources()
                    .getDrawable(R.drawable.color_group_list_selector_item);
        }

        // The current field value (true) is the default, so the divider shows unless the attribute
        // sets it false.
        showDivider = typedArray.getBoolean(
                R.styleable.ColorPreference_colorShowDivider, showDivider);
        hasBorder = typedArray.getBoolean(
                R.styleable.ColorPreference_hasBorder, false);
        // The default 14 is passed to getDimensionPixelSize as a raw pixel count and is not scaled
        // by density.
        iconRadius = typedArray.getDimensionPixelSize(
                R.styleable.ColorPreference_preference_icon_radius,
                DEFAULT_ICON_RADIUS);
        clickSpanEnabled = typedArray.getBoolean(
                R.styleable.ColorPreference_colorEnalbeClickSpan, false);

        typedArray.recycle();

        density = context.getResources().getDisplayMetrics().density;
        // Float math then truncation: at density 2.0, 14 * 2 / 3 = 9.33 becomes 9 and 36 * 2 / 3 =
        // 24 stays 24.
        minIconRadius = (int) (DEFAULT_ICON_RADIUS * density / DENSITY_DIVISOR);
        maxIconRadius = (int) (MAX_ICON_SIZE * density / DENSITY_DIVISOR);
    }

    @Override
    public void a0(m_2 holder) {
        // The base binding runs first, so the background, icon radius and text settings below
        // override whatever it set.
        super.a0(holder);
        // 设置背景
        holder.a.setBackground(background);

        // 图标为ColorRoundImageView时，根据图标高度计算圆角半径并限制在范围内
        final View iconImageView = holder.P(android.R.id.icon);
        // The instanceof test is false for null, so only a ColorRoundImageView icon is touched;
        // any other icon view is left as the base binding set it.
        if (iconImageView != null && iconImageView instanceof ColorRoundImageView) {
            // Height is 0 before the view has been laid out. The radius is then not recomputed,
            // and the attribute value or the radius from an earlier bind is used.
            if (iconImageView.getHeight() != 0) {
                Drawable iconBackgroudDrawable = ((ColorRoundImageView) iconImageView)
                        .getDrawable();
                if (iconBackgroudDrawable != null) {
                    // The result overwrites the field, so it carries over to later binds. Example
                    // at density 2 (bounds 9..24): a 180 px drawable gives 30 and is clamped to
                    // 24, while a 36 px drawable gives 6 and is raised to 9.
                    iconRadius = iconBackgroudDrawable.getIntrinsicHeight()
                            / ICON_HEIGHT_DIVISOR;
                    if (iconRadius < minIconRadius) {
                        iconRadius = minIconRadius;
                    } else if (iconRadius > maxIconRadius) {
                        iconRadius = maxIconRadius;
                    }
                }
            }
            // Border and radius are applied even when the height check skipped the recalculation.
            ColorRoundImageView icon = ((ColorRoundImageView) iconImageView);
            icon.setHasBorder(hasBorder);
            icon.setBorderRectRadius(iconRadius);
        }

        if (clickSpanEnabled) {
            final TextView summaryView = (TextView) holder.P(android.R.id.summary);
            if (summaryView != null) {
                // A transparent highlight keeps the selected link span from being shaded while it
                // is pressed.
                summaryView.setHighlightColor(
                        j().getResources()
                                .getColor(android.R.color.transparent));
                summaryView.setMovementMethod(LinkMovementMethod.getInstance());
                // Marks the summary pressed only when a touch goes down strictly inside the
                // current selection. It clears the pressed state on up or cancel and redraws after
                // ColorSpannablePreference.INVALIDATE_DELAY_MS.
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
                        // Example: with selection 5..10, offset 7 is inside, so nope is false.
                        // Offset 5 or 10 is not strictly inside, so nope is true. An empty
                        // selection, such as 4..4, also makes nope true.
                        boolean nope = selectionStart == selectionEnd
                                || !(isMoreThanStart && isLessThanEnd);

                        // On a down outside the selection, the method returns early and the
                        // pressed state stays unchanged.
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
                        // Returning false every time passes each event on to the TextView's own
                        // touch handling, so LinkMovementMethod still processes link clicks.
                        return false;
                    }
                });
            }
        }

        // Runs on every bind, so a changed assignment is reflected the next time the row is bound.
        final TextView assignmentView = (TextView) holder.P(R.id.assignment);
        if (assignmentView != null) {
            final CharSequence value = getAssignment();
            // TextUtils.isEmpty is true for both null and "", so either value hides the view with
            // GONE rather than leaving blank space.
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

    public boolean getShowDivider() {
        return showDivider;
    }

    /**
     * TextUtils.equals compares by content and treats two nulls as equal, so setting the same text
     * again does not call U().
     */
    public void setAssignment(CharSequence assignment) {
        if (!TextUtils.equals(this.assignment, assignment)) {
            this.assignment = assignment;
            U();
        }
    }

    public void setShowDivider(boolean showDivider) {
        if (this.showDivider != showDivider) {
            this.showDivider = showDivider;
            U();
        }
    }

    /**
     * Passes style 0 to initAttributes, so only the XML attributes and the theme supply values.
     */
    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Maps orientation 3 to 16 and every other value to DEFAULT_ICON_RADIUS (14).
     */
    public int resolveIconRadius(int orientation) {
        switch (orientation) {
            case 3:
                return 16;
            default:
                return DEFAULT_ICON_RADIUS;
        }
    }

}
