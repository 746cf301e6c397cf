/*
 * Implements Logger2 by turning each call into an event and handing it to a DatabaseManager
 * dispatcher with a numeric kind: 1 config, 2 log, 3 upload, 5 flush, 6 console level, 7 file
 * level. init stores the levels, sets the log path, creates the dispatcher and sends the config;
 * only when all of that succeeds does it set `enabled`, which every other method checks first, so
 * a failed init leaves the whole logger inert. Logging overloads map to levels 1 verbose to 5
 * error and to format 2 for varargs or 1 for a single message, then meet in writeLog, which
 * filters by level. close clears `enabled` and sends a flush.
 */
package app.logging;

import ad.upload.LogConfig;
import ad.upload.UploadListener;
import ad.upload.UploadParams;

import app.logging.event.ConfigEvent;
import app.logging.event.ConsoleLevelEvent;
import app.logging.event.FileLevelEvent;
import app.logging.event.FlushEvent;
import app.logging.event.LogEvent;
import app.logging.event.UploadEvent;
import app.logging.util.LogUtil;

/**
 * Log logger impl
 */
public class LoggerImpl implements Logger2
{
    /**
     * Volatile so a change made by init or close on one thread is seen by logging threads.
     */
    public volatile boolean enabled = false;

    // 日志事件分发器
    public DatabaseManager config;

    // 从配置获取的控制台日志级别
    public volatile int consoleLevel;

    // 从配置获取的文件日志级别
    public volatile int fileLevel;

    @Override
    public void init(LogConfig config) {
        try {
            // If anything below throws, these levels may already be set, but enabled stays false.
            this.consoleLevel = config.consoleLevel;
            this.fileLevel = config.fileLevel;

            LogUtil.setLogPath(config.logPath);

            this.config = new DatabaseManager();
            ConfigEvent.ConfigEventBuilder configEventBuilder = new ConfigEvent.ConfigEventBuilder();
            configEventBuilder.logConfig = config;
            ConfigEvent configEvent = new ConfigEvent(configEventBuilder);
            this.config.dispatch(configEvent, 1);

            // Set last, so the logger counts as enabled only once the dispatcher exists and has
            // the config.
            this.enabled = true;
        } catch (Exception e) {

        }
    }

    @Override
    public void logInfo(String tag, Object... args) {
        // Level 3 with format 2: args is passed whole as the message object.
        writeLog(3, tag, args, null, 2);
    }

    @Override
    public void logWarn(String tag, Object... args) {
        writeLog(4, tag, args, null, 2);
    }

    @Override
    public void logDebug(String tag, Object... args) {
        writeLog(2, tag, args, null, 2);
    }

    @Override
    public void logError(String tag, Object... args) {
        writeLog(5, tag, args, null, 2);
    }

    @Override
    public void logVerbose(String tag, Object... args) {
        writeLog(1, tag, args, null, 2);
    }

    @Override
    public void logVerbose(String tag, String msg) {
        // Verbose calls reach writeLog but are always dropped there, since level 1 is never
        // written.
        writeLog(1, tag, msg, null, 1);
    }

    @Override
    public void logVerbose(String tag, Object msg) {
        writeLog(1, tag, msg, null, 1);
    }

    @Override
    public void logVerbose(String tag, String msg, Throwable tr) {
        writeLog(1, tag, msg, tr, 1);
    }

    @Override
    public void logVerbose(String tag, Object msg, Throwable tr) {
        writeLog(1, tag, msg, tr, 1);
    }

    @Override
    public void logDebug(String tag, String msg, Throwable tr) {
        writeLog(2, tag, msg, tr, 1);
    }

    @Override
    public void logDebug(String tag, String msg) {
        writeLog(2, tag, msg, null, 1);
    }

    @Override
    public void logDebug(String tag, Object msg) {
        writeLog(2, tag, msg, null, 1);
    }

    @Override
    public void logDebug(String tag, Object msg, Throwable tr) {
        writeLog(2, tag, msg, tr, 1);
    }

    @Override
    public void logInfo(String tag, String msg) {
        writeLog(3, tag, msg, null, 1);
    }

    @Override
    public void logInfo(String tag, Object msg) {
        writeLog(3, tag, msg, null, 1);
    }

    @Override
    public void logInfo(String tag, String msg, Throwable tr) {
        writeLog(3, tag, msg, tr, 1);
    }

    @Override
    public void logInfo(String tag, Object msg, Throwable tr) {
        writeLog(3, tag, msg, tr, 1);
    }

    @Override
    public void logWarn(String tag, String msg) {
        writeLog(4, tag, msg, null, 1);
    }

    @Override
    public void logWarn(String tag, Object msg) {
        writeLog(4, tag, msg, null, 1);
    }

    @Override
    public void logWarnWithThrowable(String tag, String msg, Throwable tr) {
        writeLog(4, tag, msg, tr, 1);
    }

    @Override
    public void logWarn(String tag, Object msg, Throwable tr) {
        writeLog(4, tag, msg, tr, 1);
    }

    @Override
    public void logError(String tag, String msg) {
        writeLog(5, tag, msg, null, 1);
    }

    @Override
    public void logError(String tag, Object msg) {
        writeLog(5, tag, msg, null, 1);
    }

    @Override
    public void logError(String tag, String msg, Throwable tr) {
        writeLog(5, tag, msg, tr, 1);
    }

    @Override
    public void logError(String tag, Object msg, Throwable tr) {
        writeLog(5, tag, msg, tr, 1);
    }

    /**
     * 根据各种情况进行判断，调用写日志方法
     */
    public final void writeLog(int level, String tag, Object msg, Throwable th, int format) {
        try {
            // logan 是否被禁用
            if (!this.enabled) {
                return;
            }

            // verbose级别不写入
            if (level == 1) {
                return;
            }

            // 配置中日志级别的控制用于控制最终日志（终端落地）
            if (!LogUtil.isDebugMode()) {
                // 文件日志级别为-1或当前级别低于文件日志级别时，需开启开关
                if (this.fileLevel == -1 || level < this.fileLevel) {
                    if (!LogGate.isEnabled()) {
                        return;
                    } else {
                        // 开启开关后，控制台日志级别为-1或当前级别低于控制台日志级别时不写入
                        if (this.consoleLevel == -1 || level < this.consoleLevel)
                            return;
                    }
                }
            }

            // TAG非空判断
            if (tag == null)
                return;

            // msg为空时按单个对象格式输出"null"
            if (msg == null) {
                // A null message is logged as the string "null" with single-object format, even
                // for a varargs call.
                format = 1;
                msg = "null";
            }

            LogEvent.LogEventBuilder logEventBuilder = new LogEvent.LogEventBuilder();
            logEventBuilder.level = level;
            logEventBuilder.msg = msg;
            logEventBuilder.tag = tag;
            logEventBuilder.throwable = th;
            // Thread id, name and time are taken here on the calling thread, before dispatch.
            logEventBuilder.threadId = Thread.currentThread().getId();
            logEventBuilder.threadName = Thread.currentThread().getName();
            logEventBuilder.utcTime = System.currentTimeMillis();
            logEventBuilder.format = format;
            LogEvent logEvent = new LogEvent(logEventBuilder);

            this.config.dispatch(logEvent, 2);
        } catch (Exception e) {

        }
    }

    @Override
    public void setConsoleLevel(int level) {
        if (!this.enabled) {
            return;
        }
        try {
            // The field is updated as well as dispatched, because writeLog filters on it directly.
            this.consoleLevel = level;

            ConsoleLevelEvent.ConsoleLevelEventBuilder builder = new ConsoleLevelEvent.ConsoleLevelEventBuilder();
            builder.level = level;
            ConsoleLevelEvent event = new ConsoleLevelEvent(builder);

            this.config.dispatch(event, 6);
        } catch (Exception e) {

        }
    }

    @Override
    public void setFileLevel(int level) {
        if (!this.enabled) {
            return;
        }
        try {
            // Like setConsoleLevel, the local field drives the writeLog filter; the event passes
            // the level on to the dispatcher.
            this.fileLevel = level;

            FileLevelEvent.FileLevelEventBuilder builder = new FileLevelEvent.FileLevelEventBuilder();
            builder.level = level;
            FileLevelEvent event = new FileLevelEvent(builder);

            this.config.dispatch(event, 7);
        } catch (Exception e) {

        }
    }

    @Override
    public void upload(UploadParams params, UploadListener listener) {
        if (!this.enabled) {
            return;
        }
        try {
            UploadEvent.UploadEventBuilder uploadEventBuilder = new UploadEvent.UploadEventBuilder();
            uploadEventBuilder.uploadParams = params;
            uploadEventBuilder.uploadListener = listener;

            UploadEvent uploadEvent = new UploadEvent(uploadEventBuilder);

            this.config.dispatch(uploadEvent, 3);
        } catch (Exception e) {
            if (listener != null) {
                listener.onUploaderFailed("unkown error");
            }
        }
    }

    @Override
    public void close() {

        if (!this.enabled) {
            return;
        }

        // Cleared before the flush is sent, so log calls from here on are dropped and a second
        // close returns early; a later init would build a new dispatcher.
        this.enabled = false;
        try {
            FlushEvent flushEvent = new FlushEvent();
            this.config.dispatch(flushEvent, 5);
        } catch (Exception e) {

        }
    }
}
