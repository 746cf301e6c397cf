/*
 * Slides a view, or a RecyclerView item's view, horizontally from 0 to a given distance,
 * optionally fading a second view out at the same time, through one AnimatorSet on a shared easing
 * curve. The object listens to its own set: start() launches it, and the end callback sets the
 * finished flag and undoes the recycling lock that start() takes for a view holder.
 */
package com.garberex.appcompat.slideview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.interpolators.InterpolatorCompat;

public class SlideOutAnimator implements Animator.AnimatorListener {
    
    /**
     * Control points of the cubic Bezier easing curve, whose ends are fixed at (0,0) and (1,1); y
     * of 0 at the first point and 1 at the second give flat tangents, so motion starts and ends
     * gently.
     */
    public static final float CURVE_X1 = 0.133f;

    public static final float CURVE_Y1 = 0.0f;

    public static final float CURVE_X2 = 0.3f;

    public static final float CURVE_Y2 = 1.0f;

    public final AnimatorSet animatorSet;

    public View view;

    public RecyclerView.ViewHolder viewHolder;

    /**
     * Set only in onAnimationEnd, which Android also calls after a cancel, so true means stopped,
     * not necessarily completed.
     */
    public boolean finished = false;

    public final float startOffset;

    public final float threshold;

    public final float translationDistance;

    public SlideOutAnimator(View view, View alphaView, float startOffset, float threshold, float translationDistance,
                            float duration) {
        this.view = view;
        this.startOffset = startOffset;
        this.threshold = threshold;
        this.translationDistance = translationDistance;
        this.maxOffset = duration;
        animatorSet = new AnimatorSet();
        // Explicit start value 0 means the slide always begins from the resting position, whatever
        // the view's current translationX.
        Animator oa1 = ObjectAnimator.ofFloat(view, "translationX", 0, translationDistance);
        if (alphaView != null) {
            // The fade from opaque to transparent runs alongside the slide for the whole duration.
            Animator oa2 = ObjectAnimator.ofFloat(alphaView, "alpha", 1, 0);
            animatorSet.play(oa1).with(oa2);
        } else {
            animatorSet.play(oa1);
        }
        animatorSet.setInterpolator(InterpolatorCompat.PathInterpolatorApi21
                .createCubicInterpolator(CURVE_X1, CURVE_Y1,
                        CURVE_X2, CURVE_Y2));
        animatorSet.addListener(this);
    }

    public SlideOutAnimator(RecyclerView.ViewHolder viewHolder,
                            float startOffset, float threshold,
                            float translationDistance, float duration) {
        this.viewHolder = viewHolder;
        this.startOffset = startOffset;
        this.threshold = threshold;
        this.translationDistance = translationDistance;
        this.maxOffset = duration;
        Animator oa1 = ObjectAnimator.ofFloat(viewHolder.itemView, "translationX", 0,
                translationDistance);
        animatorSet = new AnimatorSet();
        animatorSet.play(oa1);
        animatorSet.setInterpolator(InterpolatorCompat.PathInterpolatorApi21
                .createCubicInterpolator(CURVE_X1, CURVE_Y1,
                        CURVE_X2, CURVE_Y2));
        animatorSet.addListener(this);
    }

    public SlideOutAnimator(View view, float startOffset, float threshold,
                            float translationDistance, float duration) {
        this(view, null, startOffset, threshold, translationDistance, duration);
    }

    public final float maxOffset;

    public void cancel() {
        animatorSet.cancel();
    }

    /**
     * Applies to every child animator in the set, so call it before start().
     */
    public void setDuration(long duration) {
        animatorSet.setDuration(duration);
    }

    public void start() {
        if (viewHolder != null) {
            // Prevents RecyclerView from rebinding or reusing the item view while it is still
            // moving.
            viewHolder.setIsRecyclable(false);
        }
        animatorSet.start();
    }

    /**
     * Nothing needed here: a cancel is followed by onAnimationEnd, which does the cleanup.
     */
    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        finished = true;
        // Balances the call in start(); ViewHolder counts these calls, so unmatched ones would
        // leave it non-recyclable.
        if (viewHolder != null) {
            viewHolder.setIsRecyclable(true);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
