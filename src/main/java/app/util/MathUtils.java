/*
 * Static float helpers for mapping a value between ranges, for distances and for random numbers,
 * plus degree and radian conversion factors. All random values come from one shared SecureRandom.
 */
package app.util;

import java.security.SecureRandom;
import java.util.Random;

public final class MathUtils {
    public static final Random RANDOM = new SecureRandom();

    public static final float DEG_TO_RAD = 0.017453292F;

    public static final float RAD_TO_DEG = 57.295784F;

    /**
     * Linear interpolation from [a,b] onto [v0,v1]. For example, a=0, b=10, v0=0, v1=100 and
     * value=5 give 0.5*100+0 = 50. Setting a equal to b divides by zero.
     */
    public static float mapRange(final float a, final float b, final float v0, final float v1, final float value) {
        return (value - a) / (b - a) * (v1 - v0) + v0;
    }

    public static float abs(float value) {
        return value > 0 ? value : -value;
    }

    public static float distance2D(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    public static float distance3D(float x1, float y1, float z1, float x2, float y2, float z2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) + (z2 - z1) * (z2 - z1));
    }

    public static float randomFloat(float value) {
        return RANDOM.nextFloat() * value;
    }

    public static float randomFloatRange(float min, float max) {
        // If max is not above min, the result is min.
        return max <= min ? min : min + RANDOM.nextFloat() * (max - min);
    }

    public static int randomInt(int value) {
        // nextFloat is in [0,1), and the cast truncates toward zero. So a value of 10 yields 0
        // through 9.
        return (int) (RANDOM.nextFloat() * value);
    }

    public static int randomIntRange(int min, int max) {
        // The range excludes max, so min=3 and max=7 yield 3 to 6.
        return max <= min ? min : (int) (RANDOM.nextFloat() * (max - min) + min);
    }

    public static float ln(final float x) {
        return (float) Math.log(x);
    }
}
