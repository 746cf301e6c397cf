/*
 * Bitmap helpers for notification artwork: circular and rounded-corner masks, dp- or
 * screen-width-based scaling, solid circle, ring and color fills, and a per-config byte estimate.
 * Masking draws an anti-aliased shape onto a fresh bitmap, then draws the source with SRC_IN so
 * only pixels inside the shape remain. The scaling methods pass their result through
 * applyRoundCorners, and several methods recycle their input, so callers must switch to the
 * returned bitmap.
 */
package app.callkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public class BitmapUtil {


    /**
     * Returns null for a null or recycled source, and the source itself when the shorter side is 0
     * or 1. Otherwise it returns a new bitmap and recycles the source.
     */
    public static Bitmap toCircle(Bitmap source) {
        if (source == null || source.isRecycled()) {
            return null;
        } else {
            Bitmap target = null;
            int diameter = Math.min(source.getWidth(), source.getHeight());
            int radius = diameter / 2;
            // Crops a centered square: a 300x200 source gives diameter 200, radius 100, left 50,
            // top 0.
            int left = (source.getWidth() - diameter) / 2;
            int top = (source.getHeight() - diameter) / 2;
            if (radius == 0) {
                return source;
            } else {
                Bitmap square = Bitmap.createBitmap(source, left, top, diameter, diameter);

                try {
                    // If neither config can be allocated, null is returned and the source is left
                    // unrecycled.
                    target = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_4444);
                } catch (OutOfMemoryError e) {
                    try {
                        target = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.RGB_565);
                    } catch (OutOfMemoryError e2) {
                        return target;
                    }
                }

                Canvas canvas = new Canvas(target);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                // The circle is drawn first as the destination, so the SRC_IN draw of the square
                // keeps only pixels inside it.
                canvas.drawCircle((float) radius, (float) radius, (float) radius, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(square, 0.0F, 0.0F, paint);
                source.recycle();
                return target;
            }
        }
    }

    /**
     * Returns true when height/width lies in 0.7..0.8 inclusive: 1000x750 gives 0.75 and true,
     * while 750x1000 gives about 1.33 and false.
     */
    public static boolean isPortraitRatio(Bitmap bitmap) {
        float width = (float) bitmap.getWidth();
        float height = (float) bitmap.getHeight();
        double rate = (double) (height / width);
        if (!(rate < 0.7D) && !(rate > 0.8D)) {
            return true;
        } else {
            return false;
        }
    }

    public static int getByteCount(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        } else {
            Bitmap.Config config = bitmap.getConfig();
            // Bytes per pixel by config: 1 for ALPHA_8, 2 for RGB_565, 4 for ARGB_8888 and
            // ARGB_4444, 8 for RGBA_F16, and 0 for any other or a null config. A 100x50 RGB_565
            // bitmap gives 10000.
            return config == Bitmap.Config.ALPHA_8 ? bitmap.getWidth() * bitmap.getHeight() : (config == Bitmap.Config.RGB_565 ? bitmap.getWidth() * bitmap.getHeight() * 2 : ((config != Bitmap.Config.ARGB_8888 && config != Bitmap.Config.ARGB_4444) ? ((config != Bitmap.Config.RGBA_F16) ? 0 : bitmap.getWidth() * bitmap.getHeight() * 8) : bitmap.getWidth() * bitmap.getHeight() * 4));
        }
    }

    /**
     * The parameter is the side length, so the drawn radius is radius / 2 with integer division:
     * 41 gives a 41x41 bitmap with a circle of radius 20 centered at (20, 20).
     */
    public static Bitmap createCircleBitmap(int radius) {
        Bitmap output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ff0000"));
        canvas.drawCircle((float) (radius / 2), (float) (radius / 2), (float) (radius / 2), paint);
        return output;
    }

    public static Bitmap createColorBitmap(int width, int height, String colorStr) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        output.eraseColor(Color.parseColor(colorStr));

        return output;
    }

    public static Bitmap scaleBitmap(Context context, float targetWidth, float targetHeight, Bitmap rawBitmap) {
        return scaleBitmapWithCorners(context, targetWidth, targetHeight, rawBitmap, 0.0F);
    }

    public static Bitmap scaleBitmapWithCorners(Context context, float targetWidth, float targetHeight, Bitmap rawBitmap, float cornersRadius) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Matrix matrix = new Matrix();
        if (dm != null && rawBitmap != null) {
            float density = dm.density;
            // Targets are in dp and converted with density: width 48 at density 3 over a 96-pixel
            // source gives sX 1.5 and a 144-pixel result. Width and height scale independently, so
            // the aspect ratio follows the targets.
            float sX = targetWidth * density / (float) rawBitmap.getWidth();
            float sY = targetHeight * density / (float) rawBitmap.getHeight();
            matrix.postScale(sX, sY);
            Bitmap outBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
            // createBitmap can return the same instance when no change is needed; recycling only a
            // distinct result keeps the returned bitmap usable.
            if (outBitmap != rawBitmap) {
                rawBitmap.recycle();
            }
            return applyRoundCorners(outBitmap, cornersRadius * density, true);
        } else {
            return rawBitmap;
        }
    }

    public static Bitmap scaleToScreenWidth(Context context, Bitmap rawBitmap, float widthRatio, float cornersRadius) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Matrix matrix = new Matrix();
        if (dm != null) {
            float targetWidth = (float) dm.widthPixels;
            float density = dm.density;
            float sX = targetWidth * widthRatio / (float) rawBitmap.getWidth();
            // Both axes use the same target, so the result is square whatever the source shape:
            // screen width 1080 with widthRatio 0.5 yields 540x540. Only the corner radius is
            // density-scaled, and rawBitmap must be non-null.
            float sY = targetWidth * widthRatio / (float) rawBitmap.getHeight();
            matrix.postScale(sX, sY);
            Bitmap outBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
            if (outBitmap != rawBitmap) {
                rawBitmap.recycle();
            }
            return applyRoundCorners(outBitmap, cornersRadius * density, true);
        } else {
            return rawBitmap;
        }
    }

    /**
     * The inner circle of radius halfWidth - ringWidth is drawn first. The SRC_OUT outer circle
     * then paints only where that disk is absent and clears the disk, leaving a ring: width 100
     * with ringWidth 10 gives a band from radius 40 to 50. Both center coordinates come from
     * width, so height only sets the canvas size.
     */
    public static Bitmap createRingBitmap(int width, int height, int ringWidth, int color) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 255, 255, 255);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        int halfWidth = width / 2;
        canvas.drawCircle((float) halfWidth, (float) halfWidth, (float) (halfWidth - ringWidth), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawCircle((float) halfWidth, (float) halfWidth, (float) halfWidth, paint);
        return output;
    }

    public static Bitmap roundCorners(Bitmap bitmap, float pixels) {
        return applyRoundCorners(bitmap, pixels, true);
    }

    /**
     * pixels is the corner radius in output pixels, and 0 returns the input untouched and
     * unrecycled. When isRecycle is true the input is recycled after a successful copy. If
     * allocation fails in both configs, null is returned and the input is kept.
     */
    public static Bitmap applyRoundCorners(Bitmap bitmap, float pixels, boolean isRecycle) {
        if (bitmap == null) {
            return null;
        } else if (pixels == 0.0F) {
            return bitmap;
        } else {
            Bitmap target = null;

            try {
                target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
            } catch (OutOfMemoryError e) {
                try {
                    target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e2) {
                    return target;
                }
            }

            Canvas canvas = new Canvas(target);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            canvas.drawRoundRect(rectF, pixels, pixels, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            if (isRecycle) {
                bitmap.recycle();
            }

            return target;
        }
    }
}
