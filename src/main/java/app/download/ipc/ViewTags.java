/*
 * Null-tolerant wrappers for keyed view tags: getTag returns null for a null view and casts the
 * tag to the caller's type, and setTag ignores a null view.
 */
package app.download.ipc;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

/**
 * Easy tag map bind and unbind for views.
 */
public class ViewTags {

    public static <T> T getTag(View view, @IdRes int tagKey) {
        try {
            if (null != view) {
                // The cast is unchecked, so a wrong type throws ClassCastException at the caller,
                // outside this try.
                return (T) view.getTag(tagKey);
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> void setTag(View view, @IdRes int tagKey, @NonNull final T data) {
        if (null != view) {
            view.setTag(tagKey, data);
        }
    }
}
