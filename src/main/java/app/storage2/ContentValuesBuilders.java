/*
 * Fluent wrapper over a single ContentValues: each put stores one column value and returns the
 * builder, so calls chain, and getValues hands back the accumulated map.
 */
package app.storage2;

import android.content.ContentValues;

public class ContentValuesBuilders {

    public static class ContentValuesBuilder {
        public final ContentValues values = new ContentValues();

        /**
         * Returns the live instance, so puts made after this call are visible to the caller.
         */
        public ContentValues getValues() {
            return this.values;
        }

        public ContentValuesBuilder putInt(String key, Integer value) {
            values.put(key, value);
            return this;
        }

        public ContentValuesBuilder putLong(String key, Long value) {
            values.put(key, value);
            return this;
        }

        public ContentValuesBuilder putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        public ContentValuesBuilder putBoolean(String key, boolean value) {
            values.put(key, value);
            return this;
        }

        public ContentValuesBuilder putBytes(String key, byte[] value) {
            values.put(key, value);
            return this;
        }
    }

}
