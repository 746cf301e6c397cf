/*
 * Turns a posted notification into a bitmap with its text masked. inflateAndMeasure picks the
 * notification's RemoteViews, inflates them into a FrameLayout, and measures and lays it out at a
 * fixed 360dp width and at most 500dp height. renderToBitmap must be given that measured view,
 * because it reads the measured size and does not measure again. It replaces every TextView's text
 * and hint with asterisks, fills a background color and draws the view into an RGB_565 bitmap.
 * Errors are logged and come back as null.
 */
package com.heytap.mcs.addition.assistant.snapshot;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.log.McsLog;
import com.heytap.mcs.R;

import java.util.Arrays;

public class SnapshotViewRenderer {

    public static final String TAG = "SnapshotViewRenderer";

    /** Target render size in dp */
    public static final int TARGET_WIDTH_DP = 360;
    public static final int TARGET_HEIGHT_DP = 500;

    /**
     * For example, length 5 gives "*****"; zero or a negative length gives an empty string, so
     * masking never fails on empty text.
     */
    public static String maskString(int length) {
        if (length <= 0) {
            return "";
        }
        char[] chars = new char[length];
        Arrays.fill(chars, '*');
        return new String(chars);
    }

    /**
     * Rounds to the nearest pixel; e.g. 360dp at density 2.75 gives 990px and 500dp gives 1375px.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Get RemoteViews from notification for rendering.
     * Priority: bigContentView > contentView > headsUpContentView
     */
    public static RemoteViews getRemoteViews(StatusBarNotification sbn) {
        // sbn and its notification must be non-null here, since only inflateAndMeasure checks
        // them. The expanded layout is tried first, then the normal one, then the heads-up one.
        Notification notification = sbn.getNotification();
        if (notification.bigContentView != null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Using bigContentView for: " + sbn.getPackageName());
            }
            return notification.bigContentView;
        }
        if (notification.contentView != null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Using contentView for: " + sbn.getPackageName());
            }
            return notification.contentView;
        }
        if (notification.headsUpContentView != null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Using headsUpContentView for: " + sbn.getPackageName());
            }
            return notification.headsUpContentView;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.warnTagged(TAG, "No RemoteViews found for: " + sbn.getPackageName());
        }
        return null;
    }

    public static View inflateAndMeasure(Context context, StatusBarNotification sbn) {
        // This guard runs before getRemoteViews, which dereferences the notification without
        // checking it.
        if (sbn == null || sbn.getNotification() == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "inflateAndMeasure: notification is null");
            }
            return null;
        }
        RemoteViews remoteViews = getRemoteViews(sbn);
        if (remoteViews == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "inflateAndMeasure: remoteViews is null");
            }
            return null;
        }
        try {
            // The wrapper gives apply a parent for layout params, and it is the view that gets
            // measured and returned.
            FrameLayout parent = new FrameLayout(context);
            View view = remoteViews.apply(context, parent);
            if (view == null) {
                if (McsLog.isLogEnabled()) {
                    McsLog.errorTagged(TAG, "inflateAndMeasure: applied view is null");
                }
                return null;
            }
            parent.addView(view);

            int targetWidth = dpToPx(context, TARGET_WIDTH_DP);
            int targetHeight = dpToPx(context, TARGET_HEIGHT_DP);
            // EXACTLY fixes the width, while AT_MOST lets the height shrink to the content up to
            // 500dp, so taller content is cut at that cap.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(targetHeight, View.MeasureSpec.AT_MOST);

            parent.measure(widthMeasureSpec, heightMeasureSpec);

            int measuredWidth = parent.getMeasuredWidth();
            int measuredHeight = parent.getMeasuredHeight();

            // A zero-sized result skips layout but is still returned; renderToBitmap then fails in
            // createBitmap and returns null.
            if (measuredWidth > 0 && measuredHeight > 0) {
                parent.layout(0, 0, measuredWidth, measuredHeight);
            }

            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "inflateAndMeasure success: " + sbn.getPackageName() + ", size: " + measuredWidth + "x" + measuredHeight);
            }
            // The container is returned rather than the inflated child, so callers get the view
            // that holds the measured size.
            return parent;
        } catch (Throwable t) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "inflateAndMeasure throwable: " + t.getMessage());
            }
        }
        return null;
    }

    /**
     * Mask TextView text and hint with "*" of the same length.
     */
    public static void maskTextView(TextView textView) {
        if (textView == null) {
            return;
        }

        CharSequence text = textView.getText();
        // Only non-empty text is replaced, and its length is kept, so the masked text takes about
        // the same space.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(maskString(text.length()));
        }

        CharSequence hint = textView.getHint();
        if (!TextUtils.isEmpty(hint)) {
            textView.setHint(maskString(hint.length()));
        }
    }

    /**
     * Depth-first walk; subclasses of TextView such as Button are masked too, because the
     * instanceof check matches them.
     */
    public static void maskTextViewsRecursively(View view) {
        if (view == null) {
            return;
        }

        if (view instanceof TextView) {
            maskTextView((TextView) view);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                maskTextViewsRecursively(group.getChildAt(i));
            }
        }
    }

    public static Bitmap renderToBitmap(Context context, View view) {
        if (view == null || context == null) {
            return null;
        }
        try {
            // The size is read before masking; the view is not measured again after its text
            // changes, so the bitmap keeps the original size.
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();

            // This changes the view in place, so the same view cannot be shown afterwards with its
            // real text.
            maskTextViewsRecursively(view);

            // RGB_565 uses 2 bytes per pixel and has no alpha, e.g. 990x1375 takes about 2.7 MB.
            // The background fill comes first so transparent areas get a defined color.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(context.getResources().getColor(R.color.background_notification_snapshot_color));
            view.draw(canvas);

            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "renderToBitmap success, size: " + width + "x" + height);
            }
            return bitmap;
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ErrorLogger.logException(e, new StringBuilder("renderToBitmap exception: "), TAG);
            }
        }
        return null;
    }
}
