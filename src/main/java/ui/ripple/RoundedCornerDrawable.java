/*
 * Shape drawable that recomputes its corner radius on each draw as half the shorter side of its
 * bounds, which gives a pill or a circle.
 */
package ui.ripple;

import android.graphics.Canvas;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import ui.shape.RoundShapeDrawable;

/**
 * Drawable whose corner radius is half of its shorter side.
 */
public class RoundedCornerDrawable extends RoundShapeDrawable {

    public RoundedCornerDrawable() {
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int boundsWidth = bounds.right - bounds.left;
        int boundsHeight = bounds.bottom - bounds.top;
        // For 200 by 80 bounds the radius is 40, and empty bounds give 0.
        float radius = Math.min(boundsWidth, boundsHeight) / 2f;
        setCornerRadius(radius);
        super.draw(canvas);
    }

    public RoundedCornerDrawable(int ignored) {
    }
}
