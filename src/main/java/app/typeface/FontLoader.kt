/*
 * Reads a font Typeface from a TypedArray. TypedArray.getFont exists from API 26, which explains
 * the RequiresApi mark.
 */
package app.typeface

import android.content.res.TypedArray
import android.graphics.Typeface
import androidx.annotation.RequiresApi
import androidx.annotation.FontRes
import compat.annotations.FunctionAccessorMarker

@RequiresApi(26)
class FontLoader {
    companion object {
        val instance: FontLoader = FontLoader()
        @FunctionAccessorMarker
        @JvmStatic
        fun loadFont(array: TypedArray, @FontRes i: Int): Typeface {
            // i is an index into the array; the !! throws if getFont returns null.
            return array.getFont(i)!!
        }
    }
}
