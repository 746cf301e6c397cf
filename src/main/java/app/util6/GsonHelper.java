/*
 * Converts between JSON text and objects through one shared Gson instance. Every exception is
 * logged under the GsonHelper tag and replaced by a fallback result instead of being thrown.
 * Parsing falls back to null, so callers must check for it, and serializing falls back to a fixed
 * string.
 */
package app.util6;

import com.google.gson.Gson;

import androidx.annotation.Nullable;

import app.log3.Logger2;

import java.lang.reflect.Type;

public class GsonHelper {

    public static final String TAG = "GsonHelper";

    /**
     * Created once and reused by all four methods; Gson instances are thread-safe, so concurrent
     * callers can share it.
     */
    public static final Gson GSON = new Gson();


    @Nullable
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception throwable) {
            Logger2.errorWithTagAndCausePlain(TAG, "fromJson", throwable);
        }
        return null;
    }

    @Nullable
    public static <T> T fromJsonType(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception throwable) {
            // The label fromJson2 marks Type-based parse failures, keeping them apart from
            // Class-based ones in the log.
            Logger2.errorWithTagAndCausePlain(TAG, "fromJson2", throwable);
        }
        return null;
    }

    public static String toJson(Object obj) {
        try {
            return GSON.toJson(obj);
        } catch (Exception throwable) {
            Logger2.errorWithTagAndCausePlain(TAG, "toJson", throwable);
        }
        // On failure this literal is returned, whereas toJsonType returns an empty string.
        return "toJson error";
    }

    public static String toJsonType(Object obj, Type type) {
        try {
            return GSON.toJson(obj, type);
        } catch (Exception throwable) {
            Logger2.errorWithTagAndCausePlain(TAG, "toJson2", throwable);
        }
        return "";
    }
}
