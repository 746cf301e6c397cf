package com.heytap.nearx.cloudconfig.impl

import android.database.Cursor

/**
 * A missing column makes getColumnIndex return -1.
 */
object CursorUtils {

    /**
     * Reads the string value of the column named [tag] at the cursor's current row; a missing
     * column or a NULL value gives "".
     */
    @JvmStatic
    fun getStringColumn(cursor: Cursor, tag: String, cloudConfigCode: String): String =
        cursor.getColumnIndex(tag).let { if (it >= 0) cursor.getString(it) ?: "" else "" }
}
