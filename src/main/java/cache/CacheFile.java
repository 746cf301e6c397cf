/*
 * Wraps one File at filesDir/dir/name, with text read and written in UTF-8. create and open only
 * build the path without touching the disk, and write makes any missing folders before it replaces
 * the content.
 */
package cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A small text file under the app's files folder, in a subfolder: read whole, written whole.
 */
public class CacheFile {
    public final File file;

    public CacheFile(File file) {
        this.file = file;
    }

    public static CacheFile create(Context context, String dir, String name) {
        return new CacheFile(new File(new File(context.getFilesDir(), dir), name));
    }

    public static CacheFile open(Context context, String dir, String name) {
        return create(context, dir, name);
    }

    public boolean exists() {
        return file.exists();
    }

    public long length() {
        return file.length();
    }

    /**
     * Returns false when the file is absent or cannot be removed.
     */
    public boolean delete() {
        return file.delete();
    }

    public String read() throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length at this moment and the loop stops at end of
            // stream, so a file that shrank yields only the off bytes actually read, and bytes
            // added after this point are not read.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        }
    }

    public String readOrThrow() throws IOException {
        return read();
    }

    /**
     * Replaces the content, creating the folder when it is missing.
     */
    public void write(String text) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // FileOutputStream truncates an existing file first, so writing an empty string leaves an
        // empty file.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
