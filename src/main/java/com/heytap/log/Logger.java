/*
 * Keeps a log in daily files and uploads chosen files. write formats each line and appends it to a
 * shared buffer; once the buffer reaches the cache size, flush queues writeBuffer on a single
 * writer thread. writeBuffer appends to today's file and then trims the oldest files. init must
 * run first: until then write drops lines, flush does nothing and reportUpload fails. reportUpload
 * runs on the same writer thread, so buffered lines reach the files before files are picked,
 * zipped and posted. The buffer has its own lock, and file work is locked on this object.
 */
package com.heytap.log;

import android.text.TextUtils;

import com.heytap.log.log.BaseSimpleLog;
import com.heytap.log.log.SimpleLog;
import com.heytap.log.uploader.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A log kept in daily files (prefix + yyyyMMdd + ".log") under the app's files/hlog folder. Lines
 * are buffered up to the settings' first cache size, files older than the expiry days are
 * deleted at init, and the oldest go whenever all of them outgrow the allowed size.
 */
public class Logger {
    private static final String DIR = "hlog";
    private static final String SUFFIX = ".log";
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Settings settings;
    private File dir;
    private SimpleLog simpleLog;
    /**
     * Volatile so a setDebug call on one thread is seen by printsConsole on others.
     */
    private volatile boolean debug;
    /**
     * Shared between the logging threads and the writer thread; every access is under its own
     * lock.
     */
    private final StringBuilder buffer = new StringBuilder();
    /**
     * One thread, so file writes and uploads run one at a time in the order they were queued.
     */
    private ExecutorService writer;
    private UploadManager.ReportUploaderListener reporterListener;

    public void init(Settings settings) {
        this.settings = settings;
        // A debug flag turned on by setDebug before init stays on; the settings can only add to
        // it.
        this.debug = debug || settings.isDebug();
        this.dir = new File(settings.getContext().getFilesDir(), DIR);
        dir.mkdirs();
        this.writer = Executors.newSingleThreadExecutor(r -> new Thread(r, "HLog-writer"));
        this.simpleLog = new SimpleLog(this);
        // Expiry days are multiplied as a long. For example, 7 days deletes files last modified
        // more than 604,800,000 ms ago.
        long oldest = System.currentTimeMillis() - settings.getFileExpireDays() * DAY;
        for (File file : getAllFiles()) {
            if (file.lastModified() < oldest) {
                file.delete();
            }
        }
    }

    public BaseSimpleLog getSimpleLog() {
        return simpleLog;
    }

    public Settings getConfig() {
        return settings;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** In debug every line reaches the console, otherwise those at the console level or above. */
    public boolean printsConsole(int priority) {
        // Before init there are no settings, so every line prints.
        return debug || settings == null || priority >= settings.getConsoleLogLevel();
    }

    /** Buffers a line at or above the file level; a full buffer is written out. */
    public void write(int priority, String tag, String msg) {
        if (settings == null || priority < settings.getFileLogLevel()) {
            return;
        }
        // A SimpleDateFormat is made on each call because one instance is not safe to share
        // between threads. The priority letter index is clamped to 0..4: VERBOSE 2 gives 'V', WARN
        // 5 gives 'W', and anything above ERROR gives 'E'.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + "VDIWE".charAt(Math.max(0, Math.min(4, priority - android.util.Log.VERBOSE)))
                + "/" + tag + ": " + msg + "\n";
        boolean full;
        synchronized (buffer) {
            buffer.append(line);
            // The size is checked inside the lock with the append. The flush happens outside it,
            // so the buffer lock is not held while a task is queued.
            full = buffer.length() >= settings.getFisrtCacheSize();
        }
        if (full) {
            // The flush is asynchronous: the lines stay in the buffer until the writer thread
            // takes them.
            flush(false);
        }
    }

    /** An action line: what the user or the program did, with its data. */
    public void a(String tag, String action) {
        a(tag, action, null);
    }

    public void a(String tag, String action, HashMap<String, String> dataAction) {
        // Written at INFO, so dropped when the file level is above INFO; a data map is appended as
        // its toString.
        write(android.util.Log.INFO, tag, "[action] " + action + (dataAction == null ? "" : " " + dataAction));
    }

    public void flush(boolean isSync) {
        if (writer == null) {
            return;
        }
        // A synchronous flush writes on the caller's thread. After shutdown an asynchronous flush
        // is skipped and the lines stay buffered.
        if (isSync) {
            writeBuffer();
        } else if (!writer.isShutdown()) {
            writer.execute(this::writeBuffer);
        }
    }

    private void writeBuffer() {
        String text;
        // The text is taken and the buffer cleared under one lock, so lines appended meanwhile go
        // to the next write and none is written twice.
        synchronized (buffer) {
            if (buffer.length() == 0) {
                return;
            }
            text = buffer.toString();
            buffer.setLength(0);
        }
        // The date is the one at write time, so lines buffered before midnight land in the next
        // day's file.
        String name = settings.getLogNamePrefix() + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + SUFFIX;
        // Locked on this object so writes from the writer thread and synchronous flushes from
        // other threads, and deleteLogFile, do not overlap.
        synchronized (this) {
            // Opened in append mode as UTF-8; a failed write is logged to the console and that
            // text is lost.
            try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, name), true), StandardCharsets.UTF_8)) {
                out.write(text);
            } catch (IOException e) {
                android.util.Log.e("HLog", "write log failed: " + e);
            }
            // Trimming after each write keeps the total near the limit.
            trimToSize();
        }
    }

    private void trimToSize() {
        File[] files = getAllFiles();
        // Sorted oldest first, so deletion starts with the oldest file.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Stops before the last file, so the newest one is kept even when it alone exceeds the
        // limit. For example, files of 30, 30 and 20 MB against 64 MB: deleting the first leaves
        // 50 MB and the loop stops.
        for (int i = 0; i < files.length - 1 && total > settings.getAllLogsFileSize(); i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public File[] getAllFiles() {
        // Only names ending in .log count; listFiles gives null when the folder cannot be listed,
        // and that becomes an empty array.
        File[] files = dir == null ? null : dir.listFiles((d, name) -> name.endsWith(SUFFIX));
        return files == null ? new File[0] : files;
    }

    public void deleteLogFile() {
        // Pending lines are dropped first, so they are not written into a new file after the
        // delete.
        synchronized (buffer) {
            buffer.setLength(0);
        }
        synchronized (this) {
            for (File file : getAllFiles()) {
                file.delete();
            }
        }
    }

    public void setReporterListener(UploadManager.ReportUploaderListener listener) {
        this.reporterListener = listener;
    }

    /** Sends the last hours of log, at least one. */
    public void reportUpload(int hours, String useage, UploadManager.ReportUploaderListener listener) {
        long end = System.currentTimeMillis();
        // At least one hour. For example, hours 3 gives a start 10,800,000 ms before now, and
        // hours 0 gives one hour. The end time doubles as the feature id.
        long start = end - Math.max(1, hours) * 60L * 60 * 1000;
        setReporterListener(listener);
        reportUpload(settings.getBusiness(), String.valueOf(end), start, end, true, "", settings.getMdpName(),
                useage, settings.getMdpSecret());
    }

    /**
     * Packs the files written between startTime and endTime and sends them; the reporter
     * listener hears how it went.
     */
    public void reportUpload(String business, String featureId, long startTime, long endTime, boolean isWifiOnly,
            String extra, String mdpName, String useage, String mdpSecret) {
        // The listener is captured now, so a later setReporterListener does not change who hears
        // about this upload.
        final UploadManager.ReportUploaderListener listener = reporterListener;
        final UploadManager.ReportBody body = new UploadManager.ReportBody(business, featureId, startTime, endTime, useage);
        // Covers both "init never ran" and "quit already ran".
        if (writer == null || writer.isShutdown()) {
            if (listener != null) {
                listener.onReporterFailed("HLog not initialized", body);
            }
            return;
        }
        writer.execute(() -> {
            // Runs on the writer thread, so pending lines reach the files before they are picked.
            writeBuffer();
            List<File> files = new ArrayList<>();
            for (File file : getAllFiles()) {
                // a day's file holds lines from its first write up to its last modification
                if (file.lastModified() >= startTime && file.lastModified() - DAY <= endTime) {
                    files.add(file);
                }
            }
            if (files.isEmpty()) {
                if (listener != null) {
                    listener.onReporterFailed("no log between " + startTime + " and " + endTime, body);
                }
                return;
            }
            // Named by the feature id, or by the end time when the id is empty; a zip with the
            // same name is overwritten.
            File zip = new File(settings.getContext().getCacheDir(), "hlog_" + (TextUtils.isEmpty(featureId) ? endTime : featureId) + ".zip");
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                for (File file : files) {
                    out.putNextEntry(new ZipEntry(file.getName()));
                    // Each file is read whole into memory before it goes into the zip.
                    out.write(java.nio.file.Files.readAllBytes(file.toPath()));
                    out.closeEntry();
                }
            } catch (IOException e) {
                if (listener != null) {
                    listener.onReporterFailed("pack log failed: " + e.getMessage(), body);
                }
                return;
            }
            // With no listener, failures still reach the console through this fallback.
            UploadManager.ReportUploaderListener report = listener != null ? listener : new UploadManager.ReportUploaderListener() {
                @Override
                public void onReporterSuccess(com.heytap.log.uploader.ResponseWrapper responseWrapper) {
                }

                @Override
                public void onReporterFailed(String message, UploadManager.ReportBody reportBody) {
                    android.util.Log.w("HLog", "upload failed: " + message);
                }
            };
            // The upload blocks the writer thread, so queued flushes wait until it returns.
            UploadManager.upload(zip, body, mdpName, report);
            // The zip is deleted once upload returns, whether it succeeded or failed.
            zip.delete();
        });
    }

    /** Writes what is buffered and stops the writer. */
    public void quit() {
        if (writer != null) {
            // Pending lines are written on the caller's thread. Tasks already queued still run
            // after shutdown, and the wait for them is at most one second.
            writeBuffer();
            writer.shutdown();
            try {
                writer.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }
}
