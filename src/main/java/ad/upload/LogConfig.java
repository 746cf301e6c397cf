package ad.upload;

import android.content.Context;

import java.io.File;

/**
 * Settings of a logger: the levels for the console and the log file, the folder of the log files
 * and the tag, which is the name prefix of the files.
 */
public class LogConfig {
    public final String tag;
    public final int consoleLevel;
    public final int fileLevel;
    /**
     * The level of the console sink, the same as consoleLevel.
     */
    public final int logLevel;
    public final String logPath;

    public LogConfig(LogConfigBuilder builder, String logPath) {
        this.tag = builder.namePrefix;
        this.consoleLevel = builder.consoleLogLevel;
        this.fileLevel = builder.fileLogLevel;
        this.logLevel = builder.consoleLogLevel;
        this.logPath = logPath;
    }

    public static class LogConfigBuilder {
        public String namePrefix;
        public int fileLogLevel;
        public int consoleLogLevel;

        /**
         * The log files go to the "log" folder of the app's files.
         */
        public LogConfig build(Context context) {
            return new LogConfig(this, new File(context.getFilesDir(), "log").getAbsolutePath());
        }
    }
}
