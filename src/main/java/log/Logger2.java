/*
 * Contract for a logger that writes tagged, leveled messages and flushes them.
 */
package log;

import com.oplus.log.core.LogCore;

public interface Logger2 {
    void flush();

    void onIdle();

    void reset();

    void setCallback(LogCore.Callback callback);

    void write(String tag, String msg, byte level, int type);
}
