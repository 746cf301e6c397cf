/*
 * Creates threads named prefix-1, prefix-2 and so on from an atomic counter shared by all calls.
 * Each thread is forced to non-daemon and normal priority, whatever it inherited from the creating
 * thread.
 */
package app.download.ipc;

import app.download.DownloadLogger;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A ThreadFactory custom implement create thread with a name.
 */
public class NamedThreadFactory implements ThreadFactory {
    public final String namePrefix;
    public final AtomicInteger threadCounter;

    public NamedThreadFactory(String name) {
        this.threadCounter = new AtomicInteger(1);
        this.namePrefix = name;
    }

    @Override
    public Thread newThread(Runnable thread) {
        String name = this.namePrefix + "-" + this.threadCounter.getAndIncrement();
        Thread ret = new Thread(thread, name);
        if (DownloadLogger.debugEnabled) {
            DownloadLogger.debugInfo("threadPool", "create [Thread:" + name + "_" + ret.getId() + "_" + this.hashCode() + "]");
        }
        // A new Thread inherits daemon status and priority from its creator, so both are reset
        // here; 5 equals NORM_PRIORITY.
        if (ret.isDaemon()) {
            ret.setDaemon(false);
        }

        if (ret.getPriority() != Thread.NORM_PRIORITY) {
            ret.setPriority(5);
        }
        return ret;
    }
}
