/*
 * Samples this process's resident memory from the proc status file on a dedicated looper thread,
 * logging it with a snapshot of the shared executor pool. start creates the thread and posts
 * watchTask at once. Each run either reposts itself or, past the limit, writes one heap dump and
 * calls stop from the looper thread itself.
 */
package evbetra;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;

import app.log3.Logger2;
import app.thread.AppExecutor;
import app.thread.PoolStats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 内存监控器：每分钟检查 /proc/self/status 中的 VmRSS，若超过 512MB，dump heap 并停止监控
 */
public class MemoryWatcher {
    public static final String TAG = "MemoryWatcher";
    public static final long CHECK_INTERVAL_MS = 60_000; // 60秒
    /**
     * 512 * 1024 = 524288, in kB because readVmRssKb returns the kB figure from the status line.
     */
    public static final long MAX_RSS_KB = 512 * 1024;   // 512MB

    public final Context context;
    public Handler handler;
    public HandlerThread handlerThread;

    /**
     * A reading of 0 from a failed read never exceeds the limit, so polling continues; the repost
     * is skipped when handler is null.
     */
    public final Runnable watchTask = new Runnable() {
        @Override
        public void run() {
            PoolStats poolStats = PoolStats.snapshot(AppExecutor.getInstance().getPool());

            long rssKb = readVmRssKb();
            Logger2.debugWithTag(TAG, "DumpMemory rss: " + rssKb + ", stats: " + poolStats);

            if (rssKb > MAX_RSS_KB) {
                Logger2.errorWithTagPlain(TAG, "checkTask, rss > " + MAX_RSS_KB);
                dumpHeap();
                stop();
            } else if (handler != null) {
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    };

    public MemoryWatcher(Context context) {
        // Only the application context is kept, which dumpHeap needs for the external files
        // directory.
        this.context = context.getApplicationContext();
    }

    public void start() {
        Logger2.debugWithTag(TAG, "MemoryWatcher.start");
        handlerThread = new HandlerThread("MemoryWatcherThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(watchTask);
    }

    public void stop() {
        Logger2.debugWithTag(TAG, "MemoryWatcher.stop");
        if (handler != null) {
            handler.removeCallbacks(watchTask);
        }
        if (handlerThread != null) {
            // quitSafely lets the looper finish messages already due and then ends the thread,
            // dropping delayed posts; removeCallbacks above has already removed watchTask.
            handlerThread.quitSafely();
        }
    }

    public static long readVmRssKb() {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("VmRSS:")) {
                    // For a line like "VmRSS:    12345 kB" the split gives "VmRSS:", "12345",
                    // "kB", so index 1 holds the number.
                    String[] parts = line.split("\\s+");
                    return Long.parseLong(parts[1]); // 单位通常是 kB
                }
            }
        } catch (IOException e) {
            Logger2.debugWithTagAndCause(TAG, "Failed to read /proc/self/status", e);
        }
        // Reached when the line is absent or the read fails.
        return 0;
    }

    public final void dumpHeap() {
        File dir = new File(context.getExternalFilesDir(null), "heap_dumps");
        if (!dir.exists() && !dir.mkdirs()) {
            Logger2.errorWithTagPlain(TAG, "Failed to create directory");
            return;
        }

        // The timestamp down to the second keeps successive dumps in separate files.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File dumpFile = new File(dir, "heapdump_" + timestamp + ".hprof");

        try {
            Debug.dumpHprofData(dumpFile.getAbsolutePath());
            Logger2.debugWithTag(TAG, "Heap dump saved: " + dumpFile.getAbsolutePath());
        } catch (IOException e) {
            Logger2.errorWithTagVarargs(TAG, "MemoryWatcher", "Failed to dump heap", e);
        }
    }
}
