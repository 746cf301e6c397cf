/*
 * Animates a TabLayout indicator between two tabs by easing its left and right edges with
 * different sine curves, so the edge nearest the destination leads and the indicator stretches
 * mid-move. The override takes the RectF returned for each title view, picks the curves by
 * direction, passes each edge's start, end and eased fraction to MathUtils.lerp, and keeps the top
 * and bottom bounds.
 */
package app.tabs.indicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import app.math.MathUtils;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

/**
 * 自定义 TabLayout Indicator 切换动画
 */
@SuppressWarnings("unused")
public class TabIndicatorSineInterpolator extends com.google.android.material.tabs.a_2 {

    public TabIndicatorSineInterpolator() {
        super(0);
    }

    public TabIndicatorSineInterpolator(int unused) {
        super(0);
    }

    /**
     * Both curves map 0 to 0 and 1 to 1; at 0.5 easeIn gives 1 - cos(π/4) ≈ 0.293 and easeOut
     * gives sin(π/4) ≈ 0.707.
     */
    public static float easeIn(@FloatRange(from = 0.0, to = 1.0) float input) {
        return (float) (1 - Math.cos((input * Math.PI) / 2));
    }

    public static float easeOut(@FloatRange(from = 0.0, to = 1.0) float input) {
        return (float) Math.sin((input * Math.PI) / 2);
    }

    @Override
    public void d(TabLayout tabLayout,
                  View startTitle,
                  View endTitle,
                  float fraction,
                  @NonNull Drawable indicator) {
        RectF startIndicator = com.google.android.material.tabs.a_2.a(tabLayout, startTitle);
        RectF endIndicator = a(tabLayout, endTitle);

        float startFraction;
        float endFraction;
        // The leading edge takes easeOut, e.g. moving right at fraction 0.5 the right edge is
        // about 71% of the way and the left edge about 29%.
        if (startIndicator.left < endIndicator.left) {
            // Moving right
            startFraction = easeIn(fraction);
            endFraction = easeOut(fraction);
        } else {
            // Moving left
            startFraction = easeOut(fraction);
            endFraction = easeIn(fraction);
        }

        // Now interpolate the start and end positions
        indicator.setBounds(
                MathUtils.lerp((int) startIndicator.left, (int) endIndicator.left, startFraction),
                indicator.getBounds().top,
                MathUtils.lerp((int) startIndicator.right, (int) endIndicator.right, endFraction),
                indicator.getBounds().bottom);
    }
}
