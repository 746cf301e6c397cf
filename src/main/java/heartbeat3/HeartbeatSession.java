/*
 * Captures the local and remote endpoints of a connected socket and lets callers set payloads,
 * cycle values and a retry count through chained setters. It then asks OlkHeartbeatBridge to
 * establish a heartbeat agent for that connection. A successful establish stores the returned
 * proxy key, which pause, resume and stop all require, and stop clears it again. Failures are not
 * thrown: each one becomes a Bundle, holding the event code, the error, the current cycle and a
 * destroy recommendation, that is passed to the bridge's sendEvent. Setters must run before
 * establish, because establish copies the fields into its request at call time.
 */
package heartbeat3;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;

/**
 * 针对一个已连接的Socket，通过OLK建立并管理一个Modem心跳代理
 */
public final class HeartbeatSession {
    /**
     * Bundle keys shared by the establish request, the result bundle and the event bundles that
     * ModemHeartbeatManager reads back; both sides must use the same strings.
     */
    public static final String KEY_FUNCTION = "function";
    public static final String KEY_RESULT = "result";
    public static final String FUNC_BINDER_DIED = "binder_died";

    public static final String KEY_IS_IPV6 = "isIPv6;";
    public static final String KEY_SOURCE_ADDRESS = "saddr";
    public static final String KEY_DEST_ADDRESS = "daddr";
    public static final String KEY_SOURCE_PORT = "sport";
    public static final String KEY_DEST_PORT = "dport";
    public static final String KEY_SEND_PAYLOAD = "sendPayload";
    public static final String KEY_REPLY_PAYLOAD = "replyPayload";
    public static final String KEY_IS_DYNAMIC_CYCLE = "isDynamicCycle";
    public static final String KEY_CYCLE = "cycle";
    public static final String KEY_MAX_CYCLE = "maxCycle";
    public static final String KEY_STEP_CYCLE = "stepCycle";
    public static final String KEY_STEP_CYCLE_SUCCESS_NUM = "stepCycleSuccessNum";
    public static final String KEY_TCP_RETRIES2 = "tcpRetries2";
    public static final String KEY_PROXY_KEY = "proxyKey";

    /**
     * Event codes are passed as the event argument of the bridge's sendEvent and are matched
     * against Message.what in ModemHeartbeatManager; EVENT_IND_PAUSE is the one raised here when
     * the binder dies.
     */
    public static final int EVENT_ESTABLISH = 0x01;

    public static final int EVENT_PAUSE = 0x02;

    public static final int EVENT_RESUME = 0x03;

    public static final int EVENT_STOP = 0x04;

    public static final int EVENT_IND_PAUSE = 0x0b;

    public static final int EVENT_IND_RESUME = 0x0c;

    /**
     * Zero means success; establish, stop, pause and resume compare the bridge's returned code to
     * the literal 0, so this value has to stay zero.
     */
    public static final int RESULT_SUCCESS = 0x00;

    public static final int TYPE_EVENT_CALLBACK = 0x01;

    public static final int RESULT_HEARTBEAT_SENT = 0x64;

    public static final int ERR_ESTABLISH_FAILED = 0xc8;

    public static final int ERR_REPLY_TIMEOUT = 0x12c;

    public static final int ERR_INVALID_PROXY_KEY = 0x190;

    public static final int ERR_PREEMPTED = 0x1f4;

    public static final int ERR_OLK_BASE = 0x514;

    public static final int ERR_IPC = 0x515;

    public static final int ERR_STOP_FAILED = 0x516;

    /**
     * ModemHeartbeatManager treats this code like success and does not disable the heartbeat on
     * it.
     */
    public static final int ERR_ALREADY_PAUSED = 0x517;

    public static final int ERR_PARSE_ADDRESS = 0x518;

    public static final int ERR_PARSE_DATA = 0x519;

    public static final int ERR_SERIALIZE_ADDRESS = 0x51a;

    public static final int ERR_SERIALIZE_DATA = 0x51b;

    public static final int ERR_SERIALIZE_CALLBACK = 0x51c;

    public static final int ERR_SERIALIZE_RESULT = 0x51d;

    public static final int ERR_NO_SERVER_ADDRESS = 0x51e;

    public static final int ERR_ENGINE_CLOSED = 0x51f;

    public static final int ERR_BINDER_DIED = 0x520;

    public static final int ERR_INTERNAL = 0x577;

    public static final int ERR_UNCLASSIFIED = 0x578;

    public static final String FUNC_HEARTBEAT_EVENT = "heartbeat_event";
    public static final String KEY_EVENT = "event";

    /**
     * 当前心跳周期
     */
    public static final String KEY_CURRENT_CYCLE = "currentCycle";

    /**
     * 是否建议销毁代理
     */
    public static final String KEY_RECOMMEND_DESTROY = "recommendDestroy";
    public static final String KEY_SEND_COUNT = "sendCount";
    public static final String KEY_REPLY_COUNT = "replyCount";
    public static final String TAG = "Connect_";

    /**
     * Endpoint fields are filled only by the constructor and keep null or zero when the socket was
     * not connected.
     */
    public boolean ipv6;
    public String localAddress;
    public int localPort;
    public String remoteAddress;
    public int remotePort;
    public String sendPayload;
    public String replyPayload;
    /**
     * Configuration fields are copied as they are into the establish request; dynamicCycle becomes
     * true only through setCycleConfig.
     */
    public boolean dynamicCycle;
    public int cycle;
    public int maxCycle;
    public int stepCycle;
    public int stepCycleSuccessNum;
    public int tcpRetries;
    public final OlkHeartbeatBridge olkBridge;
    /**
     * Key from a successful establish; while it is null or empty, pause, resume and stop report
     * ERR_INVALID_PROXY_KEY instead of calling the bridge.
     */
    public String proxyKey;

    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public HeartbeatSession(@NonNull Socket socket, @NonNull OlkHeartbeatBridge bridge) {
        // On an unconnected socket every endpoint field keeps its default, so establish would send
        // null addresses and zero ports.
        if (socket.isConnected()) {
            InetAddress address = socket.getLocalAddress();
            if (address != null) {
                localAddress = address.getHostAddress();
            }
            localPort = socket.getLocalPort();
            address = socket.getInetAddress();
            if (address != null) {
                remoteAddress = address.getHostAddress();
            }
            remotePort = socket.getPort();
            // ipv6 follows the remote address because address was reassigned just above; when that
            // address is null, instanceof yields false.
            ipv6 = address instanceof Inet6Address;
        }
        olkBridge = bridge;
    }

    @RequiresPermission(allOf = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK })
    public boolean establish() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_IPV6, ipv6);
        bundle.putString(KEY_SOURCE_ADDRESS, localAddress);
        bundle.putString(KEY_DEST_ADDRESS, remoteAddress);
        bundle.putInt(KEY_SOURCE_PORT, localPort);
        bundle.putInt(KEY_DEST_PORT, remotePort);
        bundle.putString(KEY_SEND_PAYLOAD, sendPayload);
        bundle.putString(KEY_REPLY_PAYLOAD, replyPayload);
        bundle.putInt(KEY_CYCLE, cycle);
        bundle.putInt(KEY_MAX_CYCLE, maxCycle);
        bundle.putInt(KEY_STEP_CYCLE, stepCycle);
        bundle.putInt(KEY_STEP_CYCLE_SUCCESS_NUM, stepCycleSuccessNum);
        bundle.putBoolean(KEY_IS_DYNAMIC_CYCLE, dynamicCycle);
        bundle.putInt(KEY_TCP_RETRIES2, tcpRetries);

        // The callback is registered before the agent request; if registration fails, no establish
        // call is made and an ESTABLISH event with ERR_ESTABLISH_FAILED is reported.
        boolean callbackValid = olkBridge.registerOlkCallback();
        if (!callbackValid) {
            Log.e(TAG, "failed to establish due to invalid callback!");
            sendEvent(EVENT_ESTABLISH, ERR_ESTABLISH_FAILED);
            return false;
        }

        Bundle retBundle = olkBridge.establishAgent(bundle);
        if (retBundle != null && !retBundle.isEmpty()) {
            // A result bundle without a result key reads as -1, which counts as a failure and is
            // reported with that value.
            int err = retBundle.getInt(KEY_RESULT, -1);
            String key = retBundle.getString(KEY_PROXY_KEY);
            if (err == 0) {
                proxyKey = key;
                // The binder-died handler is installed only after a successful establish, and a
                // successful stop removes it again.
                olkBridge.setCallback(this::sendBinderDiedEvent);
                Log.i(TAG, "successfully call establish for:" + proxyKey);
                return true;
            }
            Log.e(TAG, "failed to establish due to err id:" + err);
            sendEvent(EVENT_ESTABLISH, err);
        } else {
            Log.e(TAG, "failed to establish due to invalid ret bundle!");
            sendEvent(EVENT_ESTABLISH, ERR_ESTABLISH_FAILED);
        }
        return false;
    }

    /**
     * Reports the loss of the bridge connection as an IND_PAUSE event with ERR_IPC and destroy
     * always recommended, using the stored proxy key and configured cycle.
     */
    public final void sendBinderDiedEvent(int err) {
        Log.e(TAG, "send hba ind pause event with ipc err due to binder died!");
        Bundle data = new Bundle();
        data.putString(KEY_FUNCTION, FUNC_HEARTBEAT_EVENT);
        data.putInt(KEY_RESULT, ERR_IPC);
        data.putString(KEY_PROXY_KEY, proxyKey);
        data.putInt(KEY_EVENT, EVENT_IND_PAUSE);
        data.putInt(KEY_CURRENT_CYCLE, cycle);
        // 此刻binder died，不用去判断
        data.putBoolean(KEY_RECOMMEND_DESTROY, true);

        olkBridge.sendEvent(EVENT_IND_PAUSE, data);
    }

    @RequiresPermission(allOf = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK })
    public void stop() {
        // After a successful stop the key is null, so a repeated stop lands here and reports
        // ERR_INVALID_PROXY_KEY.
        if (TextUtils.isEmpty(proxyKey)) {
            Log.e(TAG, "failed to stop due to invalid proxy key!");
            sendEvent(EVENT_STOP, ERR_INVALID_PROXY_KEY);
            return;
        }
        int err = olkBridge.stopAgent(proxyKey);
        if (err == 0) {
            Log.i(TAG, "successfully call stop for:" + proxyKey);
            // Clearing the key and the callback together ends the session; pause, resume and stop
            // are then rejected until a new establish succeeds.
            proxyKey = null;
            olkBridge.clearCallback();
        } else {
            Log.e(TAG, "failed to stop for " + proxyKey + " due to err id:" + err);
            sendEvent(EVENT_STOP, err);
        }
    }

    @RequiresPermission(allOf = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK })
    public void pause() {
        if (TextUtils.isEmpty(proxyKey)) {
            Log.e(TAG, "failed to pause due to invalid proxy key!");
            sendEvent(EVENT_PAUSE, ERR_INVALID_PROXY_KEY);
            return;
        }
        // Pause leaves the proxy key unchanged whether it succeeds or fails; only the failure path
        // reports an event.
        int err = olkBridge.pauseAgent(proxyKey);
        if (err == 0) {
            Log.i(TAG, "successfully call pause for:" + proxyKey);
        } else {
            Log.e(TAG, "failed to pause for " + proxyKey + " due to err id:" + err);
            sendEvent(EVENT_PAUSE, err);
        }
    }

    @RequiresPermission(allOf = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK })
    public void resume() {
        if (TextUtils.isEmpty(proxyKey)) {
            Log.e(TAG, "failed to resume due to invalid proxy key!");
            sendEvent(EVENT_RESUME, ERR_INVALID_PROXY_KEY);
            return;
        }
        // Like pause, resume keeps the key and reports an event only when the bridge returns a
        // non-zero code.
        int err = olkBridge.resumeAgent(proxyKey);
        if (err == 0) {
            Log.i(TAG, "successfully call resume for:" + proxyKey);
        } else {
            Log.e(TAG, "failed to resume for " + proxyKey + " due to err id:" + err);
            sendEvent(EVENT_RESUME, err);
        }
    }

    /**
     * Sets the cycle only and leaves dynamicCycle as it was.
     */
    public HeartbeatSession setCycle(int cycle) {
        this.cycle = cycle;
        return this;
    }

    /**
     * Turns on dynamic cycling and sets all four cycle values at once; for example, the manager
     * passes 300, 570, 30 and 3 for cycle, maxCycle, stepCycle and stepCycleSuccessNum.
     */
    public HeartbeatSession setCycleConfig(int cycle, int maxCycle, int stepCycle, int stepCycleSuccessNum) {
        this.dynamicCycle = true;
        this.cycle = cycle;
        this.maxCycle = maxCycle;
        this.stepCycle = stepCycle;
        this.stepCycleSuccessNum = stepCycleSuccessNum;

        return this;
    }

    public HeartbeatSession setPayloads(@NonNull String sendPayload, @NonNull String replyPayload) {
        this.sendPayload = sendPayload;
        this.replyPayload = replyPayload;
        return this;
    }

    public HeartbeatSession setTcpRetries(int retries) {
        this.tcpRetries = retries;
        return this;
    }

    /**
     * Builds the event bundle from the stored proxy key and cycle, so a failed establish on a
     * fresh session carries a null key.
     */
    public final void sendEvent(int event, int err) {
        Bundle data = new Bundle();
        data.putString(KEY_FUNCTION, FUNC_HEARTBEAT_EVENT);
        data.putInt(KEY_RESULT, err);
        data.putString(KEY_PROXY_KEY, proxyKey);
        data.putInt(KEY_EVENT, event);
        data.putInt(KEY_CURRENT_CYCLE, cycle);
        // 暂停和停止失败时建议销毁代理
        switch (event) {
            case EVENT_ESTABLISH:
                data.putBoolean(KEY_RECOMMEND_DESTROY, false);
                break;
            case EVENT_PAUSE:
                data.putBoolean(KEY_RECOMMEND_DESTROY, true);
                break;
            case EVENT_RESUME:
                data.putBoolean(KEY_RECOMMEND_DESTROY, false);
                break;
            case EVENT_STOP:
                data.putBoolean(KEY_RECOMMEND_DESTROY, true);
                break;
        }

        // The bundle goes to the bridge together with the event code as a separate argument.
        olkBridge.sendEvent(event, data);
    }

}
