/*
 * Ties a divider line inside an app bar to the scroll position of the content below it: as that
 * content moves up under the app bar, the divider fades in and grows wider. The first qualifying
 * onStartNestedScroll captures the app bar height, the divider view and the Y thresholds once.
 * Each qualifying call then installs a scroll listener on the target: a view scroll-change
 * listener on API 23 and up, otherwise this class as the AbsListView scroll listener. Each scroll
 * event calls updateDivider, which reads the content's on-screen Y and recomputes the divider's
 * alpha and width. When the immersive resource flag is set, nothing is installed.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import color.support.design.widget.ColorAppBarLayout;

import res.R2;

public class SecondToolbarBehavior extends CoordinatorLayout.Behavior<ColorAppBarLayout>
        implements AbsListView.OnScrollListener {
    private View dividerLine;
    private ViewGroup.LayoutParams dividerLayoutParams;
    private int appBarWidth;
    private Resources resources;
    /**
     * Divider width captured at setup; the current width is this value plus a fraction of
     * horizontalMargin.
     */
    public int baseWidth;
    private int horizontalMargin;
    private float alphaProgress;
    private int alphaStartY;
    private int alphaRange;
    private float widthProgress;
    private int widthChangeRange;
    private int widthStartY;
    private int widthEndY;
    /**
     * Zero until setup; a positive value marks the one-time capture as done.
     */
    private int appBarHeight;
    /**
     * Reused buffer for getLocationOnScreen, where index 1 holds the Y coordinate.
     */
    private int[] screenLocation;
    private int offset;
    private int scrollOffset;
    private int currentY;
    private View scrollTarget;
    private View scrollChild;
    private boolean immersive;

    /**
     * Leaves resources unset and the dimension fields at zero, because only the attribute
     * constructor calls readDimensions.
     */
    public SecondToolbarBehavior() {
        this.screenLocation = new int[2];
    }

    public SecondToolbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.screenLocation = new int[2];
        readDimensions(context);
    }

    private void readDimensions(Context context) {
        this.resources = context.getResources();
        // The margin is doubled, so full width progress adds two margins to the base width.
        this.horizontalMargin = this.resources.getDimensionPixelOffset(R2.dimen.preference_divider_margin_horizontal) * 2;
        this.alphaRange = this.resources.getDimensionPixelOffset(R2.dimen.preference_line_alpha_range_change_offset);
        this.widthChangeRange = this.resources.getDimensionPixelOffset(R2.dimen.preference_divider_width_change_offset);
        this.immersive = this.resources.getBoolean(R2.bool.is_dialog_preference_immersive);
    }

    // Fades and widens the divider line according to how far the content has scrolled under the app bar.
    private void updateDivider() {
        // Uses the first child whose visibility code is 0. It falls back to the target itself when
        // the target is not a ViewGroup, has no children, or has no such child.
        int count = 0;
        this.scrollChild = null;
        if (!(this.scrollTarget == null || !(this.scrollTarget instanceof ViewGroup) || ((ViewGroup) this.scrollTarget).getChildCount() <= 0)) {
            while (count < ((ViewGroup) this.scrollTarget).getChildCount()) {
                if (((ViewGroup) this.scrollTarget).getChildAt(count).getVisibility() == 0) {
                    this.scrollChild = ((ViewGroup) this.scrollTarget).getChildAt(count);
                    break;
                }
                count++;
            }
        }
        if (this.scrollChild == null) {
            this.scrollChild = this.scrollTarget;
        }
        this.scrollChild.getLocationOnScreen(this.screenLocation);
        this.currentY = this.screenLocation[1];
        // Example with appBarHeight 200 and alphaRange 50, so alphaStartY is 150. At currentY 180
        // the offset is 20 and alpha 0.4; at 100 the offset saturates at 50 and alpha is 1.0; at
        // 250 the offset is 0 and the divider is transparent.
        if (this.currentY < this.alphaStartY) {
            this.offset = this.alphaRange;
        } else {
            this.offset = this.currentY > this.appBarHeight ? 0 : this.appBarHeight - this.currentY;
        }
        this.scrollOffset = this.offset;
        if (!(this.alphaProgress > 1.0f)) {
            // The offset never exceeds alphaRange, so the progress stays between 0 and 1.
            this.alphaProgress = ((float) Math.abs(this.scrollOffset)) / ((float) this.alphaRange);
            this.dividerLine.setAlpha(this.alphaProgress);
        }
        // Same scheme for width. With appBarHeight 200 and a start-count offset of 20, widthEndY
        // is 180; with widthChangeRange 40, widthStartY is 140. At currentY 160 the progress is
        // 0.5, so a base width of 300 with horizontalMargin 32 becomes 316.
        if (this.currentY < this.widthStartY) {
            this.offset = this.widthChangeRange;
        } else {
            this.offset = this.currentY > this.widthEndY ? 0 : this.widthEndY - this.currentY;
        }
        this.scrollOffset = this.offset;
        this.widthProgress = ((float) Math.abs(this.scrollOffset)) / ((float) this.widthChangeRange);
        this.dividerLayoutParams.width = (int) (((float) this.baseWidth) + (((float) this.horizontalMargin) * this.widthProgress));
        this.dividerLine.setLayoutParams(this.dividerLayoutParams);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateDivider();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull ColorAppBarLayout child, @NonNull View directTargetChild, @NonNull final View target, int axes, int type) {
        boolean canScroll;
        // Qualifies only when axes has bit 2 set and the coordinator's height minus the direct
        // child's height is at most the app bar's height.
        if ((axes & 2) != 0 && coordinatorLayout.getHeight() - directTargetChild.getHeight() <= child.getHeight()) {
            canScroll = true;
        } else {
            canScroll = false;
        }
        if (this.immersive) {
            return false;
        }
        if (canScroll) {
            // Runs only once, while appBarHeight is still zero, so later gestures keep the first
            // target, divider and thresholds.
            if (this.appBarHeight <= 0) {
                this.appBarHeight = child.getMeasuredHeight();
                this.scrollTarget = target;
                this.dividerLine = child.findViewById(R2.id.divider_line);
                this.baseWidth = this.dividerLine.getWidth();
                this.dividerLayoutParams = this.dividerLine.getLayoutParams();
                this.appBarWidth = child.getMeasuredWidth();
                this.alphaStartY = this.appBarHeight - this.alphaRange;
                this.widthEndY = this.appBarHeight - this.resources.getDimensionPixelOffset(R2.dimen.preference_divider_width_start_count_offset);
                this.widthStartY = this.widthEndY - this.widthChangeRange;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                target.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        SecondToolbarBehavior.this.updateDivider();
                    }
                });
            } else if (target instanceof AbsListView) {
                ((AbsListView) target).setOnScrollListener(this);
            }
        }
        // Returning false means the coordinator delivers no further nested-scroll calls for this
        // gesture, so divider updates come only from the listener installed above.
        return false;
    }
}
