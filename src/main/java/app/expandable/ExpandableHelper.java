/*
 * Holds an expandable widget's expanded flag and id hint, saves and restores both through a
 * Bundle, and tells a CoordinatorLayout parent when the flag changes.
 */
package app.expandable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public final class ExpandableHelper {

    @NonNull
    public final View view;
    public boolean expanded = false;

    @IntRange
    public int expandedComponentIdHint = 0;


    public ExpandableHelper(ExpandableWidget expandable) {
        // The widget must itself be a View; otherwise this cast throws ClassCastException.
        this.view = (View) expandable;
    }

    /**
     * 父布局为 CoordinatorLayout 时通知其更新
     */
    public final void notifyParentLayout() {
        ViewParent parent = view.getParent();
        // Other parent types get no notice. A CoordinatorLayout passes the change on to the views
        // that depend on this one.
        if (parent instanceof CoordinatorLayout) {
            ((CoordinatorLayout) parent).dispatchDependentViewsChanged(view);
        }
    }

    @IntRange
    public int getExpandedComponentIdHint() {
        return expandedComponentIdHint;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void restoreState(@NonNull Bundle expandableState) {
        expanded = expandableState.getBoolean("expanded", false);
        expandedComponentIdHint = expandableState.getInt("expandedComponentIdHint", 0);

        // Missing keys restore as collapsed with hint 0. A collapsed restore skips the parent
        // notice.
        if (expanded) {
            notifyParentLayout();
        }
    }

    @NonNull
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", expanded);
        bundle.putInt("expandedComponentIdHint", expandedComponentIdHint);

        return bundle;
    }

    public boolean setExpanded(boolean expanded) {
        // Returns true only on a real change, so repeated calls with the same value neither notify
        // the parent nor report a change.
        if (this.expanded != expanded) {
            this.expanded = expanded;
            notifyParentLayout();

            return true;
        }
        return false;
    }

    public void setExpandedComponentIdHint(@IntRange int expandedComponentIdHint) {
        this.expandedComponentIdHint = expandedComponentIdHint;
    }

}
