/*
 * A horizontal seek bar view that draws a rounded track, a secondary progress bar, a primary
 * progress bar and a two-ring thumb with a shadow, and turns touches into an integer progress
 * between 0 and max. onTouchEvent sends ACTION_DOWN to onTouchDown, which jumps to the touched
 * spot and plays a grow animation set. ACTION_MOVE then adds the finger's delta (drag mode) or
 * maps the absolute x (position mode), and ACTION_UP or CANCEL runs animateRelease. Every animator
 * writes the shared current* radius fields and invalidates, and onDraw reads only those fields,
 * while a spring fed from drag velocity stretches the thumb sideways. Both listener interfaces get
 * the same start, stop and progress callbacks, and an ExploreByTouchHelper subclass exposes the
 * bar as one virtual accessibility node.
 */
package com.calvofen.support.widget.seekbar;

import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.calvofen.support.util.ViewUtils;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

import java.util.List;

import res.R;

/**
 * Layout direction is honored throughout: in RTL both progress bars grow from the right end of the
 * track, and drag deltas are negated.
 */
public class ColorSeekBar
        extends View {

    private final String tag = getClass().getSimpleName();

    /**
     * 点击模式：位置模式
     */
    public static final int MOVE_TYPE_POSITION = 1;
    /**
     * 点击模式：滑动模式
     */
    public static final int MOVE_TYPE_DRAG = 0;

    /**
     * With drawArc, a start of -90 and a sweep of 180 paint the right half of a circle, and a
     * start of 90 paints the left half; onDraw uses them for the round bar caps.
     */
    private static final int HALF_TURN_DEGREES = 180;

    private static final int QUARTER_TURN_DEGREES = 90;

    private final static int SHADOW_ALPHA_UNUSED = 150;

    // 滑动过程中触发监听的移动方式
    private int moveType;

    /**
     * A pending announcement is removed in onDetachedFromWindow so it cannot post after the view
     * leaves the window.
     */
    private ProgressAnnouncer announceRunnable;

    private AccessibilityManager accessibilityManager;

    /**
     * Accessibility helper class for the seek bar.
     */
    private SeekBarAccessibilityHelper accessibilityHelper;

    /**
     * Pixel distance the finger must move from downX before an untracked ACTION_MOVE calls
     * beginPress; read from ViewConfiguration in initView.
     */
    private int touchSlop = 0;

    /**
     * 触摸踪迹
     */
    private VelocityTracker velocityTracker;

    /**
     * 按钮被拖动时，上次触及坐标点
     */
    private float lastTouchX;

    /**
     * ACTION_DOWN时，点下的初始坐标
     */
    private float downX;

    /**
     * <p>value in range 0~max</p>
     */
    private int progress = 0;

    /**
     * <p>二级进度</p>
     * <p>value in range 0~max</p>
     */
    private int secondaryProgress = 0;

    /**
     * <p>进度条最大值</p>
     * <p>value min >= 0, default = 100</p>
     */
    private int max = 100;

    /**
     * 进度滑动监听器
     */
    private OnSeekBarChangeListener onSeekBarChangeListener;
    
    /**
     * Gets the same start, stop and move callbacks as onSeekBarChangeListener, and is also told of
     * the progress jump made on ACTION_DOWN, which the other listener is not.
     */
    private OnSeekBarStateListener onSeekBarStateListener;

    /**
     * 是否正在跟踪触摸
     */
    private boolean touching = false;
    /**
     * 是否处于可滑动状态
     */
    private boolean active = false;

    /**
     * One paint is shared by every shape in onDraw, so each shape sets its color just before it is
     * drawn.
     */
    private Paint paint;

    /**
     * <p>进度区域坐标</p>
     */
    private RectF backgroundRect = new RectF();

    /**
     * <p>进度条坐标信息</p>
     */
    private RectF progressRect = new RectF();
    /**
     * <p>二级进度条坐标信息</p>
     */
    private RectF secondaryProgressRect = new RectF();
    
    /**
     * 两端圆形的坐标区域
     */
    private RectF arcRect = new RectF();
    /**
     * 动画片合集
     */
    private AnimatorSet animatorSet = new AnimatorSet();

    /**
     * rebound动画引擎
     */
    private final BaseSpringSystem springSystem = SpringSystem.create();
    /**
     * Latest spring reading copied in by the spring listener; onDraw multiplies it to stretch one
     * side of the thumb, and at 0 the thumb stays round.
     */
    private float springOffset;
    private final Spring spring = springSystem.createSpring();
    /**
     * 弹簧参数
     */
    private SpringConfig springConfig = SpringConfig.b(500, 30);
    /**
     * Created lazily on the first release and reused for every later release.
     */
    private ValueAnimator progressAnimator;
    /**
     * setupAnimators runs from the constructor and from every setEnabled call; this flag makes
     * only the first call build the animators and attach listeners.
     */
    private boolean animatorsSetUp = false;

    private int trackingState;

    /**
     * Color lists are read from attributes and may be null when an attribute is absent; onDraw
     * resolves them through SeekBarColorUtils, with a default color for the progress bars.
     */
    private ColorStateList thumbColor;
    private ColorStateList progressColor;
    private ColorStateList backgroundColor;
    private ColorStateList secondaryProgressColor;

    private int backgroundHighlightColor;
    private int thumbShadowColor;

    /**
     * Resting sizes from attributes: the thumb and bars return to these after release, and the
     * grow animation scales up from them.
     */
    private float thumbInRadius;
    private float thumbOutRadius;
    private float progressRadius;
    private float backgroundRadius;

    /**
     * Sizes the restore animator settles on while the finger stays down, after the brief overshoot
     * of the grow phase.
     */
    private float thumbInScaleRadius;
    private float thumbOutScaleRadius;
    private float progressScaleRadius;

    /**
     * Besides being the largest shadow size, this insets the track from both side paddings and
     * sets the minimum measured height, so the shadow never clips at the ends.
     */
    private int thumbShadowRadius;

    /**
     * Live sizes drawn by onDraw; animators write them, and resetRadii sets them to the resting
     * values with no shadow.
     */
    private float currentProgressRadius;
    private float currentThumbInRadius;
    private float currentOuterRadius;
    private float currentBackgroundRadius;
    private int currentThumbShadowRadius;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.colorSeekBarStyle);
    }

    /**
     * The attributes must be read before setupAnimators, because the animators take the radius
     * fields as fixed start and end values when they are built.
     */
    public ColorSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ViewUtils.setViewFlag(this,false);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorSeekBar, defStyle, 0);

        thumbColor = a.getColorStateList(R.styleable.ColorSeekBar_colorSeekBarThumbColor);
        // The dp defaults are truncated by the int cast; for example 3.67dp at density 3.0 is
        // 11.01 px and becomes 11.
        thumbInRadius = a.getDimensionPixelSize(R.styleable.ColorSeekBar_colorSeekBarThumbInRadius, (int) dpToPx(4));
        thumbInScaleRadius = a.getDimensionPixelSize(R.styleable.ColorSeekBar_colorSeekBarThumbInScaleRadius, (int) dpToPx(3.67f));
        thumbOutRadius = a.getDimensionPixelSize(R.styleable.ColorSeekBar_colorSeekBarThumbOutRadius, (int) dpToPx(6));
        thumbOutScaleRadius = a.getDimensionPixelSize(R.styleable.ColorSeekBar_colorSeekBarThumbOutScaleRadius, (int) dpToPx(7));
        progressScaleRadius = a.getDimensionPixelSize(R.styleable.ColorSeekBar_colorSeekBarProgressScaleRadius, (int) dpToPx(2));

        progressColor = a.getColorStateList(R.styleable.ColorSeekBar_colorSeekBarProgressColor);
        progressRadius = a.getDimensionPixelSize(R.styleable.ColorSeekBar_colorSeekBarProgressRadius, (int) dpToPx(1));

        backgroundColor = a.getColorStateList(R.styleable.ColorSeekBar_colorSeekBarBackgroundColor);
        backgroundRadius = a.getDimensionPixelSize(R.styleable.ColorSeekBar_colorSeekBarBackgroundRadius, (int) dpToPx(1));

        secondaryProgressColor = a.getColorStateList(R.styleable.ColorSeekBar_colorSeekBarSecondaryProgressColor);

        backgroundHighlightColor = a.getColor(R.styleable.ColorSeekBar_colorSeekBarBackgroundHighlightColor,
                getResources().getColor(R.color.color_seekbar_background_highlight_color));

        thumbShadowColor = a.getColor(R.styleable.ColorSeekBar_colorSeekBarThumbShadowColor,
                getResources().getColor(R.color.color_seekbar_thumb_shadow_color));
        // getDimensionPixelOffset truncates, where the radii above use getDimensionPixelSize,
        // which rounds.
        thumbShadowRadius = a.getDimensionPixelOffset(R.styleable.ColorSeekBar_colorSeekBarThumbShadowRadius, (int) dpToPx(14));

        // All attribute reads must finish before recycle, since the array cannot be used after it.
        a.recycle();

        initView();
        resetRadii();
        setupAnimators();
    }

    /**
     * Setting both touching and active is what lets ACTION_MOVE change progress; until then moves
     * only run the slop check.
     */
    void notifyStartTrackingTouch() {
        touching = true;
        active = true;
        if (onSeekBarChangeListener != null)
            onSeekBarChangeListener.onStartTrackingTouch(this);
        if (onSeekBarStateListener != null)
            onSeekBarStateListener.onStartTrackingTouch(this);
    }

    /**
     * Clearing both flags sends any later move in the same gesture back through the slop check.
     */
    void notifyStopTrackingTouch() {
        touching = false;
        active = false;
        if (onSeekBarChangeListener != null)
            onSeekBarChangeListener.onStopTrackingTouch(this);
        if (onSeekBarStateListener != null)
            onSeekBarStateListener.onStopTrackingTouch(this);
    }

    /**
     * 按下底分，建立初始状态
     */
    private void beginPress(MotionEvent event) {
        // Called on ACTION_DOWN and again when a move passes the touch slop without active
        // tracking, so the start callbacks can fire more than once in one gesture.
        setPressed(true);
        // 按下，开始触发滑动监听
        notifyStartTrackingTouch();
        // Keeps a scrolling parent from taking the gesture once tracking starts.
        requestParentNoIntercept();
    }

    /**
     * The velocity is in pixels per 100 ms, because onDragMove computes it with units of 100. At
     * 95 or more it picks 1, at -95 or less -1, and otherwise 0; for example 120 picks 1 and 40
     * picks 0.
     */
    private void updateSpringFromVelocity(float xVelocity) {
        if (xVelocity >= 95) {
            spring.x(1);
        } else if (xVelocity <= -95) {
            spring.x(-1);
        } else {
            spring.x(0);
        }
    }

    /**
     * Cancelling first makes a new press replay the grow animation from its start instead of
     * leaving one already running.
     */
    private void startTransition() {
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        animatorSet.start();
    }

    /**
     * Moves progress by the finger's travel since lastTouchX, relative to the track. lastTouchX is
     * updated only when progress changes, so small deltas add up: with a 300 px track and max 100,
     * a 1 px move rounds to 0 and is kept, and a further 1 px makes 2 px, which rounds to 1.
     */
    private void onDragMove(MotionEvent event) {
        float currentX = event.getX();
        float deltaX = currentX - lastTouchX;
        if (isLayoutRtl()) {
            deltaX = -deltaX;
        }

        // Same usable track length that onDraw uses, between the thumb shadow insets on both
        // sides.
        final int width = getWidth() - getEnd() - thumbShadowRadius * 2 - getStart();

        // For example, a 6 px move on a 300 px track with max 100 adds round(2.0) = 2.
        final int dragProgress = progress + Math.round((deltaX) / width * max);

        int oldProgress = progress;

        progress = clampProgress(dragProgress);

        invalidate();

        if (oldProgress != progress) {
            lastTouchX = currentX;
            // 进度值改变，触发监听
            if (onSeekBarChangeListener != null)
                onSeekBarChangeListener.onProgressChanged(this, progress, true);
            if (onSeekBarStateListener != null)
                onSeekBarStateListener.onProgressChanged(this, progress, true);
        }

        // The tracker already holds this event, added in onTouchEvent before the dispatch here.
        velocityTracker.computeCurrentVelocity(100);
        final float xVelocity = velocityTracker.getXVelocity();
        updateSpringFromVelocity(xVelocity);
    }

    /**
     * Maps the absolute finger x to progress. With width 400, paddings of 20 and
     * progressScaleRadius 6, progressWidth is 348; x = 194 gives scale 174/348 = 0.5, which is 50
     * of 100. A scale above 1 from x near the right padding is clamped later.
     */
    private void onPositionMove(MotionEvent event) {
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());

        final int width = getWidth();
        final int progressWidth = Math.round(width - getEnd() - progressScaleRadius * 2 - getStart());

        float scale;
        // This local float shadows the field, which is why the field is written through
        // this.progress below.
        float progress = 0;

        if (isLayoutRtl()) {
            if (x > width - getPaddingRight()) {
                scale = 0;
            } else if (x < getPaddingLeft()) {
                scale = 1.0f;
            } else {
                // Mirrored for RTL: the distance from the left padding is subtracted from
                // progressWidth, so the right end maps near 0.
                scale = (float) (progressWidth - x + getPaddingLeft()) / (float) progressWidth;
            }
        } else {
            if (x < getPaddingLeft()) {
                scale = 0;
            } else if (x > width - getPaddingRight()) {
                scale = 1.0f;
            } else {
                scale = (float) (x - getPaddingLeft()) / (float) progressWidth;
            }
        }

        progress += (scale * getMax());

        int oldProgress = this.progress;
        this.progress = clampProgress(Math.round(progress));

        invalidate();

        if (oldProgress != this.progress) {
            lastTouchX = x;
            // 进度值改变，触发监听
            if (onSeekBarChangeListener != null)
                onSeekBarChangeListener.onProgressChanged(this, this.progress, true);
            if (onSeekBarStateListener != null)
                onSeekBarStateListener.onProgressChanged(this, this.progress, true);
        }
    }

    /**
     * Both helpers return physical paddings in either direction; the RTL mirroring is done by the
     * callers through isLayoutRtl.
     */
    private int getEnd() {
        return getPaddingRight();
    }

    private int getStart() {
        return getPaddingLeft();
    }

    /**
     * 让父容器不截断触摸事件
     */
    private void requestParentNoIntercept() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * For example, 4dp at a density of 2.0 gives 8 px.
     */
    private float dpToPx(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    private void resetRadii() {
        currentProgressRadius = progressRadius;
        currentThumbInRadius = thumbInRadius;
        currentOuterRadius = thumbOutRadius;
        currentBackgroundRadius = backgroundRadius;
        currentThumbShadowRadius = 0;
    }

    /**
     * Clamps the progress value to be between 0 and max.
     *
     * @param progress the progress value to clamp
     * @return the progress value between 0 and max
     */
    private int clampProgress(int progress) {
        // For example, -5 becomes 0, and 130 becomes 100 when max is 100.
        return Math.max(0, Math.min(progress, this.max));
    }

    /**
     * Clears both flags first, so beginPress is what sets them. Progress jumps to the tapped
     * point: with width 400, paddings of 20 and progressScaleRadius 6, the span is 348; x = 113
     * gives round(100 * 87 / 348) = 25 in LTR and 100 - 25 = 75 in RTL.
     */
    private void onTouchDown(MotionEvent event) {
        this.touching = false;
        this.active = false;

        downX = event.getX();
        lastTouchX = event.getX();
        int oldProgress = progress;
        final float width = getWidth() - getEnd() - progressScaleRadius * 2 - getStart();
        // compute the progress given the event coordinates
        if (isLayoutRtl()) {
            progress = max - Math.round(max * (event.getX() - getStart() - progressScaleRadius) / width);
        } else {
            progress = Math.round(max * (event.getX() - getStart() - progressScaleRadius) / width);
        }
        progress = clampProgress(progress);
        // 按下，建立按下按钮初始效果
        beginPress(event);
        // The grow animation starts after the jump, so the thumb is enlarged at its new position.
        startTransition();
        if (oldProgress != this.progress) {
            // 进度值改变，触发监听
            if (onSeekBarStateListener != null) {
                onSeekBarStateListener.onProgressChanged(this, progress, true);
            }
        }
    }


    /**
     * All three animators start together under the set's path interpolator. From 0 to 115 ms the
     * bars and thumb grow from their base sizes (background x2, progress x2.667, inner x1.417,
     * outer x1.722). From 115 to 202 ms they settle on the scale radii, while the shadow grows
     * from 0 to thumbShadowRadius across the full 202 ms.
     */
    private void setupAnimators() {
        if (animatorsSetUp)
            return;
        animatorsSetUp = true;
        spring.setSpringConfig(springConfig);
        // Callback b copies a spring reading into springOffset and redraws when it changed, which
        // is how spring motion reaches onDraw; callbacks a, c and d do nothing.
        spring.a(new SpringListener() {

            @Override
            public void b(Spring spring) {
                if (springOffset != spring.h()) {
                    springOffset = (float) spring.f();
                    invalidate();
                }
            }

            @Override
            public void a(Spring spring) {

            }

            @Override
            public void c(Spring spring) {

            }

            @Override
            public void d(Spring spring) {

            }
        });
        // 创建动画
        final Interpolator clickShadowInterpolator = PathInterpolatorCompat.create(0.3f, 0f, 0.1f, 1f);
        // A set's interpolator is applied to each child animator, so all three share this curve.
        animatorSet.setInterpolator(clickShadowInterpolator);

        ValueAnimator longShadowAnimator = ValueAnimator.ofFloat(backgroundRadius, backgroundRadius * 2);
        longShadowAnimator.setDuration(115);

        longShadowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentBackgroundRadius = (float) animation.getAnimatedValue();
                float fraction = animation.getAnimatedFraction();
                // For example, with progressRadius 3 px this goes from 3 at fraction 0 to 8.0 at
                // fraction 1, and gives 5.5 halfway.
                currentProgressRadius = progressRadius + fraction * (progressRadius * 2.667f - progressRadius);
                currentThumbInRadius = thumbInRadius + fraction * (thumbInRadius * 1.417f - thumbInRadius);
                currentOuterRadius = thumbOutRadius + fraction * (thumbOutRadius * 1.722f - thumbOutRadius);

                invalidate();
            }
        });

        // The 115 ms delay starts this restore exactly as growth ends, so the two phases together
        // last 202 ms, the same as the shadow animator.
        ValueAnimator longShadowRestoreDpAnimator = ValueAnimator.ofFloat(backgroundRadius * 2, backgroundRadius);
        longShadowRestoreDpAnimator.setStartDelay(115);
        longShadowRestoreDpAnimator.setDuration(87);
        longShadowRestoreDpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentBackgroundRadius = (float) animation.getAnimatedValue();
                float fraction = animation.getAnimatedFraction();
                // 从放大后的半径回落到缩放半径
                float restoreFraction = 1.0f - fraction;
                // Runs from the enlarged size at fraction 0 to the scale radius at 1; with
                // progressRadius 3 and progressScaleRadius 6, halfway gives 6 + 0.5 * 2.0 = 7.0.
                currentProgressRadius = progressScaleRadius + restoreFraction * (progressRadius * 2.667f - progressScaleRadius);
                currentThumbInRadius = thumbInScaleRadius + restoreFraction * (thumbInRadius * 1.417f - thumbInScaleRadius);
                currentOuterRadius = thumbOutScaleRadius + restoreFraction * (thumbOutRadius * 1.722f - thumbOutScaleRadius);

                invalidate();
            }
        });

        // This listener does not invalidate; its values appear on the redraws requested by the two
        // radius animators, which cover the same 202 ms.
        ValueAnimator shadowAnimator = ValueAnimator.ofInt(0, thumbShadowRadius);
        shadowAnimator.setDuration(202);
        shadowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentThumbShadowRadius = (int) animation.getAnimatedValue();
            }
        });

        animatorSet.play(longShadowAnimator).with(longShadowRestoreDpAnimator).with(shadowAnimator);
    }

    /**
     * The helper is installed as the view's accessibility delegate here; anti-aliasing on the
     * shared paint keeps the round caps and thumb edges smooth.
     */
    private void initView() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();

        accessibilityHelper = new SeekBarAccessibilityHelper(this);
        ViewCompat.setAccessibilityDelegate(this, accessibilityHelper);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ViewCompat.F1(this, IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        accessibilityHelper.F();
        // 辅助功能管理器
        accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    /**
     * Cancelling the press set first stops it from writing the radius fields. Each property then
     * animates from whatever value it has now, so a release during the grow phase shrinks smoothly
     * from that point back to the resting sizes over 120 ms.
     */
    private void animateRelease() {
        if (progressAnimator == null) {
            progressAnimator = new ValueAnimator();
        }
        animatorSet.cancel();
        progressAnimator.cancel();

        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("radiusIn", currentThumbInRadius, thumbInRadius);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("radiusOut", currentOuterRadius, thumbOutRadius);
        PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat("progress", currentProgressRadius, progressRadius);
        PropertyValuesHolder p4 = PropertyValuesHolder.ofInt("thumbShadowRadius", currentThumbShadowRadius, 0);
        PropertyValuesHolder p5 = PropertyValuesHolder.ofFloat("backgroundRadius", currentBackgroundRadius, backgroundRadius);

        progressAnimator.setValues(p1, p2, p3, p4, p5);
        progressAnimator.setDuration(120);
        // Below this API level the animator keeps its default interpolator.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            progressAnimator.setInterpolator(PathInterpolatorCompat.create(0f, 0f, 0.2f, 1f));
        }

        // The animator is reused on every release, so old listeners are removed before a new one
        // is added; otherwise they would pile up.
        progressAnimator.removeAllUpdateListeners();
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // These property names must match the holder names set above.
                currentProgressRadius = (float) progressAnimator.getAnimatedValue("progress");
                currentThumbInRadius = (float) progressAnimator.getAnimatedValue("radiusIn");
                currentOuterRadius = (float) progressAnimator.getAnimatedValue("radiusOut");
                currentThumbShadowRadius = (int) progressAnimator.getAnimatedValue("thumbShadowRadius");
                currentBackgroundRadius = (float) progressAnimator.getAnimatedValue("backgroundRadius");
                invalidate();
            }
        });
        progressAnimator.start();
    }

    /**
     * <p>获取最大进度值</p>
     *
     * @return the max progress value
     */
    public int getMax() {
        return max;
    }

    /**
     * <p>获取当前进度值</p>
     *
     * @return the current progress value
     */
    public int getProgress() {
        return progress;
    }

    /**
     * <p>获取当前二级进度值</p>
     *
     * @return the current secondary progress value
     */
    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (announceRunnable != null) {
            removeCallbacks(announceRunnable);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Paint order sets the layering: track, secondary bar and its caps, progress bar and its start
     * cap, then shadow, outer thumb ring and inner thumb, each drawn over the one before. With
     * width 400, paddings of 20 and thumbShadowRadius 42, start is 62 and the track is 276 px, so
     * progress 50 of 100 puts thumbX at 200.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(SeekBarColorUtils.getColor(this, backgroundColor));
        // The track reaches backgroundRadius past both ends of the usable width, so its rounded
        // ends are centered on the progress 0 and max positions.
        float bgLeft = getStart() + thumbShadowRadius - backgroundRadius;
        float bgRight = getWidth() - getEnd() - thumbShadowRadius + backgroundRadius;

        float start = getStart() + thumbShadowRadius;

        // 可活动的区域宽度
        final int width = getWidth() - getEnd() - thumbShadowRadius * 2 - getStart();

        float progressLeft = 0;
        float progressRight = 0;
        float thumbX = 0;
        float progressSecondaryLeft = 0;
        float progressSecondaryRight = 0;

        // getHeight() >> 1 is the vertical center; the current background radius sets both the
        // thickness and the corner rounding, so the track thickens while pressed.
        backgroundRect.set(bgLeft, (getHeight() >> 1) -
                currentBackgroundRadius, bgRight, (getHeight() >> 1) + currentBackgroundRadius);
        canvas.drawRoundRect(backgroundRect, currentBackgroundRadius, currentBackgroundRadius, paint);

        if (isLayoutRtl()) {
            progressRight = start + width;
            progressSecondaryRight = start + width;

            // 进度条的起点、终点
            progressLeft = progressRight - (float) progress * (float) width / (float) Math.max(max, 1);
            progressSecondaryLeft = progressSecondaryRight - (float) secondaryProgress * (float) width / (float) Math.max(max, 1);

            thumbX = progressLeft;
        } else {
            progressLeft = start;
            progressSecondaryLeft = start;

            // 进度条的起点、终点
            progressRight = progressLeft + (float) progress * (float) width / (float) Math.max(max, 1);
            progressSecondaryRight = progressSecondaryLeft + (float) secondaryProgress * (float) width / (float) Math.max(max, 1);

            thumbX = progressRight;
        }

        paint.setColor(SeekBarColorUtils.getColor(this, secondaryProgressColor, SeekBarColorUtils.DEFAULT_SECONDARY_PROGRESS_COLOR));
        secondaryProgressRect.set(progressSecondaryLeft, backgroundRect.top, progressSecondaryRight, backgroundRect.bottom);
        canvas.drawRect(secondaryProgressRect, paint);

        // The secondary bar always gets a half-circle cap at its start end; the far cap is drawn
        // only when secondaryProgress equals max, so a partial bar ends square.
        if (isLayoutRtl()) {
            arcRect.set(bgRight - backgroundRadius * 2, backgroundRect.top, bgRight, backgroundRect.bottom);
            canvas.drawArc(arcRect, -QUARTER_TURN_DEGREES, HALF_TURN_DEGREES, true, paint);

            if (secondaryProgress == max) {
                arcRect.set(bgLeft, backgroundRect.top, bgLeft + backgroundRadius * 2, backgroundRect.bottom);
                canvas.drawArc(arcRect, QUARTER_TURN_DEGREES, HALF_TURN_DEGREES, true, paint);
            }
        } else {
            arcRect.set(bgLeft, backgroundRect.top, bgLeft + backgroundRadius * 2, backgroundRect.bottom);
            canvas.drawArc(arcRect, QUARTER_TURN_DEGREES, HALF_TURN_DEGREES, true, paint);

            if (secondaryProgress == max) {
                arcRect.set(bgRight - backgroundRadius * 2, backgroundRect.top, bgRight, backgroundRect.bottom);
                canvas.drawArc(arcRect, -QUARTER_TURN_DEGREES, HALF_TURN_DEGREES, true, paint);
            }
        }

        paint.setColor(SeekBarColorUtils.getColor(this, progressColor, SeekBarColorUtils.DEFAULT_PROGRESS_COLOR));
        progressRect.set(progressLeft, (getHeight() >> 1) - currentProgressRadius,
                progressRight, (getHeight() >> 1) + currentProgressRadius);
        canvas.drawRect(progressRect, paint);

        // The start cap is centered on the bar's fixed end; in RTL, bgRight - backgroundRadius
        // equals start + width, which is progressRight.
        if (isLayoutRtl()) {
            arcRect.set(bgRight - backgroundRadius - currentProgressRadius, progressRect.top, bgRight - backgroundRadius + currentProgressRadius,
                    progressRect.bottom);
            canvas.drawArc(arcRect, -QUARTER_TURN_DEGREES, HALF_TURN_DEGREES, true, paint);
        } else {
            arcRect.set(progressLeft - currentProgressRadius, progressRect.top, progressLeft + currentProgressRadius,
                    progressRect.bottom);
            canvas.drawArc(arcRect, QUARTER_TURN_DEGREES, HALF_TURN_DEGREES, true, paint);
        }

        float l = 0;
        float t = 0;
        float r = 0;
        float b = 0;

        l = thumbX - currentThumbShadowRadius;
        r = thumbX + currentThumbShadowRadius;

        float thumbShadowL = l;
        float thumbShadowR = r;
        float thumbL = thumbX - currentThumbInRadius;
        float thumbR = thumbX + currentThumbInRadius;

        float thumbOutL = thumbX - currentOuterRadius;
        float thumbOutR = thumbX + currentOuterRadius;
        // 弹簧距离offset
        float offset = springOffset * thumbInScaleRadius * 2 * 2;

        if (springOffset > 0) {
            thumbShadowL -= (offset);
            thumbL -= (offset);
            thumbOutL -= (offset);
        } else {
            thumbShadowR -= offset;
            thumbR -= (offset);
            thumbOutR -= (offset);
        }

        l = thumbShadowL;
        r = thumbShadowR;

        // The shadow is a pill of radius currentThumbShadowRadius; at rest that radius is 0, so
        // nothing shows.
        paint.setColor(thumbShadowColor);
        canvas.drawRoundRect(l, (getHeight() >> 1) - currentThumbShadowRadius, r,
                (getHeight() >> 1) + currentThumbShadowRadius, currentThumbShadowRadius,
                currentThumbShadowRadius, paint);

        l = (thumbOutL);
        t = (getHeight() >> 1) - currentOuterRadius;
        r = (thumbOutR);
        b = (getHeight() >> 1) + currentOuterRadius;
        paint.setColor(SeekBarColorUtils.getColor(this, progressColor, SeekBarColorUtils.DEFAULT_PROGRESS_COLOR));
        canvas.drawRoundRect(l, t, r, b, currentOuterRadius,
                currentOuterRadius, paint);

        // 画内圆
        l = thumbL;
        r = thumbR;
        paint.setColor(SeekBarColorUtils.getColor(this, thumbColor, -1));
        canvas.drawRoundRect(l, (getHeight() >> 1) - currentThumbInRadius, r,
                (getHeight() >> 1) + currentThumbInRadius, currentThumbInRadius,
                currentThumbInRadius, paint);
    }

    /**
     * Width is taken as given. Height is the exact size only when it meets the minimum, otherwise
     * the minimum; with thumbShadowRadius 42 and vertical paddings of 8 the minimum is 100, so an
     * exact 80 and an AT_MOST 300 both give 100.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int minHeight = Math.round(thumbShadowRadius * 2) + getPaddingTop() + getPaddingBottom();

        if (MeasureSpec.EXACTLY == heightMode && heightSize >= minHeight) {
            height = heightSize;
        } else {
            height = minHeight;
        }

        setMeasuredDimension(widthSize, height);
    }

    /**
     * Clearing active on resize makes later moves pass the slop check again before changing
     * progress.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        active = false;
    }

    /**
     * A disabled view returns false and consumes nothing; otherwise every action returns true, so
     * the view keeps getting the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                // Each gesture gets a fresh tracker, and the one from the previous gesture is
                // recycled first.
                if (velocityTracker != null)
                    velocityTracker.recycle();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Assumes ACTION_DOWN already created the tracker for this gesture.
                velocityTracker.addMovement(event);
                if (touching && active) {
                    switch (moveType) {
                        case MOVE_TYPE_DRAG:
                            onDragMove(event);
                            break;
                        case MOVE_TYPE_POSITION:
                            onPositionMove(event);
                            break;
                        default:
                            break;
                    }
                } else {
                    if (Math.abs(event.getX() - downX) > touchSlop) {
                        beginPress(event);
                        // Resetting lastTouchX here keeps the slop distance from being added as a
                        // drag delta.
                        lastTouchX = event.getX();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hands the spring 0, the same value a slow drag gives, so the thumb returns to
                // round after release.
                spring.x(0);
                if (touching) {
                    notifyStopTrackingTouch();
                    setPressed(false);
                }
                // Runs even for a plain tap, undoing the grow animation that onTouchDown started.
                animateRelease();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setupAnimators();
    }

    /**
     * <p>设置最大进度值</p>
     *
     * @param max the max progress value to be set
     */
    public void setMax(int max) {
        // A negative max becomes 0, and progress and secondary progress are pulled down to the new max.
        if (max < 0)
            max = 0;
        if (max != this.max) {
            this.max = max;
            if (progress > max)
                progress = max;
            if (secondaryProgress > max)
                secondaryProgress = max;
        }
        invalidate();
    }

    /**
     * Only MOVE_TYPE_DRAG (0, the field default) and MOVE_TYPE_POSITION change progress; any other
     * value makes moves do nothing.
     */
    public void setMoveType(int t) {
        this.moveType = t;
    }

    /**
     * <p>设置进度监听</p>
     *
     * @param l the OnSeekBarChangeListener to be set with this seek bar.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        onSeekBarChangeListener = l;
    }

    public void setOnSeekBarChangeListener1(OnSeekBarStateListener l){
        onSeekBarStateListener = l;
    }

    /**
     * <p>设置当前进度值</p>
     *
     * @param progress the current progress value to be set
     */
    public void setProgress(int progress) {
        // 进度值合法
        if (progress >= 0) {
            int ole = this.progress;
            this.progress = clampProgress(progress);
            // 进度改变，触发监听
            if (ole != this.progress) {
                if (onSeekBarChangeListener != null) {
                    onSeekBarChangeListener.onProgressChanged(this, this.progress, false);
                }
                if (onSeekBarStateListener != null) {
                    onSeekBarStateListener.onProgressChanged(this, this.progress, false);
                }
            }
            invalidate();
        }
    }

    /**
     * <p>设置第二个进度值</p>
     *
     * @param progress the current secondary progress value to be set
     */
    public void setSecondaryProgress(int progress) {
        // Like setProgress, a negative value is ignored and larger values are clamped to max, but
        // no listener is notified.
        if (progress >= 0) {
            this.secondaryProgress = clampProgress(progress);
            invalidate();
        }
    }

    /**
     * getLayoutDirection exists only from API 17, so older devices always report LTR here.
     */
    public boolean isLayoutRtl() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /**
     * <p>进度改变监听器</p>
     */
    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(ColorSeekBar seekBar);

        void onStopTrackingTouch(ColorSeekBar seekBar);

        /**
         * fromUser is true for touch changes and false for setProgress.
         */
        void onProgressChanged(ColorSeekBar seekBar, int progress, boolean fromUser);
    }
    
    public interface OnSeekBarStateListener {
        void onStartTrackingTouch(ColorSeekBar seekBar);

        void onStopTrackingTouch(ColorSeekBar seekBar);

        void onProgressChanged(ColorSeekBar seekBar, int progress, boolean fromUser);
    }

    /**
     * Announces the current progress number as plain text.
     */
    private class ProgressAnnouncer implements Runnable {

        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                announceForAccessibility(progress + "");
            }
        }
    }

    /**
     * Virtual view helper that exposes the seek bar as a single
     * virtual child for accessibility services.
     */
    private final class SeekBarAccessibilityHelper
            extends ExploreByTouchHelper {

        /**
         * Reused on each call, so the returned rect is overwritten by the next call.
         */
        private Rect boundsRect = new Rect();

        public SeekBarAccessibilityHelper(View host) {
            super(host);
        }

        /**
         * Every virtual id maps to the whole view.
         */
        private Rect getBoundsRect(int virtualViewId) {
            Rect bounds = boundsRect;
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = getWidth();
            bounds.bottom = getHeight();
            return bounds;
        }

        @Override
        protected int getVirtualViewAt(float x, float y) {
            if (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight()) {
                return 0;
            }
            return -1;
        }

        @Override
        protected void getVisibleVirtualViews(List<Integer> outIds) {
            // Reports exactly one virtual view, id 0.
            for (int i = 0; i < 1; i++) {
                outIds.add(i);
            }
        }

        @Override
        protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
            Y(virtualViewId, AccessibilityEvent.TYPE_VIEW_SELECTED);
            // Returning false tells the helper the action was not handled.
            return false;
        }

        @Override
        protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
            // For example, progress 30 with max 100 reports item index 30 of 100 under the
            // helper's simple class name.
            String className = SeekBarAccessibilityHelper.class.getSimpleName();
            event.getText().add(className);
            event.setItemCount(max);
            event.setCurrentItemIndex(progress);
        }

        @Override
        protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat info) {
            // The node takes its text from the current progress, its class from this view, and its
            // bounds from getBoundsRect.
            info.X0("" + progress);
            info.T0(ColorSeekBar.class.getName());
            info.O0(getBoundsRect(virtualViewId));
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            // Only when enabled: one action is added while progress is above 0 and another while
            // it is below max, so at either end only one of them is offered.
            if (isEnabled()) {
                int progress = getProgress();
                if (progress > 0) {
                    info.a(8192);
                }
                if (progress < getMax()) {
                    info.a(4096);
                }
            }
        }

        @Override
        public void h(View host, AccessibilityEvent event) {
            super.h(host, event);
        }
    }
}
