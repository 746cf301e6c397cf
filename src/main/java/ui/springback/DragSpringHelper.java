package ui.springback;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;

/**
 * 通用的阻尼回弹助手
 */
public class DragSpringHelper {
  /**
   * Bit flags combined with |. START and END act on X; UP and DOWN act on Y.
   */
  public static final int DIRECTION_NONE = 0x00;
  public static final int DIRECTION_START = 0x01;
  public static final int DIRECTION_END = 0x02;
  public static final int DIRECTION_UP = 0x04;
  public static final int DIRECTION_DOWN = 0x08;
  public static final int DIRECTION_VERTICAL = DIRECTION_UP | DIRECTION_DOWN;
  public static final int DIRECTION_HORIZONTAL = DIRECTION_START | DIRECTION_END;
  public static final int DIRECTION_ALL = DIRECTION_HORIZONTAL | DIRECTION_VERTICAL;

  public int direction = DIRECTION_NONE;
  /**
   * The axis the drag is committed to. DIRECTION_ALL means both axes may move. It is reset only
   * when the spring-back animation ends.
   */
  public int lockedDirection = DIRECTION_ALL;
  public float scaleFactor = DEFAULT_SCALE_FACTOR;
  public static final long SCALE_DOWN_DURATION = 200L;
  public static final long SCALE_RESTORE_DURATION = 340L;
  public static final long TRANSLATE_DURATION = 300L;
  /**
   * Scale captured when a scale animation starts. Both scale update callbacks interpolate from it.
   */
  public float pressScaleX = Float.MAX_VALUE;
  public float pressScaleY = Float.MAX_VALUE;
  public final ValueAnimator scaleDownAnimator;
  public final ValueAnimator scaleRestoreAnimator;
  public final ValueAnimator translateAnimator;
  public static final Interpolator SCALE_DOWN_INTERPOLATOR = new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f);
  public static final Interpolator SCALE_RESTORE_INTERPOLATOR = new PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f);

  public float resistance = DEFAULT_RESISTANCE;
  public float lockRatio = 1.0f;
  public boolean scaleEnabled = true;
  public boolean translationEnabled = true;
  public boolean directionLockEnabled = true;
  public static final float DEFAULT_SCALE_FACTOR = 0.98f;
  public static final float DEFAULT_SCALE_RESTORE_FACTOR = 1.0f;
  public static final float DEFAULT_RESISTANCE = 0.5f;
  public static final float UNIT_FACTOR = 1.0f;
  public static final float DEFAULT_MAX_DISTANCE_DP = 70.0f;
  /**
   * No-value sentinel. The code also compares against Float.MAX_VALUE directly, so the two must
   * stay equal.
   */
  public static final float UNSET = Float.MAX_VALUE;

  public float downRawX = Float.MAX_VALUE;
  public float downRawY = Float.MAX_VALUE;
  public float prevRawX = Float.MAX_VALUE;
  public float prevRawY = Float.MAX_VALUE;
  public float moveRawX = UNSET;
  public float moveRawY = UNSET;
  public boolean dragging = false;

  public float maxTranslationX = 0.0f;
  public float maxTranslationY = 0.0f;
  /**
   * The resting translation the spring-back returns to. It is captured from the view on the first
   * drag frame while UNSET.
   */
  public float originX = UNSET;
  public float originY = UNSET;
  /**
   * Translation at release, used as the start point of the spring-back.
   */
  public float savedTranslationX;
  public float savedTranslationY;

  public final View view;
  public Runnable onPostUpdate;
  public Runnable onPreUpdate;
  public Runnable onDragStart;
  public Runnable onDragEnd;

  public DragSpringHelper(@NonNull View targetView) {
    view = targetView;

    scaleDownAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(SCALE_DOWN_DURATION);
    scaleRestoreAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(SCALE_RESTORE_DURATION);
    translateAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(TRANSLATE_DURATION);

    scaleDownAnimator.setInterpolator(SCALE_DOWN_INTERPOLATOR);
    scaleRestoreAnimator.setInterpolator(SCALE_RESTORE_INTERPOLATOR);
    translateAnimator.setInterpolator(new com.garberex.appcompat.animation.f_2());

    initScaleDownAnimator();
    initScaleRestoreAnimator();
    initTranslateAnimator();

    // Starts with no gesture, so onMove ignores events until onDown.
    resetTouch();

    // Default limit is 70dp rounded to whole pixels, e.g. 184 px at density 2.625.
    maxTranslationX = (float) UNIT_FACTOR * dpToPx(view.getContext(), DEFAULT_MAX_DISTANCE_DP);
    maxTranslationY = (float) UNIT_FACTOR * dpToPx(view.getContext(), DEFAULT_MAX_DISTANCE_DP);
  }

  public void onDown(MotionEvent event) {
    // Pause rather than cancel: cancel would fire onAnimationEnd and clear the origin and axis
    // lock. A drag caught mid spring-back therefore keeps its old resting point.
    if (translateAnimator.isRunning()) {
      translateAnimator.pause();
    }
    resetTouch();
    downRawX = event.getRawX();
    downRawY = event.getRawY();
    prevRawX = downRawX;
    prevRawY = downRawY;
    scaleDown();
  }

  public boolean onMove(MotionEvent event) {
    if (translateAnimator.isRunning()) {
      translateAnimator.pause();
    }
    
    // There was no onDown since the last reset, or the direction check dropped the gesture.
    if (downRawX == Float.MAX_VALUE || downRawY == Float.MAX_VALUE) {
      return false;
    }
    
    // Direction checks run only on the first move of a gesture. Once moveRawX is set they are
    // skipped.
    if (moveRawX == Float.MAX_VALUE && moveRawY == Float.MAX_VALUE) {
      float deltaX = Math.abs(event.getRawX() - downRawX);
      float deltaY = Math.abs(event.getRawY() - downRawY);
      if (deltaX == 0.0f && deltaY == 0.0f) {
        return false;
      }
      if ((direction & DIRECTION_ALL) == 0) {
        return false;
      }
      // Horizontal-only: drop the gesture if it is too vertical. With lockRatio 1, dx 3 and dy 5
      // abort. After resetTouch every move returns false until the next onDown.
      if ((direction & DIRECTION_HORIZONTAL) != 0 && (direction & DIRECTION_VERTICAL) == 0 && deltaX < lockRatio * deltaY) {
        resetTouch();
        return false;
      }
      // Vertical-only counterpart of the check above.
      if ((direction & DIRECTION_HORIZONTAL) == 0 && (direction & DIRECTION_VERTICAL) != 0 && deltaY < deltaX * lockRatio) {
        resetTouch();
        return false;
      }
    }
    
    moveRawX = event.getRawX();
    moveRawY = event.getRawY();
    onDrag(moveRawX, moveRawY);
    // Updated after onDrag, because onDrag reads the previous point to compute this frame's delta.
    prevRawX = moveRawX;
    prevRawY = moveRawY;
    return true;
  }

  public void onRelease() {
    // resetTouch must run last, because springBackTranslation returns early once the down point is
    // UNSET.
    scaleRestore();
    if (!dragging && translateAnimator.isPaused()) {
      translateAnimator.resume();
    }
    springBackTranslation();
    resetTouch();
  }

  public void setDirection(int direction) {
    this.direction = direction;
  }

  public void setMaxTranslation(float maxXDpValue, float maxYDpValue) {
    maxTranslationX = (float) UNIT_FACTOR * dpToPx(view.getContext(), maxXDpValue);
    maxTranslationY = (float) UNIT_FACTOR * dpToPx(view.getContext(), maxYDpValue);
  }

  public void setResistance(float resistance) {
    this.resistance = resistance;
  }

  public void setLockRatio(float lockRatio) {
    this.lockRatio = lockRatio;
  }

  public void setDirectionLockEnabled(boolean enabled) {
    directionLockEnabled = enabled;
  }

  public void setTranslationEnabled(boolean enabled) {
    translationEnabled = enabled;
  }

  public void setScaleEnabled(boolean enabled) {
    scaleEnabled = enabled;
  }

  public void setScaleFactor(float factor) {
    scaleFactor = factor;
  }

  public void setTranslateDuration(long duration) {
    translateAnimator.setDuration(duration);
  }

  public void setTranslateInterpolator(Interpolator interpolator) {
    translateAnimator.setInterpolator(interpolator);
  }

  public void setScaleDownDuration(long duration) {
    scaleDownAnimator.setDuration(duration);
  }

  public void setScaleDownInterpolator(Interpolator interpolator) {
    scaleDownAnimator.setInterpolator(interpolator);
  }

  public void setScaleRestoreDuration(long duration) {
    scaleRestoreAnimator.setDuration(duration);
  }

  public void setScaleRestoreInterpolator(Interpolator interpolator) {
    scaleRestoreAnimator.setInterpolator(interpolator);
  }

  public void pauseAnimations() {
    if (scaleDownAnimator.isRunning()) {
      scaleDownAnimator.pause();
    }
    if (scaleRestoreAnimator.isRunning()) {
      scaleRestoreAnimator.pause();
    }
    if (translateAnimator.isRunning()) {
      translateAnimator.pause();
    }
  }

  // Damps the drag delta more the farther the view already is from its origin
  public final float applyResistance(float delta, float origin, float current, float maxTranslation) {
    // Example: delta 10, resistance 0.5, already 92 of max 184 px away gives 10 × 0.5 × 0.5 = 2.5.
    // At the limit the result is 0. maxTranslation must be non-zero.
    float effectiveDelta = delta * resistance;
    float distance = Math.abs(current - origin);
    return effectiveDelta * (1.0f - distance / maxTranslation);
  }

  public final void onDrag(float rawX, float rawY) {
    // onDragStart fires once per gesture. dragging is cleared in springBackTranslation.
    if (!dragging) {
      dragging = true;
      if (onDragStart != null) {
        onDragStart.run();
      }
    }
    // As in springBackTranslation: with translation disabled the view is not moved.
    if (!translationEnabled) {
      return;
    }
    
    if (originX == Float.MAX_VALUE || originY == Float.MAX_VALUE) {
      originX = view.getTranslationX();
      originY = view.getTranslationY();
    }
    
    // Sides not enabled in direction clamp to the origin, so the view cannot move past it that
    // way.
    float minX = (direction & DIRECTION_START) != 0 ? originX - maxTranslationX : originX;
    float maxX = (direction & DIRECTION_END) != 0 ? originX + maxTranslationX : originX;
    float minY = (direction & DIRECTION_UP) != 0 ? originY - maxTranslationY : originY;
    float maxY = (direction & DIRECTION_DOWN) != 0 ? originY + maxTranslationY : originY;
    
    // MAX_VALUE marks an axis that was not computed this frame.
    float newX = Float.MAX_VALUE;
    float newY = Float.MAX_VALUE;
    
    if ((direction & DIRECTION_HORIZONTAL) != 0) {
      float deltaX = rawX - prevRawX;
      deltaX = applyResistance(deltaX, originX, view.getTranslationX(), maxTranslationX);
      float currentX = view.getTranslationX();
      newX = Math.max(minX, Math.min(maxX, currentX + deltaX));
    }
    
    if ((direction & DIRECTION_VERTICAL) != 0) {
      float deltaY = rawY - prevRawY;
      deltaY = applyResistance(deltaY, originY, view.getTranslationY(), maxTranslationY);
      float currentY = view.getTranslationY();
      newY = Math.max(minY, Math.min(maxY, currentY + deltaY));
    }
    
    // With directionLockEnabled true, the first frame picks the axis with the larger offset from
    // origin, and ties go vertical. With it false, both axes stay free.
    if (directionLockEnabled && lockedDirection == DIRECTION_ALL) {
      if (newX != Float.MAX_VALUE && newY != Float.MAX_VALUE) {
        float diffX = Math.abs(originX - newX);
        float diffY = Math.abs(originY - newY);
        lockedDirection = diffX > diffY ? DIRECTION_HORIZONTAL : DIRECTION_VERTICAL;
      }
      if (newX != Float.MAX_VALUE && newY == Float.MAX_VALUE) {
        lockedDirection = DIRECTION_HORIZONTAL;
      }
      if (newX == Float.MAX_VALUE && newY != Float.MAX_VALUE) {
        lockedDirection = DIRECTION_VERTICAL;
      }
    }
    
    if (onPreUpdate != null) {
      onPreUpdate.run();
    }
    
    // Only computed axes inside the locked direction are written to the view.
    if (newX != Float.MAX_VALUE && (lockedDirection & DIRECTION_HORIZONTAL) != 0) {
      view.setTranslationX(newX);
    }
    if (newY != Float.MAX_VALUE && (lockedDirection & DIRECTION_VERTICAL) != 0) {
      view.setTranslationY(newY);
    }
    
    if (onPostUpdate != null) {
      onPostUpdate.run();
    }
  }

  public final void initTranslateAnimator() {
    translateAnimator.addUpdateListener(animator -> onTranslateUpdate(animator));
    translateAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationCancel(Animator animator) {}

      @Override
      public void onAnimationEnd(Animator animator) {
        // Origin is captured again on the next drag
        originX = UNSET;
        originY = UNSET;
        lockedDirection = DIRECTION_ALL;
      }

      @Override
      public void onAnimationRepeat(Animator animator) {}

      @Override
      public void onAnimationStart(Animator animator) {}
    });
  }

  public final void initScaleDownAnimator() {
    scaleDownAnimator.addUpdateListener(animator -> onScaleDownUpdate(animator));
  }

  public final void initScaleRestoreAnimator() {
    scaleRestoreAnimator.addUpdateListener(animator -> onScaleRestoreUpdate(animator));
  }

  public void addTranslateListener(Animator.AnimatorListener listener) {
    translateAnimator.addListener(listener);
  }

  public void addTranslateUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
    translateAnimator.addUpdateListener(listener);
  }

  public void addScaleDownListener(Animator.AnimatorListener listener) {
    scaleDownAnimator.addListener(listener);
  }

  public void addScaleDownUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
    scaleDownAnimator.addUpdateListener(listener);
  }

  public void addScaleRestoreListener(Animator.AnimatorListener listener) {
    scaleRestoreAnimator.addListener(listener);
  }

  public void addScaleRestoreUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
    scaleRestoreAnimator.addUpdateListener(listener);
  }

  public void setOnDragEnd(Runnable onDragEnd) {
    this.onDragEnd = onDragEnd;
  }

  public void setOnPostUpdate(Runnable onPostUpdate) {
    this.onPostUpdate = onPostUpdate;
  }

  public void setOnDragStart(Runnable onDragStart) {
    this.onDragStart = onDragStart;
  }

  public void setOnPreUpdate(Runnable onPreUpdate) {
    this.onPreUpdate = onPreUpdate;
  }

  public final void springBackTranslation() {
    // Must be called before resetTouch. Without an active down point nothing happens.
    if (downRawX == Float.MAX_VALUE || downRawY == Float.MAX_VALUE) {
      return;
    }
    
    if (!dragging) {
      return;
    }
    
    dragging = false;
    // onDragEnd fires even when translation is disabled.
    if (onDragEnd != null) {
      onDragEnd.run();
    }
    
    if (!translationEnabled) {
      return;
    }
    
    savedTranslationX = view.getTranslationX();
    savedTranslationY = view.getTranslationY();
    
    // There is nothing to animate when both axes sit at origin or origin is unset. The animator is
    // not started, so origin and lock are cleared here.
    if (savedTranslationX == originX || originX == Float.MAX_VALUE) {
      if (savedTranslationY == originY || originY == Float.MAX_VALUE) {
        translateAnimator.cancel();
        originX = UNSET;
        originY = UNSET;
        lockedDirection = DIRECTION_ALL;
        return;
      }
    }
    
    translateAnimator.start();
  }

  public final void scaleDown() {
    if (!scaleEnabled) {
      return;
    }
    // Pause the opposite animation so the two never write scale at once. Capturing the current
    // scale lets the new animation continue from where the old one stopped.
    if (scaleRestoreAnimator.isRunning()) {
      scaleRestoreAnimator.pause();
    }
    pressScaleX = view.getScaleX();
    pressScaleY = view.getScaleY();
    // Already at scaleFactor on both axes, so no animation is needed.
    if (pressScaleX == scaleFactor && pressScaleY == scaleFactor) {
      return;
    }
    scaleDownAnimator.start();
  }

  public final void scaleRestore() {
    if (!scaleEnabled) {
      return;
    }
    // Mirror of scaleDown, heading back to scale 1.
    if (scaleDownAnimator.isRunning()) {
      scaleDownAnimator.pause();
    }
    pressScaleX = view.getScaleX();
    pressScaleY = view.getScaleY();
    if (pressScaleX == DEFAULT_SCALE_RESTORE_FACTOR && pressScaleY == DEFAULT_SCALE_RESTORE_FACTOR) {
      return;
    }
    scaleRestoreAnimator.start();
  }

  public final void resetTouch() {
    downRawX = UNSET;
    downRawY = UNSET;
    prevRawX = UNSET;
    prevRawY = UNSET;
    moveRawX = UNSET;
    moveRawY = UNSET;
  }

  public final void onTranslateUpdate(ValueAnimator animator) {
    float value = (float) animator.getAnimatedValue();

    if (onPreUpdate != null) {
      onPreUpdate.run();
    }

    // Linear blend from the saved translation to origin: saved 40, origin 0, value 0.25 gives 30.
    float currentX = savedTranslationX - (savedTranslationX - originX) * value;
    view.setTranslationX(currentX);

    float currentY = savedTranslationY - (savedTranslationY - originY) * value;
    view.setTranslationY(currentY);

    if (onPostUpdate != null) {
      onPostUpdate.run();
    }
  }

  public final void onScaleDownUpdate(ValueAnimator animator) {
    float value = (float) animator.getAnimatedValue();

    if (onPreUpdate != null) {
      onPreUpdate.run();
    }

    // Example: press 1.0, scaleFactor 0.98, value 0.5 gives 0.99.
    float currentScaleX = pressScaleX - (pressScaleX - scaleFactor) * value;
    view.setScaleX(currentScaleX);

    float currentScaleY = pressScaleY - (pressScaleY - scaleFactor) * value;
    view.setScaleY(currentScaleY);

    if (onPostUpdate != null) {
      onPostUpdate.run();
    }

  }

  public final void onScaleRestoreUpdate(ValueAnimator animator) {
    float value = (float) animator.getAnimatedValue();

    if (onPreUpdate != null) {
      onPreUpdate.run();
    }

    // The target is the literal 1.0, the same value as the DEFAULT_SCALE_RESTORE_FACTOR checked in
    // scaleRestore.
    float currentScaleX = pressScaleX + (1.0f - pressScaleX) * value;
    view.setScaleX(currentScaleX);

    float currentScaleY = pressScaleY + (1.0f - pressScaleY) * value;
    view.setScaleY(currentScaleY);

    if (onPostUpdate != null) {
      onPostUpdate.run();
    }

  }

  /**
   * Rounds to the nearest pixel, so 70dp at density 3 gives 210.
   */
  public static int dpToPx(Context context, float dpValue) {
    return Math.round(
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics()));
  }

  public int getDirection() {
    return direction;
  }
}
