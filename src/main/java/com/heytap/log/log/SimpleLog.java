package com.heytap.log.log;

import com.heytap.log.Logger;

/**
 * Writes to the logger's files and to the console; without a logger, to the console alone.
 */
public class SimpleLog extends BaseSimpleLog {
    private final Logger logger;

    public SimpleLog(Logger logger) {
        this.logger = logger;
    }

    @Override
    protected boolean printsConsole(int priority) {
        return logger == null || logger.printsConsole(priority);
    }

    @Override
    public void log(int priority, String tag, String msg, boolean needPrintConsole) {
        if (needPrintConsole) {
            android.util.Log.println(priority, tag, String.valueOf(msg));
        }
        if (logger != null) {
            logger.write(priority, tag, msg);
        }
    }
}
