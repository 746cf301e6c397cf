/*
 * Turns a curve into an interpolator by sampling it once, in the constructor, into parallel x and
 * y arrays. Afterwards it maps each animation fraction to a y value by binary-searching the x
 * samples and interpolating linearly between the two neighbouring samples. The quadratic and cubic
 * constructors first build a path from (0,0) to (1,1) with the static helpers, then delegate to
 * the Path constructor. The arrays are filled only at construction and are not changed afterwards.
 */
package app.interpolators;

public class PathInterpolatorBase implements android.view.animation.Interpolator {
    /**
     * The spacing between samples, measured along the curve's length; the constructor divides the
     * path length by the same value.
     */
    public static final float PROGRESS_CALCULATION_PRECISION = 0.002F;
    /**
     * getInterpolation's binary search assumes these x samples never decrease, which holds when
     * the path never moves leftward.
     */
    public final float[] xs;
    public final float[] ys;

    public static android.graphics.Path cubicPath(float controlX1, float controlY1, float controlX2, float controlY2) {
        android.graphics.Path path = new android.graphics.Path();
        path.moveTo(0.0f, 0.0f);
        path.cubicTo(controlX1, controlY1, controlX2, controlY2, 1.0f, 1.0f);
        return path;
    }

    public static android.graphics.Path quadPath(float controlX, float controlY) {
        android.graphics.Path path = new android.graphics.Path();
        path.moveTo(0.0f, 0.0f);
        path.quadTo(controlX, controlY, 1.0f, 1.0f);
        return path;
    }

    public PathInterpolatorBase(float controlX, float controlY) {
        this(quadPath(controlX, controlY));
    }

    public PathInterpolatorBase(float controlX1, float controlY1, float controlX2, float controlY2) {
        this(cubicPath(controlX1, controlY1, controlX2, controlY2));
    }

    public PathInterpolatorBase(android.graphics.Path path) {
        android.graphics.PathMeasure measure = new android.graphics.PathMeasure(path, false);
        float pathLength = measure.getLength();
        // A path of length 1.5 gives 750 segments and therefore 751 samples.
        int segments = (int) (pathLength / 0.002F);
        float[] pointsXs = new float[segments + 1];
        float[] pointsYs = new float[segments + 1];
        float[] position = new float[2];
        int i = 0;
        while (i <= segments) {
            // Sample i sits at distance i*length/segments, so the last sample is exactly the
            // path's end. Passing null for the tangent array skips computing the tangent.
            measure.getPosTan((i * pathLength) / segments, position, null);
            pointsXs[i] = position[0];
            pointsYs[i] = position[1];
            i++;
        }
        this.xs = pointsXs;
        this.ys = pointsYs;
    }

    @Override
    public float getInterpolation(float fraction) {
        int leftIndex;
        int rightIndex;
        int leftIndex2;
        // Fractions at or outside the 0..1 range are clamped to the endpoints without reading the
        // arrays.
        if (fraction <= 0.0f) {
            return 0.0f;
        }
        if (fraction >= 1.0f) {
            return 1.0f;
        }
        // Binary search for the sampled segment containing the fraction, then interpolate linearly.
        int lastIndex = this.xs.length - 1;
        int leftIndex3 = 0;
        int rightIndex2 = lastIndex;
        while (true) {
            leftIndex = leftIndex3;
            rightIndex = rightIndex2;
            // The loop keeps the fraction bracketed between xs[left] and xs[right] and halves the
            // gap until the two indices are adjacent. For example, with 5 samples it starts at
            // 0..4, tests index 2, and ends on a single segment.
            if (rightIndex - leftIndex > 1) {
                int centerIndex = (leftIndex + rightIndex) / 2;
                if (fraction < this.xs[centerIndex]) {
                    leftIndex2 = leftIndex;
                    rightIndex2 = centerIndex;
                } else {
                    leftIndex2 = centerIndex;
                    rightIndex2 = rightIndex;
                }
                leftIndex3 = leftIndex2;
            } else {
                float xLength = this.xs[rightIndex] - this.xs[leftIndex];
                // Two samples with the same x would give a zero divisor, so the left sample's y is
                // returned instead.
                if (xLength == 0.0f) {
                    return this.ys[leftIndex];
                }
                // Example: with xs 0.4 and 0.5, ys 0.2 and 0.6, and a fraction of 0.45, the result
                // is (0.05/0.1)*0.4+0.2 = 0.4.
                return ((fraction - this.xs[leftIndex]) / xLength) * (this.ys[rightIndex] - this.ys[leftIndex]) + this.ys[leftIndex];
            }
        }
    }
}
