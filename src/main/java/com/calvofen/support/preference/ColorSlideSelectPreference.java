/*
 * Adds a status text to ColorPreference. The four-argument constructor reads color_select_status1
 * into status, and setStatus or setStatusText replace it, calling U() only on a change. a0 writes
 * status into the color_statusText_select TextView and hides it when empty. a0 also applies
 * selectMode to the clickability of the color_preference view.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.m_2;

import res.R;

/**
 * 滑动选择类型 Preference <br/>
 * 包括Title,status和ID为color_statusText_select的TextView
 */
public class ColorSlideSelectPreference extends ColorPreference {

    /**
     * Mapped in a0: NORMAL leaves clickability as the layout set it, DISABLED forces false,
     * CLICKABLE forces true.
     */
    public static final int SELECT_MODE_NORMAL = 0;
    public static final int SELECT_MODE_DISABLED = 1;
    public static final int SELECT_MODE_CLICKABLE = 2;

    private TextView statusTextView;

    /**
     * 控制条目的可点击状态
     */
    private int selectMode = SELECT_MODE_NORMAL;
    Context context;
    /**
     * May be null; getStatus turns null into "", while a0 reads the raw field and hides the view
     * for null or "".
     */
    CharSequence status;

    /**
     * Chains through the two- and three-argument constructors, supplying
     * colorSlideSelectPreferenceStyle and then defStyleRes 0.
     */
    public ColorSlideSelectPreference(Context context) {
        this(context, null);
    }

    @Override
    public void a0(m_2 holder) {
        super.a0(holder);

        // 获取ColorPreference的View
        final View colorPreference = holder.P(R.id.color_preference);
        // The holder result is used without a null check, so the bound layout needs a view with id
        // color_preference. Each bind replaces its tag with a new Object.
        colorPreference.setTag(new Object());

        // 修改可点击状态
        View preferenceView = colorPreference.findViewById(R.id.color_preference);
        // View.findViewById returns the view itself when its own id matches, so this finds
        // colorPreference or a descendant with the same id.
        if (preferenceView != null) {
            switch (selectMode) {
                case SELECT_MODE_CLICKABLE:
                    preferenceView.setClickable(true);
                    break;
                case SELECT_MODE_DISABLED:
                    preferenceView.setClickable(false);
                    break;
                case SELECT_MODE_NORMAL:
                default:
                    break;
            }
        }

        // 显示status1
        statusTextView = (TextView) colorPreference
                .findViewById(R.id.color_statusText_select);

        // Looked up under colorPreference, so the status TextView must sit inside that view to be
        // found.
        if (statusTextView != null) {
            CharSequence text = status;
            if (!TextUtils.isEmpty(text)) {
                statusTextView.setText(text);
                statusTextView.setVisibility(View.VISIBLE);
            } else {
                statusTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取状态文本
     */
    public CharSequence getStatus() {
        // Callers never get null; an unset status reads as "".
        if (null != status) {
            return status;
        } else {
            return "";
        }
    }

    /**
     * 设置状态文本
     */
    public void setStatus(CharSequence statusText) {
        // Compares with statusText.equals(status), so a String only matches a String with the same
        // characters. Setting null when status is already null, or "On" when status is the String
        // "On", does not call U().
        if (statusText == null && status != null
                || statusText != null && !statusText.equals(status)) {
            status = statusText;
            U();
        }
    }

    /**
     * Same change test and effect as setStatus.
     */
    public void setStatusText(CharSequence statusText) {
        if (statusText == null && status != null
                || statusText != null && !statusText.equals(status)) {
            status = statusText;
            U();
        }
    }

    public ColorSlideSelectPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.colorSlideSelectPreferenceStyle);
    }

    public ColorSlideSelectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorSlideSelectPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        // super runs ColorPreference's initAttributes first; only then are this class's own
        // attributes read.
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ColorSlideSelectPreference, defStyleAttr, defStyleRes);

        status = typedArray.getText(R.styleable.ColorSlideSelectPreference_color_select_status1);

        typedArray.recycle();
    }

    public void onStatusViewClick(View v) {

    }
}
