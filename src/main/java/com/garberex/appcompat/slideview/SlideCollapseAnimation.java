/*
 * Collapses a view vertically over 200 ms. Each frame shrinks its layout height from the height
 * measured at construction toward zero along a cubic curve. On the last frame the view is hidden
 * with GONE, and the subclass's onCollapsed runs when the animation ends. The object is its own
 * listener, so replacing the listener stops onCollapsed from being called.
 */
package com.garberex.appcompat.slideview;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import app.interpolators.InterpolatorCompat;

public abstract class SlideCollapseAnimation extends Animation implements Animation.AnimationListener {

    public static final int DURATION = 200;

    public static final float CURVE_X1 = 0.133f;

    public static final float CURVE_Y1 = 0.0f;

    public static final float CURVE_X2 = 0.3f;

    public static final float CURVE_Y2 = 1.0f;

    public View view;

    public int originalHeight;

    public SlideCollapseAnimation(View view) {
        this.view = view;
        // The view must already be measured here: if it is not, the height is 0 and the collapse
        // has nothing to shrink.
        this.originalHeight = view.getMeasuredHeight();
        setInterpolator(InterpolatorCompat.PathInterpolatorApi21
                .createCubicInterpolator(CURVE_X1, CURVE_Y1, CURVE_X2, CURVE_Y2));
        setDuration(DURATION);
        setAnimationListener(this);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        // On the final frame the view is hidden with GONE rather than being given height 0.
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // The cast truncates the removed part. With originalHeight 120 and time 0.25, the
            // height becomes 120 - 30 = 90.
            layoutParams.height = originalHeight - (int) (originalHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        onCollapsed();
    }

    public abstract void onCollapsed();

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
