/*
 * Joins two strings and writes them as one debug line.
 */
package app.launch;

import app.log.McsLog;

public final class PairLog {
    public static void logPair(String str, String str2) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(str2);
        McsLog.debug(sb.toString());
    }
}
