/*
 * Declares the operations a log backend provides: configuration through init and levels, event
 * logging, flushing, and uploading stored logs with a listener for the outcome.
 */
package app.logging2;

import ad.upload.LogConfig;
import ad.upload.UploadListener;
import ad.upload.UploadParams;
import app.logevent.LogEvent;

/**
 * 类描述: 日志核心层抽象，底层对日志的承载形式不感知
 */
public interface LogSink {
    void setLevel(int level);

    void setDebug(boolean debug);

    void init(LogConfig config);

    void log(LogEvent event);

    void flush();

    void setFilterLevel(int level);

    void upload(UploadParams params, UploadListener uploadListener);
}
