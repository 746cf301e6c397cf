/*
 * Stores downloaded image bytes in an OkHttp DiskLruCache, with one value per entry keyed by
 * PrefetchTask.getKey(). Reads return either a bitmap decoded with the task's options or a raw
 * stream. Writes go through put, which copies a whole source, or through openEditor, whose stream
 * commits the entry when closed. A key can have only one open editor at a time, so a second writer
 * gets null and nothing is written.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.McsLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DiskCache {
    private static final String TAG = "DiskCache";
    /**
     * Passed as the cache's app version, so a journal written under a different value is discarded
     * on open and the cache starts empty.
     */
    private static final int VERSION = 202306;
    /**
     * Byte limit for all entries together; past 10,000,000 bytes the least recently used entries
     * are evicted.
     */
    private static final int MAX_SIZE = 10 * 1000 * 1000; // 10M
    private final DiskLruCache cache;

    /**
     * Adapts an entry editor to a plain OutputStream so callers can write value 0; closing it
     * flushes the buffered sink and then commits, and only that commit makes the entry readable.
     */
    private static class CacheOutputStream extends OutputStream{
        private final DiskLruCache.Editor editor;
        private final BufferedSink sink;

        public CacheOutputStream(DiskLruCache.Editor editor) {
            this.editor = editor;
            this.sink = Okio.buffer(editor.newSink(0));
        }

        @Override
        public void close() throws IOException {
            super.close();
            sink.close();
            editor.commit();
        }

        @Override
        public void flush() throws IOException {
            super.flush();
            sink.flush();
        }

        @Override
        public void write(int b) throws IOException {
            sink.writeByte(b);
        }
    }

    public DiskCache(File cacheDir) {
        // One value per entry, so every read and write uses index 0.
        this.cache = DiskLruCache.create(FileSystem.SYSTEM,
                cacheDir, VERSION,
                1, MAX_SIZE);
        // Initialization reads or rebuilds the journal on disk; a failure is only logged and the
        // object is still built.
        try {
            cache.initialize();
            McsLog.verboseTagged("ImgController", "cache size = " + cache.size());
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        }
    }

    public boolean contains(@NonNull PrefetchTask request) {
        try {
            // Closing the snapshot at once releases its files; a null snapshot means no readable
            // entry.
            try (DiskLruCache.Snapshot snapshot = cache.get(request.getKey())) {
                return snapshot != null;
            }
        } catch (IOException ignore) {
            return false;
        }
    }

    public void delete(@NonNull PrefetchTask request) throws IOException {
        cache.remove(request.getKey());
    }

    @Nullable
    public Bitmap getBitmap(@NonNull PrefetchTask request) throws IOException{
        InputStream is = getStream(request);
        if (is != null) {
            try (InputStream ins = is) {
                return BitmapFactory.decodeStream(ins, null, request.options);
            }
        }
        return null;
    }

    @Nullable
    public InputStream getStream(@NonNull PrefetchTask request) throws IOException {
        // The snapshot is not closed here because the returned stream owns its source, so the
        // caller must close that stream, as getBitmap does.
        DiskLruCache.Snapshot snapshot = cache.get(request.getKey());
        if (snapshot != null) {
            return Okio.buffer(snapshot.getSource(0)).inputStream();
        } else {
            return null;
        }
    }

    @Nullable
    public OutputStream openEditor(@NonNull PrefetchTask request) {
        try {
            DiskLruCache.Editor editor = cache.edit(request.getKey());
            if (editor != null) {
                return new CacheOutputStream(editor);
            } else {
                return null;
            }
        } catch (IOException e) {
            McsLog.errorTaggedThrowable(TAG, e);
        }
        return null;
    }

    public void put(@NonNull PrefetchTask request, @NonNull BufferedSource stream) throws IOException {
        // Null while another edit of this key is open; the write is then skipped without error.
        DiskLruCache.Editor editor = cache.edit(request.getKey());
        if (editor != null) {
            try (BufferedSink sink = Okio.buffer(editor.newSink(0))) {
                sink.writeAll(stream);
                sink.flush();
            } catch (IOException e) {
                // Aborting drops the partial value so a failed copy does not become a readable
                // entry.
                editor.abort();
                throw e;
            }
            editor.commit();
        }
    }

    public void removeEntry(@NonNull PrefetchTask request) throws IOException {
        cache.remove(request.getKey());
    }
}
