/*
 * Caches application icons as PNG files in a private directory and hands them out as File objects
 * or FileProvider content URIs. A lookup first checks the directory; a miss runs cacheAppIcon on a
 * two-thread executor, which renders the PackageManager icon to a bitmap, writes it through a temp
 * file and then queues cleanCache. UsageTracker keeps up to 100 file-name-to-last-use-time
 * entries, mirrored to SharedPreferences. cleanCache uses it to delete untracked files and entries
 * older than three days, then the least recently used icons once the directory grows past
 * MAX_CACHE_SIZE.
 */
package app.image.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.LruCache;

import androidx.core.content.FileProvider;

import app.log.McsLog;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageManager {

    public static final String TAG = "ImageManager";
    /**
     * Entries last used more than three days (259,200,000 ms) before a cleanup pass are deleted by
     * cleanCache.
     */
    public static final long MAX_ENTRY_AGE_MILLIS = TimeUnit.DAYS.toMillis(3);
    public static volatile ImageManager instance;
    /**
     * Trimming starts only above 10 MiB (10,485,760 bytes) and then deletes down to
     * CLEAN_THRESHOLD, 9 MiB (9,437,184 bytes), so each pass frees at least 1 MiB. Both are static
     * and replaceable through setCacheSizeLimits.
     */
    public static long MAX_CACHE_SIZE = 10 * 1024 * 1024;
    public static long CLEAN_THRESHOLD = 9 * 1024 * 1024;
    public static final String CACHE_DIR_NAME = "cache_images";
    public static final String ICON_FILE_PREFIX = "app_icon_";

    public final Context appContext;
    public final File cacheDir;
    public final String fileProviderAuthority;
    /**
     * Two fixed workers with a 64-task queue; once both are busy and the queue is full, submit and
     * execute throw RejectedExecutionException. Icon writes and cleanup passes share these workers
     * and can run at the same time.
     */
    public final ExecutorService executor = new ThreadPoolExecutor(
            2, 2, 6L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(64),
            new NamedThreadFactory("LiquidImageManager")
    );
    public final PackageManager packageManager;
    public final UsageTracker usageTracker;
    /**
     * Done futures are pruned on each new submit; cancelPendingTasks clears the rest.
     */
    public final List<Future<?>> pendingFutures = Collections.synchronizedList(new ArrayList<>());

    public static long getMaxEntryAge() {
        return MAX_ENTRY_AGE_MILLIS;
    }

    /**
     * The volatile field plus the second null check inside the lock keep two racing callers from
     * each building an instance; later calls ignore their context.
     */
    public static ImageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageManager.class) {
                if (instance == null) {
                    instance = new ImageManager(context);
                }
            }
        }
        return instance;
    }


    public ImageManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.cacheDir = new File(context.getFilesDir(), CACHE_DIR_NAME);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // FileProvider.getUriForFile accepts this authority only if a matching provider is
        // declared with paths covering cacheDir; otherwise toContentUri returns null.
        this.fileProviderAuthority = appContext.getPackageName() + ".liquid.card.icon.file.provider";
        this.usageTracker = new UsageTracker(appContext);
        usageTracker.loadFromPrefs();
        this.packageManager = context.getPackageManager();
    }

    /**
     * On a hit the callback runs at once on the calling thread; on a miss it runs later on a
     * worker, or at once with null if the task is refused. Package com.example.app maps to
     * app_icon_com_example_app.png.
     */
    public final void fetchIcon(final String packageName, final FileCallback callback) {
        final String fileName = ICON_FILE_PREFIX + packageName.replace(".", "_") + ".png";
        final File cacheFile = new File(cacheDir, fileName);

        if (cacheFile.exists()) {
            usageTracker.markUsed(fileName);
            callback.onFileReady(cacheFile);
            return;
        }

        try {
            Future<?> future = executor.submit(() -> cacheAppIcon(packageName, cacheFile, fileName, callback));
            // Iterating a synchronizedList needs an explicit lock on it; pruning finished futures
            // here keeps the list from growing with every request.
            synchronized (pendingFutures) {
                Iterator<Future<?>> it = pendingFutures.iterator();
                while (it.hasNext()) {
                    if (it.next().isDone()) {
                        it.remove();
                    }
                }
                pendingFutures.add(future);
            }
        } catch (RejectedExecutionException e) {
            // Both workers are busy and 64 tasks are queued, so the caller gets null.
            callback.onFileReady(null);
        }
    }

    /**
     * cancel(true) interrupts running tasks, and a task cancelled before it starts never calls its
     * callback. Cleanup passes are not tracked and keep running.
     */
    public void cancelPendingTasks() {
        synchronized (pendingFutures) {
            for (Future<?> future : pendingFutures) {
                if (!future.isDone()) {
                    future.cancel(true);
                }
            }
            pendingFutures.clear();
        }
    }


    public final void scheduleCleanup() {
        try {
            executor.execute(this::cleanCache);
        } catch (RejectedExecutionException e) {
            // The queue is full; a later write queues another pass.
        }
    }

    /**
     * A null key marks an untracked file, so there is no tracker entry to drop. Removing a key
     * fires entryRemoved, which rewrites the whole preferences file.
     */
    public final void deleteCacheFile(File file, String key) {
        if (file.exists()) {
            if (file.delete()) {
                if (key != null) {
                    usageTracker.remove(key);
                }
            } else if (McsLog.isLogEnabled()) {
                McsLog.warnTagged(TAG, "Failed to delete cache file: " + file.getName());
            }
        }
    }

    public final Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1; clamping gives a 1x1 bitmap instead of
        // createBitmap throwing on a non-positive size.
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static class UsageTracker {
        public static final int MAX_ENTRIES = 100;
        public static final String PREFS_NAME = "image_usage";

        public final LruCache<String, Long> usageCache;
        public final Context context;

        public UsageTracker(Context context) {
            this.context = context;
            // With the default sizeOf each entry counts as 1, giving a 100-name limit.
            // entryRemoved fires on eviction, on remove and when put replaces a value, so each of
            // these saves preferences.
            this.usageCache = new LruCache<String, Long>(MAX_ENTRIES) {
                @Override
                public void entryRemoved(boolean evicted, String key, Long oldValue, Long newValue) {
                    saveToPrefs();
                }
            };
        }

        public Set<String> getCachedNames() {
            return new HashSet<>(usageCache.snapshot().keySet());
        }

        /**
         * Sorted by stored time, oldest first: for a=300, b=100, c=200 the result is b, c, a.
         */
        public List<String> getNamesByLeastRecentUse() {
            Map<String, Long> snapshot = usageCache.snapshot();
            List<Map.Entry<String, Long>> entries = new ArrayList<>(snapshot.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<String, Long>>() {
                @Override
                public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                    return o1.getValue().compareTo(o2.getValue());
                }
            });
            List<String> result = new ArrayList<>();
            for (Map.Entry<String, Long> entry : entries) {
                result.add(entry.getKey());
            }
            return result;
        }

        /**
         * False for untracked names. Four days after the stored time, 345,600,000 ms exceeds the
         * limit; exactly three days does not. The get also moves the name to the newest end of the
         * LruCache.
         */
        public boolean isExpired(String key, long now) {
            Long timestamp = usageCache.get(key);
            return timestamp != null && (now - timestamp) > MAX_ENTRY_AGE_MILLIS;
        }

        public void loadFromPrefs() {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            Map<String, ?> all = prefs.getAll();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                if (entry.getValue() instanceof Long) {
                    usageCache.put(entry.getKey(), (Long) entry.getValue());
                }
            }
        }

        public void remove(String key) {
            usageCache.remove(key);
        }

        public void saveToPrefs() {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            // Clearing first drops names that have left the cache; apply writes asynchronously.
            editor.clear();
            for (Map.Entry<String, Long> entry : usageCache.snapshot().entrySet()) {
                editor.putLong(entry.getKey(), entry.getValue());
            }
            editor.apply();
        }

        public void markUsed(String key) {
            usageCache.put(key, System.currentTimeMillis());
        }
    }

    public void getIconUri(final String packageName, final UriCallback callback) {
        final String fileName = ICON_FILE_PREFIX + packageName.replace(".", "_") + ".png";
        final File cacheFile = new File(cacheDir, fileName);
        if (cacheFile.exists()) {
            usageTracker.markUsed(fileName);
            // Only this path updates the modification time; eviction reads UsageTracker
            // timestamps.
            touchFile(cacheFile);
            callback.onUriReady(toContentUri(cacheFile));
            return;
        }
        fetchIcon(packageName, cachedFile -> notifyUri(callback, cachedFile));
    }

    public final long calculateCacheSize() {
        long size = 0;
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    @Nullable
    public final Uri toContentUri(File file) {
        try {
            return FileProvider.getUriForFile(appContext, fileProviderAuthority, file);
        } catch (IllegalArgumentException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "FileProvider error: " + e.getMessage());
            }
            return null;
        }
    }

    public final void cacheAppIcon(String packageName, File cacheFile, String fileName, FileCallback callback) {
        try {
            Drawable icon = packageManager.getApplicationIcon(packageName);
            Bitmap iconBitmap = drawableToBitmap(icon);

            if (iconBitmap != null) {
                // Writing elsewhere and renaming keeps half-written PNGs out of cacheDir, so
                // fetchIcon's existence check sees only complete files.
                File tempFile = File.createTempFile(fileName, ".tmp", appContext.getCacheDir());
                try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                    iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                // Tracking the name before the file appears keeps cleanCache, which deletes
                // untracked files, from treating the new icon as stray.
                usageTracker.markUsed(fileName);
                if (!tempFile.renameTo(cacheFile)) {
                    tempFile.delete();
                    throw new IOException("Failed to move icon into cache: " + fileName);
                }
                scheduleCleanup();
                callback.onFileReady(cacheFile);
            } else {
                callback.onFileReady(null);
            }
        } catch (PackageManager.NameNotFoundException | IOException e) {
            if (McsLog.isLogEnabled()) {
                ErrorLogger.logError(e, new StringBuilder("Cache app icon failed: "), TAG);
            }
            callback.onFileReady(null);
        }
    }

    // Drops untracked and expired icons, then trims least recently used ones down to the threshold
    public final void cleanCache() {
        final long now = System.currentTimeMillis();

        File[] files = cacheDir.listFiles();
        if (files == null) return;

        Set<String> trackedKeys = usageTracker.getCachedNames();
        for (File file : files) {
            String name = file.getName();
            // Files with no usage entry, such as ones whose name was evicted from the 100-name
            // tracker, are removed.
            if (!trackedKeys.contains(name)) {
                deleteCacheFile(file, null);
                continue;
            }
            if (usageTracker.isExpired(name, now)) {
                deleteCacheFile(file, name);
            }
        }

        long totalSize = calculateCacheSize();
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "begin currentSize: " + totalSize + ",MAX_CACHE_SIZE:" + MAX_CACHE_SIZE + ",CLEAN_THRESHOLD:" + CLEAN_THRESHOLD);
        }
        // At or below the maximum nothing more goes; for example 9.5 MiB stays although it exceeds
        // CLEAN_THRESHOLD.
        if (totalSize <= MAX_CACHE_SIZE) {
            return;
        }

        // Deletes oldest first until the running total reaches CLEAN_THRESHOLD. With 10.5 MiB and
        // oldest files of 0.8 MiB each, two deletions leave 8.9 MiB and the loop stops. Tracked
        // names whose file is gone are skipped without changing the total.
        List<String> deletionOrder = usageTracker.getNamesByLeastRecentUse();
        for (String key : deletionOrder) {
            if (totalSize <= CLEAN_THRESHOLD) break;

            File target = new File(cacheDir, key);
            if (target.exists()) {
                totalSize -= target.length();
                deleteCacheFile(target, key);
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "for currentSize: " + totalSize + ",MAX_CACHE_SIZE:" + MAX_CACHE_SIZE + ",CLEAN_THRESHOLD:" + CLEAN_THRESHOLD);
                }

            }
        }
        usageTracker.saveToPrefs();
    }


    /**
     * A null file from a failed or refused fetch becomes a null URI.
     */
    public final void notifyUri(UriCallback callback, File file) {
        if (file != null) {
            callback.onUriReady(toContentUri(file));
        } else {
            callback.onUriReady(null);
        }
    }


    public void cleanup() {
        scheduleCleanup();
    }


    /**
     * Invalid pairs are ignored and the old limits stay: (20 MiB, 15 MiB) is accepted, (5 MiB, 5
     * MiB) or a zero is not. The fields are static, so every instance and the next cleanCache see
     * the change.
     */
    public void setCacheSizeLimits(long maxSize, long cleanupThreshold) {
        if (maxSize <= 0 || cleanupThreshold <= 0 || cleanupThreshold >= maxSize) {
            return;
        }
        MAX_CACHE_SIZE = maxSize;
        CLEAN_THRESHOLD = cleanupThreshold;
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "setCacheSizeLimits, MAX_CACHE_SIZE:" + MAX_CACHE_SIZE + " CLEAN_THRESHOLD:" + CLEAN_THRESHOLD);
        }
    }


    public final void touchFile(File file) {
        file.setLastModified(System.currentTimeMillis());
    }

}
