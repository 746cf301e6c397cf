/*
 * Defines a logging contract with five levels, each in varargs, String and Object message forms,
 * with or without a Throwable, plus setup through init, runtime console and file level changes,
 * upload with a listener, and close.
 */
package app.logging;

import ad.upload.LogConfig;
import ad.upload.UploadListener;
import ad.upload.UploadParams;

public interface Logger2 {

    void init(LogConfig config);

    /**
     * Varargs forms take several message parts under one tag, while the single-message forms below
     * take one String or Object.
     */
    void logInfo(String tag, Object... args);

    void logWarn(String tag, Object... args);

    void logDebug(String tag, Object... args);

    void logError(String tag, Object... args);

    void logVerbose(String tag, Object... args);

    void logVerbose(String tag, String msg);

    void logVerbose(String tag, Object msg);

    void logVerbose(String tag, String msg, Throwable tr);

    void logVerbose(String tag, Object msg, Throwable tr);

    void logDebug(String tag, String msg, Throwable tr);

    void logDebug(String tag, String msg);

    void logDebug(String tag, Object msg);

    void logDebug(String tag, Object msg, Throwable tr);

    void logInfo(String tag, String msg);

    void logInfo(String tag, Object msg);

    void logInfo(String tag, String msg, Throwable tr);

    void logInfo(String tag, Object msg, Throwable tr);

    void logWarn(String tag, String msg);

    void logWarn(String tag, Object msg);

    /**
     * The warn overload taking a String and a Throwable is named logWarnWithThrowable, unlike the other
     * levels.
     */
    void logWarnWithThrowable(String tag, String msg, Throwable tr);

    void logWarn(String tag, Object msg, Throwable tr);

    void logError(String tag, String msg);

    void logError(String tag, Object msg);

    void logError(String tag, String msg, Throwable tr);

    void logError(String tag, Object msg, Throwable tr);

    /**
     * Level values are plain ints whose meaning is left to the implementation.
     */
    void setConsoleLevel(int level);

    void setFileLevel(int level);

    /**
     * The listener reports the upload outcome back to the caller.
     */
    void upload(UploadParams params, UploadListener listener);

    /**
     * Ends logging for this instance.
     */
    void close();
}
