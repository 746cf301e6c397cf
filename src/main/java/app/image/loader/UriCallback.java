/*
 * Callback that receives a content Uri, or null when none is available.
 */
package app.image.loader;

import android.net.Uri;

import androidx.annotation.Nullable;

public interface UriCallback {
    void onUriReady(@Nullable final Uri uri);
}
