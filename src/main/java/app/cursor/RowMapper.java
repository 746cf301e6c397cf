/*
 * Callback for mapping one cursor row, given alongside a name-to-value map.
 */
package app.cursor;

import android.database.Cursor;

import java.util.Map;

public interface RowMapper {
	void mapRow(Map<String, Object> rowMap, Cursor cursor);
}
