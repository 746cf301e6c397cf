/*
 * Drawable extensions that render to a Bitmap, reusing or scaling a BitmapDrawable's own bitmap
 * when the requested config allows, and otherwise drawing into a fresh bitmap.
 */
package drawable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

fun Drawable.toBitmap(
    width: Int = intrinsicWidth,
    height: Int = intrinsicHeight,
    config: Bitmap.Config? = null
): Bitmap {
    if (this is BitmapDrawable) {
        val source = bitmap ?: throw IllegalArgumentException("bitmap is null")
        // A null config accepts the source's config; e.g. a 100x100 source asked for 50x50 is
        // scaled, while a matching size returns the same instance.
        if (config == null || source.config == config) {
            return if (width == source.width && height == source.height) source
            else Bitmap.createScaledBitmap(source, width, height, true)
        }
    }
    // Bounds are saved so the temporary width x height bounds used for drawing can be undone
    // afterwards.
    val left = bounds.left
    val top = bounds.top
    val right = bounds.right
    val bottom = bounds.bottom
    val bitmap = Bitmap.createBitmap(width, height, config ?: Bitmap.Config.ARGB_8888)
    setBounds(0, 0, width, height)
    draw(Canvas(bitmap))
    setBounds(left, top, right, bottom)
    return bitmap
}

fun Drawable.toBitmapOrNull(
    width: Int = intrinsicWidth,
    height: Int = intrinsicHeight,
    config: Bitmap.Config? = null
): Bitmap? =
    if(this is BitmapDrawable && bitmap == null) null else toBitmap(width, height, config)

/**
 * Lets callers change only some edges, keeping the current values for the rest.
 */
fun Drawable.setBounds(
    left: Int = bounds.left,
    top: Int = bounds.top,
    right: Int = bounds.right,
    bottom: Int = bounds.bottom
) {
    setBounds(left, top, right, bottom)
}
