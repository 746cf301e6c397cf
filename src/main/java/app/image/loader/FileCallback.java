package app.image.loader;

import compat.annotations.Nullable2;

import java.io.File;

public interface FileCallback {
    /**
     * file is null when the icon could not be loaded or written.
     */
    void onFileReady(@Nullable2 final File file);
}
