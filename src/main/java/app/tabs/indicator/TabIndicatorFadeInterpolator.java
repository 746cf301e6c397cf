package app.tabs.indicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import app.math.MathUtils;
import androidx.annotation.NonNull;

/**
 * 自定义 TabLayout Indicator 切换动画：
 * 淡入淡出效果（渐隐旧的，渐入新的）
 */
@SuppressWarnings("unused")
public class TabIndicatorFadeInterpolator extends com.google.android.material.tabs.a_2 {

    /**
     * Below this fraction the indicator sits on the start tab; at or above it, the indicator sits
     * on the end tab.
     */
    public static final float MIDPOINT = 0.5f;

    public TabIndicatorFadeInterpolator() {
        super(0);
    }

    public TabIndicatorFadeInterpolator(int unused) {
        super(0);
    }

    @Override
    public void d(TabLayout tabLayout,
                               View startTitle,
                               View endTitle,
                               float fraction,
                               @NonNull Drawable indicator) {
        // Near the midpoint between tabs, we want to stick to the current title.
        // This way, the indicator won't move at all until we reach that point.
        View rectView = fraction < MIDPOINT ? startTitle : endTitle;
        RectF rect = a(tabLayout, rectView);

        float offset;
        if (fraction < MIDPOINT) {
            // From 0.0 to 0.5, fade from 1.0 to 0.0.
            offset = MathUtils.mapRange(1.0f, 0.0f, 0.0f, MIDPOINT, fraction);
        } else {
            // From 0.5 to 1.0, fade from 0.0 to 1.0.
            offset = MathUtils.mapRange(0.0f, 1.0f, MIDPOINT, 1.0f, fraction);
        }

        // Only left and right follow the tab, so the indicator jumps at the midpoint, where alpha
        // is 0, instead of sliding.
        indicator.setBounds((int) rect.left,
                indicator.getBounds().top,
                (int) rect.right,
                indicator.getBounds().bottom);
        // An offset of 1.0 gives 255; 0.5 gives 127, because the cast truncates 127.5.
        indicator.setAlpha((int) (offset * 255));
    }
}
