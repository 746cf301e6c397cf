/*
 * Turns a dialog Window into a popup placed next to an anchor view or a point. showPopupWindow
 * sets a wrap-content width, no dim, top-left gravity and the popup animation, then waits for the
 * decor view's first global layout. PopupPositionAction then records the anchor in
 * PopupAnchorHelper, wraps the parentPanel in a screen-sized mask with a shadow, and registers a
 * one-shot layout-change listener. On the panel's next layout, anchorDialogToView turns
 * PopupAnchorHelper's computed position into top and start margins on the panel, and the decor
 * view is made visible. PopupAnchorHelper's static state (anchor, windowOffset, displayBounds) is
 * shared by these steps, so the anchor must be recorded before positioning.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import b6.PopupAnchorHelper;
import b6.ShadowHelper;
import b6.ViewUtils;

import com.garberex.appcompat.dialog.widget.COUIAlertDialogMaxLinearLayout;

import androidx.annotation.NonNull;

import androidx.core.content.ContextCompat;

import tn.ResourceHolder;

/**
 * PopupWindow 风格对话框工具类
 *
 */
public class PopupWindowHelper {

    /**
     * 回调接口
     */
    public interface OnReadyCallback {
        /**
         * Invoked at most once by runAfterLayout, on the first global layout after registration.
         */
        void run();
    }

    /**
     * 设置阴影开关
     */
    public static void setShadowEnabled(Window window, boolean enable) {
        // true takes the shadow-and-mask branch of applyMaxWidthOrShadow, false sets the dialog
        // max width; both reset the panel background.
        applyMaxWidthOrShadow(window, enable);
    }

    /**
     * 定位弹窗
     */
    public static void anchorPopupAt(
            Window window, View anchorView, Point point, Point offset) {
        // Positions at once from the panel's current measured size, so the panel must already have
        // been measured.
        anchorDialogToView(window, anchorView, point, offset);
    }

    /**
     * 显示 PopupWindow
     */
    public static void showPopup(@NonNull Window window, @NonNull View anchorView) {
        // With no point, the anchor view itself is recorded as the anchor.
        showPopupWindow(window, anchorView, null, null);
    }

    /**
     * 指定位置显示弹窗
     */
    public static void showPopupAtPoint(
            @NonNull Window window, @NonNull View anchorView, Point point) {
        // The point is handed to PopupAnchorHelper.setAnchorPoint together with the view.
        showPopupWindow(window, anchorView, point, null);
    }

    /**
     * 在锚点附近以弹窗方式显示
     */
    public static void showPopupWindow(
            @NonNull Window window,
            @NonNull View anchorView,
            Point point,
            Point offset) {

        // 宽度自适应
        setWindowWidth(window, WindowManager.LayoutParams.WRAP_CONTENT);

        // 取消 Behind Dim
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // 左上角定位
        window.setGravity(Gravity.TOP | Gravity.LEFT);

        // 设置动画
        window.setWindowAnimations(ResourceHolder.StyleResources.Animation_COUI_PopupListWindow);

        // 布局完成后再定位
        runAfterLayout(window, new PopupPositionAction(window, point, anchorView, offset));
    }

    /**
     * Deferred step run by runAfterLayout; it keeps the showPopupWindow arguments so the later
     * layout listener can reach them.
     */
    static class PopupPositionAction implements OnReadyCallback {

        final Window window;
        /**
         * May be null; null selects setAnchorView and the 8dp minimum-top adjustment in
         * anchorDialogToView.
         */
        final Point point;
        final View anchorView;
        /**
         * Optional extra shift added after the computed position; null means no shift.
         */
        final Point offset;

        PopupPositionAction(
                Window window,
                Point point,
                View anchorView,
                Point offset) {
            this.window = window;
            this.point = point;
            this.anchorView = anchorView;
            this.offset = offset;
        }

        @Override
        public void run() {

            // Without the dialog's parentPanel nothing is anchored and no listener is added.
            View panel = window.findViewById(ResourceHolder.IdResources.parentPanel);
            if (panel == null) {
                return;
            }

            // 设置坐标锚点
            if (point == null) {
                // The anchor is recorded first because calculatePosition later receives only
                // sizes, not an anchor.
                PopupAnchorHelper.setAnchorView(anchorView);
            } else {
                PopupAnchorHelper.setAnchorPoint(anchorView, point.x, point.y);
            }

            // 设置最大宽度或阴影
            applyMaxWidthOrShadow(window, true);

            // 监听 layout 变化，动态更新位置
            panel.addOnLayoutChangeListener(
                    new LayoutChangeListener(this, panel));
        }

        /**
         * One-shot listener: positions on the panel's first layout change after registration, then
         * detaches, so later layouts do not recompute the margins.
         */
        static class LayoutChangeListener implements View.OnLayoutChangeListener {

            private final PopupPositionAction action;
            private final View panel;

            LayoutChangeListener(PopupPositionAction action, View panel) {
                this.action = action;
                this.panel = panel;
            }

            @Override
            public void onLayoutChange(
                    View v,
                    int left,
                    int top,
                    int right,
                    int bottom,
                    int oldLeft,
                    int oldTop,
                    int oldRight,
                    int oldBottom) {

                // Runs inside the layout callback, when the panel's measured width and height that
                // anchorDialogToView reads are current.
                anchorDialogToView(
                        action.window,
                        action.anchorView,
                        action.point,
                        action.offset);

                // Removing itself here keeps the margin update made by anchorDialogToView from
                // re-triggering positioning on the layout it causes.
                panel.removeOnLayoutChangeListener(this);

                // 强制可见
                action.window.getDecorView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Multiplies dp by the display density and rounds, e.g. 8dp at density 2.75 gives 22px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * An id of 0 returns def without a lookup; otherwise getDimensionPixelOffset truncates, e.g.
     * 10.7px becomes 10.
     */
    public static int getDimenOrDefault(@NonNull Window w, int id, int def) {
        Resources r = w.getDecorView().getResources();
        return r == null || id == 0 ? def : r.getDimensionPixelOffset(id);
    }

    /**
     * An id of 0 yields null, which setBackground treats as no background.
     */
    public static Drawable getDrawableOrNull(@NonNull Window w, int id) {
        Context c = w.getDecorView().getContext();
        return c == null || id == 0 ? null : c.getDrawable(id);
    }

    /**
     * Example: a view at screen (100, 300) measuring 200x50 gives the rect (100, 300, 300, 350).
     */
    public static Rect getScreenBounds(@NonNull View v) {

        int[] loc = new int[2];
        v.getLocationOnScreen(loc);

        int left = loc[0];
        int top = loc[1];

        // Uses measured size, so the rect is only meaningful after a measure pass.
        int right = left + v.getMeasuredWidth();
        int bottom = loc[1] + v.getMeasuredHeight();

        return new Rect(left, top, right, bottom);
    }

    /**
     * clamp(150, 0, 100) returns 100; if min exceeds max, min wins, e.g. clamp(5, 10, 0) returns
     * 10.
     */
    public static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(v, max));
    }

    /**
     * x and y are offsets from the edge chosen by the window gravity; showPopupWindow sets
     * TOP|LEFT, so they count from the top-left.
     */
    public static void setWindowPosition(@NonNull Window window, int x, int y) {
        WindowManager.LayoutParams p = window.getAttributes();
        p.x = x;
        p.y = y;
        window.setAttributes(p);
    }

    /**
     * A null callback registers nothing.
     */
    public static void runAfterLayout(@NonNull Window w, OnReadyCallback cb) {

        if (cb == null) {
            return;
        }

        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Detaching before running the callback limits it to one call even if the callback
                // itself triggers another layout.
                w.getDecorView()
                        .getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);

                cb.run();
            }
        };

        w.getDecorView()
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(listener);
    }

    /**
     * The attributes must be written back through setAttributes for the new width to take effect.
     */
    public static void setWindowWidth(@NonNull Window window, int width) {
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = width;
        window.setAttributes(p);
    }

    public static void applyMaxWidthOrShadow(@NonNull Window w, boolean isShow) {

        View panel = w.findViewById(ResourceHolder.IdResources.parentPanel);
        // Only the COUI max-width panel is handled; any other or absent panel leaves the window
        // untouched.
        if (!(panel instanceof COUIAlertDialogMaxLinearLayout)) {
            return;
        }

        if (isShow) {

            int shadow =
                    getDimenOrDefault(
                            w,
                            ResourceHolder.DimenResources.support_shadow_size_level_four,
                            0);
            LinearLayout newMask = new LinearLayout(w.getContext());

            // The mask spans the screen width, converted from dp by ViewUtils, and the display
            // rect height, leaving room for shadow drawn outside the panel.
            int screenWidthDp = w.getContext().getResources().getConfiguration().screenWidthDp;

            int width = ViewUtils.dpToPx(w.getContext(), screenWidthDp);
            int height = PopupAnchorHelper.getDisplayRect().height();

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
            newMask.setLayoutParams(lp);

            // Applies only when PopupAnchorHelper reports an offset window with a positive x
            // offset; a copy of the attributes gets gravity TOP|START and the x, y from
            // windowOffset.
            if (PopupAnchorHelper.shouldOffsetWindow(w.getContext()) && PopupAnchorHelper.windowOffset[0] > 0) {

                WindowManager.LayoutParams p = new WindowManager.LayoutParams();
                p.copyFrom(w.getAttributes());
                p.gravity = Gravity.TOP | Gravity.START;
                p.x = PopupAnchorHelper.windowOffset[0];
                p.y = PopupAnchorHelper.windowOffset[1];
                w.setAttributes(p);
            }

            // Clipping is disabled on both mask and panel so the shadow painted past the panel's
            // bounds stays visible.
            ViewUtils.setClipEnabled(newMask, false);

            // 关闭 outline clip
            newMask.setClipToOutline(false);
            newMask.setClipChildren(false);
            panel.setClipToOutline(false);

            ((COUIAlertDialogMaxLinearLayout) panel).setClipChildren(false);

            // Reparents the panel: the mask is appended to the old parent and the panel becomes
            // the mask's only child, so the panel's parent is then a LinearLayout, matching the
            // LinearLayout.LayoutParams cast in anchorDialogToView.
            ViewGroup parent = (ViewGroup) panel.getParent();
            parent.removeView(panel);
            parent.addView(newMask);
            newMask.addView(panel);

            ShadowHelper.applyShadow(
                    panel,
                    3,
                    shadow,
                    ContextCompat.getColor(
                            w.getContext(),
                            ResourceHolder.ColorResources.coui_dialog_follow_hand_spot_shadow_color));

        } else {

            // If the dimension id is 0, the max width becomes 0.
            int maxWidth =
                    getDimenOrDefault(
                            w,
                            ResourceHolder.DimenResources.coui_dialog_max_width,
                            0);

            ((COUIAlertDialogMaxLinearLayout) panel).setMaxWidth(maxWidth);
        }

        // Runs for both branches, so each call replaces any background set earlier.
        panel.setBackground(
                getDrawableOrNull(
                        w,
                        ResourceHolder.DrawableResources.coui_alert_dialog_builder_background));

        // Schedules a layout pass; in the popup flow that pass fires the LayoutChangeListener
        // registered right after this call returns.
        panel.requestLayout();
    }

    /**
     * Computes the popup position from PopupAnchorHelper and applies it as panel margins rather
     * than window coordinates, except in the point-only case.
     */
    public static void anchorDialogToView(
            @NonNull Window window,
            @NonNull View anchorView,
            Point point,
            Point offset) {

        // With a point and no anchor view, the window is moved straight to the point and the panel
        // margins are left unchanged.
        if (anchorView == null && point != null) {
            setWindowPosition(window, point.x, point.y);
            return;
        }

        // Gap between anchor and panel; it is added to the height given to calculatePosition and
        // again to the top margin.
        int anchorOffset =
                getDimenOrDefault(
                        window,
                        ResourceHolder.DimenResources
                                .coui_alert_dialog_layout_anchor_view_padding_top,
                        0);

        View panel = window.findViewById(ResourceHolder.IdResources.parentPanel);

        Point anchor;

        // Both branches compute the same position; only the point-less case pushes it down when it
        // lies above PopupAnchorHelper's minimum top.
        if (point == null) {

            Point location =
                    PopupAnchorHelper.calculatePosition(
                            anchorView.getContext(),
                            panel.getMeasuredWidth(),
                            panel.getMeasuredHeight() + anchorOffset,
                            false);

            // 太靠边 offset
            if (location.y < PopupAnchorHelper.getMinTop()) {

                // At density 2.75 this is 22px, so a y of 30 with a minimum top of 40 becomes 52.
                int touchOffset =
                        dpToPx(anchorView.getContext(), 8.0f);

                location.y += touchOffset;
            }

            anchor = location;

        } else {

            anchor =
                    PopupAnchorHelper.calculatePosition(
                            anchorView.getContext(),
                            panel.getMeasuredWidth(),
                            panel.getMeasuredHeight() + anchorOffset,
                            false);
        }

        // Makes y relative to the display rect's top, e.g. 500 with a top of 80 gives 420; an
        // offset of (0, 10) then makes 430.
        anchor.y -= PopupAnchorHelper.getDisplayRect().top;

        if (offset != null) {
            anchor.x += offset.x;
            anchor.y += offset.y;
        }

        if (panel instanceof LinearLayout) {

            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) panel.getLayoutParams();

            // With the earlier example and a gap of 12, the top margin is 430 + 12 = 442.
            lp.topMargin = anchor.y + anchorOffset;

            Rect rect = new Rect();

            // When windowOffset[0] is nonzero the rect stays all zero, so rect.left adds nothing
            // below.
            if (PopupAnchorHelper.windowOffset[0] == 0) {
                anchorView.getWindowVisibleDisplayFrame(rect);
            }

            // Layout direction 1 is ViewCompat.LAYOUT_DIRECTION_RTL.
            boolean rtl = ViewCompat.getLayoutDirection(anchorView) == 1;

            if (rtl) {
                // Mirrors the x position: width 1080, x 300, panel 400 and rect.left 0 give a
                // start margin of 380, so the panel spans 300 to 700 from the left, as in LTR.
                lp.setMarginStart(
                        PopupAnchorHelper.displayBounds.width()
                                - anchor.x
                                - panel.getMeasuredWidth()
                                + rect.left);
            } else {
                // Example: x 300 with a visible frame starting at 0 gives a start margin of 300.
                lp.setMarginStart(anchor.x - rect.left);
            }

            // Setting the params back requests the layout that applies the new margins.
            panel.setLayoutParams(lp);
        }
    }
}
