/*
 * PreferenceCategory that hides or shows a top divider depending on whether it is marked as the
 * first category. The flag comes from the isFirstCategory attribute or from setFirstCategory, and
 * the top padding is read once from a dimension resource in the constructor. After the superclass
 * binding, a0 passes flag-dependent values to applyTopDivider.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.preference.PreferenceCategory;
import androidx.preference.m_2;

import res.R;

/**
 * 可以设置顶部分割线的PreferenceCategory
 */
public class ColorPreferenceCategory extends PreferenceCategory {
    private boolean isFirstCategory;
    private int topPadding;

    public ColorPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ColorPreferenceCategory, 0, 0);
        isFirstCategory = typedArray.getBoolean(
                R.styleable.ColorPreferenceCategory_isFirstCategory, false);
        topPadding = context.getResources().getDimensionPixelSize(
                R.dimen.support_preference_category_padding_top);
        typedArray.recycle();
    }

    /**
     * The root padding is changed only when the divider view is found, and setPadding replaces all
     * four sides, so any left, right or bottom padding on the root becomes 0.
     */
    private void applyTopDivider(m_2 holder, int topDividerId,
            int dividerViewVisibility, int targetRootId, int rootPaddingTop) {
        View topDivider = holder.P(topDividerId);
        if (topDivider != null) {
            topDivider.setVisibility(dividerViewVisibility);
            LinearLayout rootView = (LinearLayout) holder.P(targetRootId);
            if (rootView != null) {
                rootView.setPadding(0, rootPaddingTop, 0, 0);
            }
        }
    }

    public void setFirstCategory(boolean isFirstCategory) {
        this.isFirstCategory = isFirstCategory;
        // U() runs on every call, even when the flag is unchanged.
        U();
    }

    @Override
    public void a0(m_2 holder) {
        super.a0(holder);
        if (isFirstCategory) {
            applyTopDivider(holder, R.id.oppo_category_top_divider,
                    View.GONE, R.id.oppo_category_root, topPadding);
        } else {
            applyTopDivider(holder, R.id.oppo_category_top_divider,
                    View.VISIBLE, R.id.oppo_category_root, 0);
        }
    }
}
