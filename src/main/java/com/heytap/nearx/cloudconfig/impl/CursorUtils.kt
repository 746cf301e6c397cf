package com.heytap.nearx.cloudconfig.impl

import android.database.Cursor

/**
 * A missing column makes getColumnIndex return -1.
 */
object CursorUtils {

    /**
     * Reads the string value of the column named [tag] at the cursor's current row.
     */
    @JvmStatic
    fun getStringColumn(cursor: Cursor, tag: String, cloudConfigCode: String): String =
        cursor.getString(cursor.getColumnIndex(tag))
}
