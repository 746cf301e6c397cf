/*
 * Draws the spanned text unchanged but reports it one space wider, so following text starts after
 * a blank gap the width of a space.
 */
package app.text3;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TrailingSpaceSpan extends ReplacementSpan {
    public TrailingSpaceSpan() {
    }

    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int barTop, int y, int barBottom, @NonNull Paint paint) {
        canvas.drawText(text, start, end, x, y, paint);
    }

    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // The sum is truncated, not rounded: a 40.6 px run plus a 5.7 px space gives 46; fm is
        // never filled in.
        return (int) (paint.measureText(text, start, end) + paint.measureText(" "));
    }

    public TrailingSpaceSpan(int i) {
    }
}
