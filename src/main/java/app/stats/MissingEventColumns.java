/*
 * Column names for the missing_event table; BaseColumns adds the _id key column.
 */
package app.stats;

import android.provider.BaseColumns;

public interface MissingEventColumns extends BaseColumns {

    public static final String LOG_TAG        = "log_tag";
    public static final String EVENT_ID       = "event_id";
    public static final String EVENT_MAP_JSON = "event_map_json";
    public static final String SORT_TIMESTAMP = "sort_timestamp";
}
