/*
 * Draws an indeterminate loading spinner: a full background ring plus a rounded arc that travels
 * around it, growing and shrinking as it goes. The size, the colors and a type that picks the
 * stroke width come from styled attributes in the constructor, and the paints are built from them.
 * An endless ValueAnimator does nothing but trigger invalidate, and each onDraw advances the arc
 * angle itself. The animator is created and started when the view is attached or shown, cancelled
 * when it is hidden and released on detach, with two flags keeping these steps from repeating. A
 * one-item accessibility delegate exposes the whole view with a spoken description.
 */
package com.calvofen.support.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.view.ViewCompat;

import com.calvofen.support.internal.widget.ColorAccessibilityHelper;
import com.calvofen.support.util.ColorThemeUtil;
import com.calvofen.support.util.ColorViewUtil;

import java.lang.ref.WeakReference;

import support.R;

public class ColorLoadingView extends View {

    /**
     * The canvas is rotated by this before the arc is drawn, so an angle of 0 points straight up
     * instead of to the right.
     */
    public static final int START_ANGLE = -90;
    /**
     * Base arc length. onDraw scales it to between one and two times this value, and centers the
     * arc's start by subtracting half of it, which is 30.
     */
    public static final int ARC_SWEEP_ANGLE = 60;
    public static final int TYPE_SMALL = 0;
    public static final int TYPE_MEDIUM = 1;
    public static final int TYPE_LARGE = 2;
    public static final int DEFAULT_TYPE = TYPE_MEDIUM;

    private static final String TAG = ColorLoadingView.class.getSimpleName();
    private static final boolean DEBUG_ENABLED = false;
    private static final int FULL_ANGLE = 360;
    /**
     * Degrees the arc advances on each onDraw call, so one full turn takes 60 redraws.
     */
    private static final int ANGLE_STEP = 6;
    /**
     * Milliseconds per animator cycle. The cycle repeats forever and only paces the redraws.
     */
    private static final int ANIMATION_DURATION = 480;
    private static final float MEDIUM_STROKE_RATIO = 0.1f;
    private static final float MEDIUM_ARC_RATIO = 0.4f;
    private static final float LARGE_STROKE_RATIO = 0.215f;
    private static final float LARGE_ARC_RATIO = 1.0f;

    private float[] pointBuffer = new float[6];
    private Paint arcPaint;
    private Paint bgCirclePaint;

    private RectF arcRect;
    private float halfWidth;

    private float halfHeight;
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private int type = DEFAULT_TYPE;
    private int strokeWidth = 0;
    private int strokeRadius = 0;
    private float arcSweep = ARC_SWEEP_ANGLE;
    private String contentDescription = null;
    private float strokeRatio = MEDIUM_STROKE_RATIO;
    private float arcRatio = MEDIUM_ARC_RATIO;
    /**
     * Arc position in degrees, kept in the range 0..354 by the modulo in onDraw.
     */
    private float currentAngle;
    /**
     * animatorCreated and animationStarted guard creation and start, so the attach and visibility
     * callbacks don't repeat them. Both are reset on detach.
     */
    private boolean animatorCreated = false;
    private boolean animationStarted = false;
    private ValueAnimator animator;
    private ValueAnimator.AnimatorUpdateListener updateListener;

    private int halfStroke, centerX, centerY, color, bgColor, smallStrokeWidth,
            mediumStrokeWidth, largeStrokeWidth;
    private float arcRadius;
    private ColorAccessibilityHelper accessibilityHelper;
    private com.calvofen.support.internal.widget.ColorAccessibilityHelper.ColorAccessibilityHelperForView
            accessibilityDelegate = new com.calvofen.support.internal.widget
                    .ColorAccessibilityHelper.ColorAccessibilityHelperForView() {
        private int focusedItem = -1;
        @Override
        public int getVirtualViewAt(float x, float y) {
            // The view is a single virtual item filling the measured box. Points inside map to id
            // 0 and all others to -1.
            if (x >= 0 && x <= measuredWidth && y >= 0 && y <= measuredHeight) {
                return 0;
            } else {
                return -1;
            }
        }

        @Override
        public void getItemBounds(int virtualViewId, Rect rect) {
            // Only id 0 has bounds. For any other id, rect is left unchanged.
            if (virtualViewId == 0) {
                rect.set(0, 0, measuredWidth, measuredHeight);
            }
        }

        @Override
        public int getItemCounts() {
            return 1;
        }

        @Override
        public int getCurrentPosition() {
            return -1;
        }

        @Override
        public int getDisablePosition() {
            return -1;
        }

        @Override
        public CharSequence getItemDescription(int virtualViewId) {
            // The fallback name is used only while this field is null.
            if (contentDescription != null) {
                return contentDescription;
            }
            return getClass().getSimpleName();
        }

        @Override
        public CharSequence getClassName() {
            return null;
        }

        @Override
        public void performAction(int virtualViewId, int eventType, boolean arguments) {
        }
    };

    public ColorLoadingView(Context context) {
        this(context, null);
    }

    public ColorLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.colorLoadingViewStyle);
    }

    public ColorLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorLoadingView(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ColorViewUtil.setViewFlag(this, false);
        // Styled values are read below and the array is recycled right after the last read. Width
        // and height both default to the same dimension resource, and each color falls back to a
        // theme attribute, then to 0.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.colorLoadingView, defStyleAttr, defStyleRes);
        int defaultSize = getResources().getDimensionPixelSize(R.dimen.color_loading_view_default_length);
        measuredWidth = a.getDimensionPixelSize(R.styleable.colorLoadingView_colorLoadingViewWidth, defaultSize);
        measuredHeight = a.getDimensionPixelSize(R.styleable.colorLoadingView_colorLoadingViewHeight, defaultSize);
        type = a.getInteger(R.styleable.colorLoadingView_colorLoadingViewType, DEFAULT_TYPE);
        int defaultColor = ColorThemeUtil.getAttrColor(context, R.attr.colorLoadingViewColor, 0);
        int bgCircleDefaultColor = ColorThemeUtil.getAttrColor(context, R.attr.colorLoadingViewBgCircleColor, 0);
        color = a.getColor(R.styleable.colorLoadingView_colorLoadingViewColor, defaultColor);
        bgColor = a.getColor(R.styleable.colorLoadingView_colorLoadingViewBgCircleColor, bgCircleDefaultColor);
        a.recycle();
        smallStrokeWidth = context.getResources().getDimensionPixelSize(
                R.dimen.color_circle_loading_strokewidth);
        mediumStrokeWidth = context.getResources().getDimensionPixelSize(
                R.dimen.color_circle_loading_medium_strokewidth);
        largeStrokeWidth = context.getResources().getDimensionPixelSize(
                R.dimen.color_circle_loading_large_strokewidth);
        // Small width is the starting value, so TYPE_SMALL or any unknown type value keeps it.
        // Medium and large replace it.
        strokeWidth = smallStrokeWidth;
        if (TYPE_MEDIUM == type) {
            strokeWidth = mediumStrokeWidth;
            strokeRatio = MEDIUM_STROKE_RATIO;
            arcRatio = MEDIUM_ARC_RATIO;
        } else if (TYPE_LARGE == type) {
            strokeWidth = largeStrokeWidth;
            strokeRatio = LARGE_STROKE_RATIO;
            arcRatio = LARGE_ARC_RATIO;
        }
        strokeRadius = strokeWidth >> 1;
        halfWidth = measuredWidth >> 1;
        halfHeight = measuredHeight >> 1;
        accessibilityHelper = new ColorAccessibilityHelper(this);
        accessibilityHelper.setHelperForView(accessibilityDelegate);
        // Installs the helper that routes accessibility queries to accessibilityDelegate.
        ViewCompat.setAccessibilityDelegate(this, accessibilityHelper);
        ViewCompat.F1(this,
                View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        contentDescription = context.getString(R.string.color_loading_view_access_string);
        // Paints are built last because they read strokeWidth, color and bgColor, which are set
        // above.
        initPaint();
        initBgPaint();
    }

    private void cancelAnimator() {
        if (null != animator) {
            animator.cancel();
        }
    }

    private void createAnimator() {
        // Runs from 0 to 1 over 480 ms and restarts forever. The values are never read; each
        // update only invalidates the view through a weak reference.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new WeakInvalidateListener(this));
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
    }

    private void releaseAnimator() {
        if (null != animator) {
            // After this the field is null, so startAnimator and cancelAnimator do nothing until
            // createAnimator runs again.
            animator.cancel();
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, arcRadius, bgCirclePaint);
    }

    private void updateBounds() {
        // The ring is inset by half the stroke so the centered stroke stays inside the view.
        // Example: a 48x40 view with a 4 px stroke gives center (24,20), radius 20-2=18, and a
        // rect from (6,2) to (42,38).
        halfStroke = strokeWidth / 2;
        centerX = this.getWidth() / 2;
        centerY = this.getHeight() / 2;
        arcRadius = Math.min(centerX, centerY) - halfStroke;
        // A new rectangle is built on each call, and onDraw needs it to be non-null.
        arcRect = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
    }

    private void initBgPaint() {
        bgCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgCirclePaint.setColor(bgColor);
        bgCirclePaint.setStyle(Paint.Style.STROKE);
        bgCirclePaint.setStrokeWidth(strokeWidth);
    }

    private void initPaint() {
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(color);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void startAnimator() {
        if (null != animator) {
            // A running animator is cancelled first so that start begins a fresh cycle.
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Creation and start are guarded separately, so a view that already started from a
        // visibility change before attach isn't started twice.
        if (!animatorCreated) {
            createAnimator();
            animatorCreated = true;
        }

        if (!animationStarted) {
            startAnimator();
            animationStarted = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the animator and clearing both flags makes the next attach build and start a
        // new one.
        releaseAnimator();
        animatorCreated = false;
        animationStarted = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fills in the bounds if onSizeChanged has not run yet, so onDraw never sees a null
        // arcRect.
        if (arcRect == null) {
            updateBounds();
        }
    }

    /**
     * The parent's measure specs are ignored. The size is always the width and height read in the
     * constructor.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 设置View的宽度和高度
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The angle advances once per draw, not from the animator's fraction, so spin speed
        // follows the redraw rate. Example: 348 goes to 354, then wraps to 0.
        currentAngle = (currentAngle + ANGLE_STEP) % FULL_ANGLE;
        drawBackground(canvas);
        canvas.save();
        // The rotation happens after the background is drawn and is undone by restore, so it only
        // affects the arc.
        canvas.rotate(START_ANGLE, centerX, centerY);
        // Sweep is (2 - |180 - angle| / 180) * 60. At angle 0 it is 60 degrees, at 90 it is 90,
        // and at 180 it peaks at 120 before shrinking back. The arc starts at angle - 30.
        canvas.drawArc(arcRect, currentAngle - (ARC_SWEEP_ANGLE / 2),
                (2 - Math.abs(((180 - currentAngle) / 180))) * ARC_SWEEP_ANGLE, false, arcPaint);
        canvas.restore();
    }

    /**
     * Holds the view weakly so the endless animator does not keep the view alive. Once the view is
     * collected, updates do nothing.
     */
    private static class WeakInvalidateListener implements ValueAnimator.AnimatorUpdateListener {
        WeakReference<ColorLoadingView> viewRef;

        public WeakInvalidateListener(ColorLoadingView view) {
            viewRef = new WeakReference<ColorLoadingView>(view);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            animation.getAnimatedFraction();
            ColorLoadingView view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Returns early when the view whose visibility changed is not a ColorLoadingView, such as
        // a parent layout being hidden.
        if (!(changedView instanceof ColorLoadingView)) {
            return;
        }
        // Showing the view runs the same guarded create-and-start steps as attach.
        if (visibility == VISIBLE) {
            if (!animatorCreated) {
                createAnimator();
                animatorCreated = true;
            }

            if (!animationStarted) {
                startAnimator();
                animationStarted = true;
            }
        } else {
            // Hiding only cancels and keeps the animator. Clearing animationStarted lets the next
            // show restart it.
            cancelAnimator();
            animationStarted = false;
        }
    }

}
