package app.image.loader;

import android.net.Uri;

import compat.annotations.Nullable2;

public interface UriCallback {
    /**
     * uri is null when no icon file exists or FileProvider rejects the file.
     */
    void onUriReady(@Nullable2 final Uri uri);
}
