/*
 * Shared constants: numeric event codes recorded on a connect session, a milliseconds-per-second
 * factor and the texts of socket error messages.
 */
package app.connection;

public class ConnectCodes {
    /**
     * Event codes are grouped by tens: 1 to 2 reconnect, 11 to 12 connect attempt, 21 to 22 TCP,
     * 31 to 33 connect outcome, 41 to 42 heartbeat and 51 message; a new code fits the range of
     * its group.
     */
    public static final int EVENT_RECONNECT_START = 1;
    public static final int EVENT_RECONNECT_CANCEL = 2;

    public static final int EVENT_CONNECT_START = 11;
    public static final int EVENT_CONNECT_CANCEL = 12;

    public static final int EVENT_TCP_CONNECT_SUCCESS = 21;
    public static final int EVENT_TCP_CONNECT_CANCEL = 22;

    public static final int EVENT_CONNECT_SUCCESS = 31;
    public static final int EVENT_CONNECT_FAILURE = 32;
    public static final int EVENT_CONNECT_CLOSE = 33;

    public static final int EVENT_PING_REQUEST = 41;
    public static final int EVENT_HEARTBEAT_RESPONSE = 42;

    public static final int EVENT_MESSAGE_RECEIVED = 51;

    public static final int MILLIS_PER_SECOND = 1000;

    /**
     * These strings reproduce the wording of common socket error messages, letter case included.
     */
    public static final String ERR_NO_ROUTE_TO_HOST = "No route to host";
    public static final String ERR_CONNECTION_ABORT = "Software caused connection abort";
    public static final String ERR_CONNECTION_RESET = "Connection reset by peer";
    public static final String ERR_CONNECTION_TIMED_OUT = "connection timed out";

    public static final String ERR_NETWORK_UNREACHABLE = "Network is unreachable";
}
