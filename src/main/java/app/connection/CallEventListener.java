/*
 * Receives connection life-cycle callbacks and turns each one into side effects: a numbered event
 * timestamp on the ConnectSession, a debug log line and, for key outcomes, a notice elsewhere.
 * Connect start, success, close, heartbeat response and message received feed GlobalProfile.
 * Success, failure and close feed the EventTracker. Success, close, failure, frequency limit,
 * fault limit and empty address are reported to a WatchDog. Several callbacks only log, and the
 * listener keeps no state besides the WatchDog it was built with.
 */
package app.connection;

import static app.connection.ConnectCodes.EVENT_CONNECT_CANCEL;
import static app.connection.ConnectCodes.EVENT_CONNECT_CLOSE;
import static app.connection.ConnectCodes.EVENT_CONNECT_FAILURE;
import static app.connection.ConnectCodes.EVENT_CONNECT_START;
import static app.connection.ConnectCodes.EVENT_CONNECT_SUCCESS;
import static app.connection.ConnectCodes.EVENT_HEARTBEAT_RESPONSE;
import static app.connection.ConnectCodes.EVENT_MESSAGE_RECEIVED;
import static app.connection.ConnectCodes.EVENT_PING_REQUEST;
import static app.connection.ConnectCodes.EVENT_RECONNECT_CANCEL;
import static app.connection.ConnectCodes.EVENT_RECONNECT_START;
import static app.connection.ConnectCodes.EVENT_TCP_CONNECT_CANCEL;
import static app.connection.ConnectCodes.EVENT_TCP_CONNECT_SUCCESS;

import android.text.TextUtils;

import com.heytap.onepush.connect.ConnectResult;
import com.heytap.onepush.connect.ConnectSession;
import com.heytap.onepush.connect.track.EventTracker;
import com.heytap.onepush.connect.tools.ChannelUtils;
import app.log3.Logger2;
import connect.profile.GlobalProfile;
import timing.TimeUtils;
import app.watchdog.WatchDog;

public class CallEventListener {
    public static final String TAG = "CallEventListener";

    /**
     * Target for the availability, failure and limit notices; it is set once at construction.
     */
    public final WatchDog connectionManager;

    public CallEventListener(WatchDog connectionManager) {
        this.connectionManager = connectionManager;
    }

    /**
     * Only logs the connection id and packet id; the message is neither consumed nor changed here.
     */
    public void onHandleMessage(Connection2 conn, ConnectSession details, NettyMessage message) {
        Logger2.debugWithTag(TAG, "handleMessage id: " + details.getConnectId() + ", packId: " + message.getPacketId());
    }

    public void onConnectCancel(Connection2 conn, ConnectSession details, Address2 address) {
        details.recordTimestamp(EVENT_CONNECT_CANCEL, false);
        Logger2.debugWithTag(TAG, "onConnectCancel id: " + details.getConnectId() + ", address: " + address + ", state: " + ChannelUtils.describeConnection(conn));
    }

    public void onConnectClose(Connection2 conn, ConnectSession details) {
        details.recordTimestamp(EVENT_CONNECT_CLOSE, false);
        Logger2.debugWithTag(TAG, "onConnectClose id: " + details.getConnectId());
        // Order: the profile is updated first, then the WatchDog learns the service is lost, then
        // the close is tracked. The tracked address comes from the connection's request and is
        // null for a request built with the no-argument constructor.
        GlobalProfile.onConnectClose(details);
        connectionManager.onServiceLost();
        EventTracker.getInstance().onConnectClose(details, conn.request().getAddress());
    }

    public void onConnectFailure(Connection2 conn, ConnectSession details, Address2 address, ConnectResult result) {
        details.recordTimestamp(EVENT_CONNECT_FAILURE, false);
        Logger2.debugWithTag(TAG, "onConnectFailure id: " + details.getConnectId() + ", result: " + result);
        // The failure is tracked with the address passed in, not the one stored on the
        // connection's request.
        connectionManager.onConnectFailed();
        EventTracker.getInstance().onConnectFailure(details, address, result);
    }

    public void onConnectFrequentLimit(Connection2 conn, ConnectSession details, Address2 address) {
        // Records the same EVENT_CONNECT_CANCEL code as onConnectCancel, so the timestamps alone
        // do not tell a frequency-limit rejection from a plain cancel; only the log text and the
        // WatchDog call differ.
        details.recordTimestamp(EVENT_CONNECT_CANCEL, false);
        Logger2.debugWithTag(TAG, "onConnectFrequentLimit id: " + details.getConnectId() + "" +
                ", address: " + address + ", state: " + ChannelUtils.describeConnection(conn));
        connectionManager.onConnectLimit();
    }

    public void onConnectStart(Connection2 conn, ConnectSession details, Address2 address) {
        // Each new attempt first initialises the session's network info and only then stamps
        // EVENT_CONNECT_START.
        details.initNetworkInfo();
        details.recordTimestamp(EVENT_CONNECT_START, false);
        Logger2.debugWithTag(TAG, "onConnectStart id: " + details.getConnectId() + ", address: " + address);
        GlobalProfile.onConnectStart(address);
    }

    public void onConnectSuccess(Connection2 conn, ConnectSession details) {
        details.recordTimestamp(EVENT_CONNECT_SUCCESS, false);
        Logger2.debugWithTag(TAG, "onConnectSuccess id: " + details.getConnectId());
        // The WatchDog is told first, then the tracker gets the address from the connection's
        // request, as in onConnectClose.
        connectionManager.onServiceAvailable();
        EventTracker.getInstance().onConnectSuccess(details, conn.request().getAddress());
        GlobalProfile.onConnectSuccess();
    }

    public void onConnectTcpCancel(Connection2 conn, ConnectSession details) {
        // TCP-level codes 21 and 22 are kept apart from the overall connect outcome codes 31 to
        // 33.
        details.recordTimestamp(EVENT_TCP_CONNECT_CANCEL, false);
        Logger2.debugWithTag(TAG, "onConnectTcpCancel id: " + details.getConnectId() + ", state: " + ChannelUtils.describeConnection(conn));
    }

    public void onConnectTcpSuccess(Connection2 conn, ConnectSession details) {
        details.recordTimestamp(EVENT_TCP_CONNECT_SUCCESS, false);
        Logger2.debugWithTag(TAG, "onConnectTcpSuccess id: " + details.getConnectId() + ", state: " + ChannelUtils.describeConnection(conn));
    }

    public void onFetchAddressEnd(Connection2 conn, ConnectSession details) {
        // Address fetch start and end only log; no timestamp is recorded for them.
        Logger2.debugWithTag(TAG, "onFetchAddressEnd id: " + details.getConnectId());
    }

    public void onFetchAddressStart(Connection2 conn, ConnectSession details) {
        Logger2.debugWithTag(TAG, "onFetchAddressStart id: " + details.getConnectId());
    }

    public void onHeartbeatResponse(Connection2 conn, ConnectSession details) {
        // Heartbeat responses and ping requests are the only events recorded with true as the
        // second argument; every other callback passes false.
        details.recordTimestamp(EVENT_HEARTBEAT_RESPONSE, true);
        Logger2.debugWithTag(TAG, "onHeartbeatResponse id: " + details.getConnectId());
        GlobalProfile.onHeartbeatResponse();
    }

    public void onMessageReceived(Connection2 conn, ConnectSession details) {
        details.recordTimestamp(EVENT_MESSAGE_RECEIVED, false);
        Logger2.debugWithTag(TAG, "onMessageReceived id: " + details.getConnectId());
        GlobalProfile.onMessageReceived();
    }

    public void onSendMessageComplete(Connection2 conn, ConnectSession details, String messageType, long messageId) {
        // TextUtils.equals accepts a null messageType; only the exact, case-sensitive text
        // "PingRequest" records EVENT_PING_REQUEST, and every other type is just logged.
        if (TextUtils.equals(messageType, "PingRequest")) {
            details.recordTimestamp(EVENT_PING_REQUEST, true);
        }
        Logger2.debugWithTag(TAG, "onSendMessageComplete id: " + details.getConnectId() + ", messageType: " + messageType + ", messageId: " + messageId);
    }

    public void onReConnectCallCancel(Connection2 conn, ConnectSession details) {
        // Ordinary, offline, empty-address and fault-limit reconnect cancellations all record
        // EVENT_RECONNECT_CANCEL (2); the log text and any WatchDog call tell them apart.
        details.recordTimestamp(EVENT_RECONNECT_CANCEL, false);
        Logger2.debugWithTag(TAG, "reConnectCallCancel id: " + details.getConnectId() + ", state: " + ChannelUtils.describeConnection(conn));
    }

    public void onReConnectCallCancelWhenOffline(Connection2 conn, ConnectSession details) {
        details.recordTimestamp(EVENT_RECONNECT_CANCEL, false);
        Logger2.debugWithTag(TAG, "reConnectCallCancelWhenOffline id: " + details.getConnectId());
    }

    public void onReConnectCallStart(Connection2 conn, ConnectSession identity) {
        // The session is reset before EVENT_RECONNECT_START is recorded, so the start stamp is
        // written into the session after the reset.
        identity.reset();
        identity.recordTimestamp(EVENT_RECONNECT_START, false);
        Logger2.debugWithTag(TAG, "reConnectCallStart id: " + identity.getConnectId());
    }

    public void onReConnectOnEmptyAddress(Connection2 conn, ConnectSession identity) {
        identity.recordTimestamp(EVENT_RECONNECT_CANCEL, false);
        Logger2.debugWithTag(TAG, "reConnectOnEmptyAddress id: " + identity.getConnectId());
        // Reported through the WatchDog from getInstance, not through the connectionManager field
        // used by the other callbacks.
        WatchDog.getInstance().onEmptyAddress();
    }

    public void onReConnectTaskCancel(Connection2 conn, ConnectSession details) {
        Logger2.debugWithTag(TAG, "reConnectTaskCancel id: " + details.getConnectId() + ", state: " + ChannelUtils.describeConnection(conn));
    }

    /**
     * local is the newly scheduled session with its delay, old is the session it replaces, and
     * delME is the time the old one still had left; all of these are only logged.
     */
    public void onReConnectTaskReplace(Connection2 conn, ConnectSession local, long delayMs, ConnectSession old, long delME) {
        Logger2.debugWithTag(TAG, "reConnectTaskReplace id: " + local.getConnectId()
                + ", delayTime: " + TimeUtils.formatDuration(delayMs)
                + ", old: " + old.getConnectId()
                + ", remainTime: " + TimeUtils.formatDuration(delME));
    }

    public void onReConnectTaskStart(Connection2 conn, ConnectSession local, long delayMs) {
        Logger2.debugWithTag(TAG, "reConnectTaskStart id: " + local.getConnectId() + ", delayTime: " + TimeUtils.formatDuration(delayMs));
    }

    public void onReConnectWhenFaultLimit(Connection2 conn, ConnectSession details) {
        details.recordTimestamp(EVENT_RECONNECT_CANCEL, false);
        Logger2.debugWithTag(TAG, "reConnectWhenFaultLimit id: " + details.getConnectId());
        // Records the cancel and then reports the fault limit to the WatchDog.
        connectionManager.onFaultLimit();
    }

    public void onShutdownGracefully(Connection2 conn, ConnectSession details) {
        Logger2.debugWithTag(TAG, "shutdownGracefully id: " + details.getConnectId());
    }
}
