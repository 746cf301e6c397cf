package app.launch;

import app.log.McsLog;

public final class PairLog {
    /**
     * Joined with no separator, so prefix should end with its own delimiter.
     */
    public static void logPair(String prefix, String value) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        McsLog.debug(sb.toString());
    }
}
