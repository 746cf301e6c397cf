/*
 * ThreadFactory that hands each runnable to LogicDispatcher.Companion.createThread to build the
 * thread; the int-argument constructor ignores its value.
 */
package com.heytap.nearx.tangramconfig.datasource.task;

import java.util.concurrent.ThreadFactory;

public final class LogicThreadFactory implements ThreadFactory {
    public LogicThreadFactory() {}

    @Override
    public final Thread newThread(Runnable runnable) {
        return LogicDispatcher.Companion.createThread(runnable);
    }

    public LogicThreadFactory(int i) {}
}
