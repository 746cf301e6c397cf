/*
 * Collects column values into one ContentValues through chained put calls, each returning the same
 * Builder, and hands the filled object out through getValues or the public values field.
 */
package app.database;

import android.content.ContentValues;

import com.heytap.mcs.cipher.AESUtil;

public class ContentBuilders {

    /**
     * Builds ContentValues via fluent put methods.
     */
    public static class Builder {
        public final ContentValues values = new ContentValues();

        public ContentValues getValues() {
            return this.values;
        }

        public Builder putInteger(String key, Integer v) {
            this.values.put(key, v);
            return this;
        }

        public Builder putLong(String key, Long v) {
            this.values.put(key, v);
            return this;
        }

        public Builder putString(String key, String v) throws Exception {
            return putEncryptedString(key, v, false);
        }

        /**
         * With encrypt true the string is replaced by the result of AESUtil.encrypt before it is
         * stored; putString calls this with false, so it stores the text unchanged but still
         * declares the checked exception.
         */
        public Builder putEncryptedString(String key, String v, boolean encrypt) throws Exception {
            String out = encrypt ? AESUtil.encrypt(v) : v;
            this.values.put(key, out);
            return this;
        }

        public Builder putBoolean(String key, boolean v) {
            this.values.put(key, Boolean.valueOf(v));
            return this;
        }

        public Builder putBlob(String key, byte[] v) {
            this.values.put(key, v);
            return this;
        }
    }
}
