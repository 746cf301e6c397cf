/*
 * Tracking constants: a three-hour window in milliseconds and a 30-second reconnect interval.
 */
package com.heytap.onepush.connect.track;

public class TrackConfig {
    public static long TRACK_WINDOW_MILLIS = 3L * 3600 * 1000;

    public static long RECONNECT_INTERVAL_SECONDS = 1 * 30L;
}
