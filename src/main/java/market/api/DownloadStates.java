/*
 * Two download state values: idle is 0, active is 1.
 */
package market.api;

public class DownloadStates {
    public static final int STATE_IDLE   = 0;
    public static final int STATE_ACTIVE = 1;
}
