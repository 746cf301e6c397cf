/*
 * Describes one image to prefetch: its URL, optional bitmap decode options, a preload flag and a
 * priority. Equality, hash and cache key all come only from the URL, so tasks that differ only in
 * options or priority are treated as the same.
 */
package app.image;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PrefetchTask {

    public static final int DEFAULT_PRIORITY = 10;


    public String url;
    public BitmapFactory.Options options;
    public boolean preload;
    public int priority;


    public PrefetchTask(@NonNull String url, @Nullable BitmapFactory.Options options, boolean preload, int priority) {
        this.url = url;
        this.options = options;
        this.preload = preload;
        this.priority = priority;
    }


    /**
     * Returns null for a null or empty URL, which lets callers pass it straight to addIfNotNull.
     */
    @Nullable
    public static PrefetchTask create(@Nullable String url, @Nullable BitmapFactory.Options options, boolean canBePreload, int priority) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return new PrefetchTask(url, options, canBePreload, priority);
    }

    /**
     * Same null rule as create; otherwise the task has no decode options, has preload on and uses
     * DEFAULT_PRIORITY (10).
     */
    @Nullable
    public static PrefetchTask ofUrl(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return new PrefetchTask(url, null, true, DEFAULT_PRIORITY);
    }

    /**
     * The key is the decimal text of the URL's String hash, so it may be negative, such as
     * "-1234". Distinct URLs can share a key.
     */
    public String getKey() {
        return String.valueOf(url.hashCode());
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }


        PrefetchTask that = (PrefetchTask) o;
        return url.equals(that.url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
