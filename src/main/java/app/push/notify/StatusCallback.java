/*
 * Implements StateListener by forwarding each state code to
 * CircularRankingListNotificationMessageProcess.onStatusCode; the int constructor argument is
 * ignored.
 */
package app.push.notify;

import listener.StateListener;

public final class StatusCallback implements StateListener {

    public StatusCallback() {
    }

    @Override
    public final void onStateChanged(int responseCode) {
        CircularRankingListNotificationMessageProcess.onStatusCode(responseCode);
    }

    public StatusCallback(int kind) {
    }

}
