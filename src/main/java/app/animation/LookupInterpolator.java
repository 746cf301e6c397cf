/*
 * Maps an animation fraction through a table of sample values spaced evenly over 0 to 1. It blends
 * the two samples on either side of the input; inputs at or beyond either end return exactly 0 or
 * 1 without reading the table.
 */
package app.animation;

import android.view.animation.Interpolator;

import app.util2.MathUtils;

public abstract class LookupInterpolator implements Interpolator {
    public final float step;

    public final float[] values;

    public LookupInterpolator(float[] values) {
        this.values = values;
        this.step = 1.0F / (float)(values.length - 1);
    }

    public float getInterpolation(float input) {
        if (input >= 1.0F) {
            return 1.0F;
        } else if (input <= 0.0F) {
            return 0.0F;
        } else {
            float[] table = this.values;
            // The index is clamped to length - 2 so that index + 1 stays in range. With 5 entries
            // (step 0.25), an input of 0.6 gives index 2 and a local fraction of (0.6 - 0.5) /
            // 0.25 = 0.4.
            int index = Math.min((int) ((float) (table.length - 1) * input), table.length - 2);
            float step = this.step;
            table = this.values;
            float current = table[index];
            float next = table[index + 1];
            float position = (float)index;
            return MathUtils.interpolate(next, current, (input - position * step) / step, current);
        }
    }
}
