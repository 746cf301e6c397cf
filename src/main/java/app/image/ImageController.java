/*
 * Serves notification images from a disk cache under the app cache directory, falling back to a
 * blocking network fetch when allowed. Downloads go through OkHttpImageFetcher with a
 * PrefetchCallback that streams the body into the same disk cache. On every path the returned
 * bitmap is decoded from disk. A single shared instance is created lazily through the nested
 * holder, and the static helpers run message work on ThreadUtils' fixed pool or on the caller's
 * thread.
 */
package app.image;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.utils.ThreadUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.McsLog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ImageController {
    private final static String TAG = "ImgController";
    private final ImageFetcher fetcher = new OkHttpImageFetcher();
    private final DiskCache diskCache;

    public static class Holder{
        static final ImageController instance = new ImageController();

        public static ImageController getInstance() {
            return instance;
        }
    }

    public static ImageController getInstance() {
        return Holder.getInstance();
    }

    private ImageController() {
        this.diskCache = new DiskCache(new File(BaseApplication.getAppContext().getCacheDir(), "img_cache"));
    }

    public boolean hasCache(PrefetchTask request) {
        try {
            return this.diskCache.contains(request);
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("check img cache fail:" + e);
            }
        }
        return false;
    }

    public void deleteImage(PrefetchTask request) {
        try {
            this.diskCache.delete(request);
            McsLog.verboseTagged(TAG, "delete cache " + request.url);
        } catch (IOException e) {
            McsLog.errorTaggedThrowable(TAG, e);
        }
    }

    public Bitmap loadBitmap(@NonNull PrefetchTask request) {
        Bitmap bitmap = null;
        long startTime = SystemClock.elapsedRealtime();
        try {
            bitmap = diskCache.getBitmap(request);
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        }
        if (bitmap != null) {
            McsLog.verboseTagged(TAG, "hit cache " + request.url);
        }
        McsLog.verboseTagged(TAG, "request.useCache " + request.preload);
        // 如果本地没有且使用缓存缓存中拉取
        if (bitmap == null && !request.preload) {
            bitmap = fetchFromNetwork(request);
            if (bitmap != null) {
                McsLog.verboseTagged(TAG, "fetch on network " + request.url);
            }
        }

        McsLog.verboseTagged(TAG, request.url + " fetch duration "
                + (SystemClock.elapsedRealtime() - startTime));
        return bitmap;
    }

    @Nullable
    private Bitmap fetchFromNetwork(@NonNull PrefetchTask request) {
        // fetch usually runs the download on this thread and calls onComplete before it returns.
        // The wait therefore only blocks when the same key is already being fetched elsewhere and
        // this callback was chained onto it.
        final CountDownLatch latch = new CountDownLatch(1);
        fetcher.fetch(request, new OkHttpImageFetcher.PrefetchCallback(diskCache, request) {
            @Override
            public void onComplete() {
                        latch.countDown();
            }
        });

        // 等待
        try {
            // The timeout is request.priority taken as seconds: with a priority of 5 the caller
            // waits at most 5 seconds, and null is returned on timeout.
            if (!latch.await(request.priority, TimeUnit.SECONDS)) {
                McsLog.errorTagged(TAG, "await timeout " + request.url);
                return null;
            }
        } catch (InterruptedException e) {
            McsLog.errorTagged(TAG, "await error " + request.url + "\n" + e);
            // Restores the interrupt flag that await cleared, so callers up the stack still see
            // it.
            Thread.currentThread().interrupt();
            return null;
        }
        Bitmap bitmap = null;
        // 取缓存
        try {
            // The callback wrote the download into the cache, so the result is decoded from disk;
            // a missing entry yields null and is logged.
            bitmap = diskCache.getBitmap(request);
            if (bitmap == null) {
                McsLog.errorTagged(TAG, "bitmap cache fail " + request.url);
            }
        } catch (Exception e) {
            McsLog.errorTagged(TAG, "cache get error" + request.url + "\n" + e);
        }
        return bitmap;
    }

    public void prefetchImage(@NonNull PrefetchTask request) throws IOException {
        // Entries already cached are not downloaded again; the callback here only logs completion.
        if (diskCache.contains(request)) {
            return;
        }
        fetcher.fetch(request, new OkHttpImageFetcher.PrefetchCallback(diskCache, request) {
            @Override
            public void onComplete() {
                McsLog.verboseTagged(TAG, "prefetch complete " + request.url);
            }
        });
    }

    public static void prefetchInBackground(@Nullable NotificationMessage2 msg) {
        if (msg == null) {
            return;
        }
        // Runs on the fixed pool, so the caller returns before any work is done.
        ThreadUtils.executeFixed(()-> prefetchImages(msg));
    }

    private static void prefetchImages(NotificationMessage2 msg) {
        try {
            // Each collected task has its cached entry deleted. deleteImage logs its own I/O
            // errors, and any other exception stops the loop and is logged here.
            List<PrefetchTask> requests = PrefetchHelper.collectPrefetchTasks(msg, true);
            for (PrefetchTask request : requests) {
                Holder.getInstance().deleteImage(request);
            }

        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        }
    }
    public static void prefetchSync(NotificationMessage2 msg) {
        prefetchImages(msg);
    }

    public void deleteCacheAsync(NotificationMessage2 msg) {
        // clearCache only delegates to PrefetchHelper.prefetchMessage, here on the fixed pool;
        // clearCacheSync runs the same on the caller's thread.
        ThreadUtils.executeFixed(() -> clearCache(msg));
    }
    private static void clearCache(NotificationMessage2 msg) {
        PrefetchHelper.prefetchMessage(msg);
    }

    public static void clearCacheSync(NotificationMessage2 msg) {
        clearCache(msg);
    }
}
