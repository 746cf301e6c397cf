/*
 * Adds, detects and removes a responsive grid mask view as a child of an activity's content frame.
 * Adding and removing both call hasMask first, so adding twice leaves one mask and removing with
 * none present does nothing. Each call looks up the content view afresh.
 */
package ui.gridmask;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garberex.appcompat.view.COUIResponsiveGridMaskView;
import com.garberex.component.responsiveui.layoutgrid.MarginType;

public class GridMaskUtils {
    public static final String TAG = "COUIGridMaskUtils";

    public static void showDefaultMask(Activity activity) {
        addMask(activity, MarginType.MARGIN_LARGE);
    }

    public static void addMask(Activity activity, MarginType marginType) {
        if (hasMask(activity)) {
            return;
        }
        COUIResponsiveGridMaskView gridMaskView = new COUIResponsiveGridMaskView(activity);
        gridMaskView.setMarginType(marginType);
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        // Without a content view, the new mask is dropped without being attached.
        if (contentView != null) {
            contentView.addView(gridMaskView);
        }
    }

    public static boolean hasMask(Activity activity) {
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            // Scans only direct children, so a mask nested deeper is not found.
            for (int i = 0; i < contentView.getChildCount(); i++) {
                if (contentView.getChildAt(i) instanceof COUIResponsiveGridMaskView) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void removeMask(Activity activity) {
        if (!hasMask(activity)) {
            return;
        }
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            View needRemoveView = null;
            // Keeps the last matching child, so if several exist only that one is removed.
            for (int i = 0; i < contentView.getChildCount(); i++) {
                if (contentView.getChildAt(i) instanceof COUIResponsiveGridMaskView) {
                    needRemoveView = contentView.getChildAt(i);
                }
            }
            contentView.removeView(needRemoveView);
        } else {
            Log.w(TAG, "removeMask: content is null!");
        }
    }
}
