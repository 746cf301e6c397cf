/*
 * Builds Android interpolators from one quadratic control point, two cubic control points or a
 * whole Path. Each public factory forwards its arguments unchanged to the matching method of the
 * nested PathInterpolatorApi21 class, which constructs the platform PathInterpolator. The outer
 * class holds no state and adds nothing beyond the forwarding.
 */
package app.interpolators;

import android.graphics.Path;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.annotation.RequiresApi;
import compat.annotations.FunctionAccessorMarker;
import androidx.annotation.NonNull;

public final class InterpolatorCompat {
    @NonNull
    public static Interpolator createQuadInterpolator(float controlX, float controlY) {
        // The two arguments become the single control point of a quadratic curve that
        // PathInterpolator runs from (0,0) to (1,1).
        return PathInterpolatorApi21.createQuadInterpolator(controlX, controlY);
    }

    @NonNull
    public static Interpolator createCubicInterpolator(float controlX1, float controlY1, float controlX2, float controlY2) {
        return PathInterpolatorApi21.createCubicInterpolator(controlX1, controlY1, controlX2, controlY2);
    }

    @NonNull
    public static Interpolator createPathInterpolator(@NonNull Path path) {
        return PathInterpolatorApi21.createPathInterpolator(path);
    }

    /**
     * Only this nested class touches PathInterpolator, and it is marked as needing API level 21.
     */
    @RequiresApi(21)
    public static class PathInterpolatorApi21 {

        @FunctionAccessorMarker
        public static Interpolator createQuadInterpolator(float controlX, float controlY) {
            return new PathInterpolator(controlX, controlY);
        }

        @FunctionAccessorMarker
        public static Interpolator createCubicInterpolator(float controlX1, float controlY1, float controlX2, float controlY2) {
            return new PathInterpolator(controlX1, controlY1, controlX2, controlY2);
        }

        @FunctionAccessorMarker
        public static Interpolator createPathInterpolator(Path path) {
            // PathInterpolator rejects a path that does not start at (0,0) and end at (1,1) by
            // throwing IllegalArgumentException.
            return new PathInterpolator(path);
        }
    }
}
