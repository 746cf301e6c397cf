/*
 * Provides helpers that read styled attributes into a TypedArray, give it to a caller block and
 * recycle it afterwards, plus a typed system-service lookup.
 */
package app.ui.attrs

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.annotation.StyleRes
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat

/**
 * [Context.obtainStyledAttributes] wrapper that auto-recycles.
 */
inline fun withStyledAttributes(
    context: Context,
    @StyleRes resId: Int,
    attrs: IntArray,
    block: (TypedArray) -> Unit
) {
    // Reads the attrs from the given style resource, without any XML attribute set.
    val array = context.obtainStyledAttributes(resId, attrs)
    block(array)
    // Recycle runs after block returns, so the block must not keep the array for later use.
    array.recycle()
}

/**
 * [Context.obtainStyledAttributes] wrapper that auto-recycles.
 */
inline fun withStyledAttributes(
    context: Context,
    attributeSet: AttributeSet? = null,
    attrs: IntArray,
    @AttrRes defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    block: (TypedArray) -> Unit
) {
    // Default arguments let callers pass only the attrs and the block, for example
    // withStyledAttributes(context, attrs = ids) { ... }.
    val array = context.obtainStyledAttributes(attributeSet, attrs, defStyleAttr, defStyleRes)
    block(array)
    array.recycle()
}

/**
 * Because T is reified, the class is known at the call site, for example
 * getService<ConnectivityManager>().
 */
inline fun <reified T> Context.getService(): T {
    return ContextCompat.getSystemService(this, T::class.java) as T
}
