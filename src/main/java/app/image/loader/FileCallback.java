/*
 * Callback that receives a cached file, or null when none could be produced.
 */
package app.image.loader;

import androidx.annotation.Nullable;

import java.io.File;

public interface FileCallback {
    void onFileReady(@Nullable final File file);
}
