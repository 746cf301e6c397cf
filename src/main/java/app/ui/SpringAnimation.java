/*
 * Animates a color between startColor and endColor by driving a spring value, where 0 gives the
 * start color and 10000 the end color. A FloatValueProperty links the lazily built SpringMotion to
 * this object, and writes through it land in updateValue, which recomputes currentColor, notifies
 * the listener and invalidates the drawable or view. animateFrom queues a reversal through
 * pendingEnd: once the value passes that mark, the spring heads back to 0.
 */
package app.ui;

import android.animation.ArgbEvaluator;
import android.graphics.drawable.Drawable;
import android.view.View;

public class SpringAnimation {
    public static final ArgbEvaluator ARGB_EVALUATOR = new ArgbEvaluator();
    public static final float MAX_VALUE = 3.4028235E38f;
    public static final float SPRING_END_VALUE = 10000.0f;
    public int currentColor;
    public Drawable drawable;
    public int endColor;
    public final property.FloatValueProperty<SpringAnimation> property;
    public float value = 0.0f;
    public OnUpdateListener listener = null;
    /**
     * Float.MAX_VALUE marks that no reversal is pending, since the value can never exceed it.
     */
    public float pendingEnd = Float.MAX_VALUE;
    public physics.SpringMotion spring;
    public final String name;
    public int startColor;
    /**
     * Fires when the spring ends after reaching 10000, restarts it toward 0 and removes itself so
     * it runs only once.
     */
    public final physics.PhysicsMotion.OnEndListener updateListener
            = new physics.PhysicsMotion.OnEndListener() {
        @Override
        public void onAnimationEnd(physics.PhysicsMotion animation, boolean cancelled, float value, float velocity) {
            SpringAnimation.this.animateTo(0.0f, true);
            animation.removeEndListener(updateListener);
        }
    };
    public View view;

    public SpringAnimation(Drawable drawable, String name, int startColor, int endColor) {
        this(drawable, null, name, startColor, endColor);
    }

    public SpringAnimation(View view, String name, int startColor, int endColor) {
        this(null, view, name, startColor, endColor);
    }

    public SpringAnimation(Drawable drawable, View view, String name, int startColor, int endColor) {
        this.drawable = drawable;
        this.view = view;
        this.name = name;
        // Reads come from the raw value and writes go through updateValue, so every written value
        // also recolors and invalidates.
        property = new property.FloatValueProperty<SpringAnimation>(name) {
            @Override
            public float getValue(SpringAnimation animation) {
                return animation.getRawValue();
            }

            @Override
            public void setValue(SpringAnimation animation, float value) {
                animation.updateValue(value);
            }
        };
        ensureSpring();
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public void animateTo(float finalPosition, boolean animate) {
        ensureSpring();
        // Dropping the end listener first cancels any queued return to 0, so that return cannot
        // override this target.
        this.spring.removeEndListener(updateListener);
        if (animate) {
            this.spring.setStartValue(this.value);
            this.spring.animateToFinalPosition(finalPosition);
        } else {
            // Without animation, a running spring is retargeted and skipped to its end, and then
            // the value is set directly.
            physics.SpringMotion motion = this.spring;
            if (motion.running) {
                motion.animateToFinalPosition(finalPosition);
                this.spring.skipToEnd();
            }
            this.updateValue(finalPosition);
        }
        this.pendingEnd = Float.MAX_VALUE;
    }

    public void animateFrom(float from, float to) {
        ensureSpring();
        this.spring.removeEndListener(this.updateListener);
        physics.PhysicsMotion motion = this.spring;
        // While the spring runs, a value above the 'to' mark restarts it toward 'from'; otherwise
        // the motion continues and only the reversal mark is set. When idle, e.g.
        // animateFrom(10000, 5000) rises until the value passes 5000 and then heads back to 0.
        if (motion.running) {
            float current = this.value;
            if (current > to) {
                motion.setStartValue(current);
                this.spring.animateToFinalPosition(from);
            } else {
                this.pendingEnd = to;
            }
        } else {
            motion.setStartValue(this.value);
            this.spring.animateToFinalPosition(from);
            this.pendingEnd = to;
        }
    }

    public final void ensureSpring() {
        if (this.spring == null) {
            spring = new physics.SpringMotion(this, this.property);
            spring.springParams = new physics.SpringParams();
        }
    }

    public int getColor() {
        return this.currentColor;
    }

    public final float getRawValue() {
        return this.value;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setView(View view) {
        this.view = view;
    }

    public final void updateValue(float value) {
        this.value = value;
        // The fraction is value over 10000, so a value of 5000 blends halfway between the start
        // and end colors.
        this.currentColor = (Integer) ARGB_EVALUATOR.evaluate(value / 10000.0f, this.startColor, this.endColor);
        OnUpdateListener onUpdateListener = this.listener;
        if (onUpdateListener != null) {
            onUpdateListener.onUpdate(value);
        }
        Drawable drawable = this.drawable;
        if (drawable != null) {
            drawable.invalidateSelf();
        }
        View view = this.view;
        if (view != null) {
            view.invalidate();
        }
        // Crossing pendingEnd clears it first, so the reversal triggers once.
        if (this.value > this.pendingEnd) {
            this.pendingEnd = Float.MAX_VALUE;
            // At or above 10000 the return waits for the current motion to end; below it the
            // spring turns back to 0 immediately.
            if (this.value >= 10000.0f) {
                this.spring.addEndListener(this.updateListener);
            } else {
                animateTo(0.0f, true);
            }
        }
    }

    public void setStiffness(float stiffness) {
        ensureSpring();
        this.spring.springParams.setStiffness(stiffness);
    }

    public void setDampingRatio(float dampingRatio) {
        ensureSpring();
        this.spring.springParams.setDampingRatio(dampingRatio);
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    public interface OnUpdateListener {
        void onUpdate(float value);
    }
}
