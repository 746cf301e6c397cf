/*
 * Holds two integer defaults, a ping interval and a retry limit.
 */
package app.config7;

public class StatisticDefaults {


    public static final int DEFAULT_PING_INTERVAL = 26;


    public static final int DEFAULT_RETRY_LIMIT = 36;



}
