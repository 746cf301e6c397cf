/*
 * Collects connection, heartbeat, privilege and frequency-limit events as TrackInfo records, keeps
 * them in a TrackInfoStore, and turns each batch the store hands back into one statistics event.
 * The on* methods fill a record and pass it to postEvent, which stores it on a ThreadPools task.
 * The store's callback is dispatchRecords. It chooses a build*Record formatter by event name and
 * sends the joined strings through reportUnionEvent. A NetworkTimeTracker, registered at most
 * once, adds network and validated-network durations to the same store, and reportDeviceInfo reads
 * those totals when connect_close records are dispatched.
 */
package com.heytap.onepush.connect.track;

import com.heytap.welsaria.connect.track.TrackInfoStore;

import android.content.Context;
import android.net.Network;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.heytap.onepush.config.connect.ConfigUploader;
import com.heytap.onepush.connect.ConnectClient;
import com.heytap.onepush.connect.ConnectResult;
import com.heytap.onepush.connect.ConnectSession;
import com.heytap.onepush.connect.LongLinkManager;
import com.heytap.welsaria.connect.heartbeat.HeartbeatController;
import com.heytap.welsaria.connect.heartbeat.NetHeartbeatInfo;
import com.heytap.onepush.connect.tools.IdGenerator;
import com.heytap.onepush.connect.tools.ThreadPools;
import com.heytap.welsaria.ip.model.IPSourceType;

import androidx.annotation.NonNull;
import app.context.AppContextHolder;
import app.connection.Address2;
import connectconfig.DeepSleepConfig;
import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import util.functional.Function2;
import app.log3.Logger2;
import app.network2.EmptyNetworkCallback;
import app.network2.NetworkInfo2;
import app.network2.NetworkUtil;
import app.network2.StatusTracker;
import connect.profile.GlobalProfile;
import com.heytap.mcs.biz.statistics.agent.AgentManager;
import timing.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Used as a process-wide singleton. All instance methods share cacheStore, and reportDeviceInfo
 * and the tracker's timers also share networkTimeTracker.
 */
public class EventTracker {
    public static final String TAG = "EventTracker";

    public static final String LAST_APP_AUTHORIZE_TIME_KEY = "last_app_authorize_time";
    public static final String LAST_APP_AUTHORIZE_UUID_KEY = "last_app_authorize_uuid";
    public static final String NETWORK_KEEP_TIME_KEY = "network_keep_time";
    public static final String NET_VALIDATED_KEEP_TIME_KEY = "net_validated_keep_time";
    public static final String CLOUD_CONFIG_CHECK_UPDATE_KEY = "cloud_config_check_update";

    public static final String CONNECT_CLOSE_EVENT = "connect_close";
    public static final String CONNECT_FAILURE_EVENT = "connect_failure";
    public static final String CONNECT_SUCCESS_EVENT = "connect_success";
    public static final String FREQUENCY_LIMIT_EVENT = "frequency_limit";
    public static final String HEART_DETAIL_EVENT = "heart_detail";
    public static final String RECONNECT_PARAMS_EVENT = "reconnect_params";
    public static final String PROCESS_STARTUP_EVENT = "process_startup";
    public static final String PRIVILEGE_CONTROL_EVENT = "privilege_control";
    public static final String BINDER_DISCONNECT_EVENT = "binder_disconnect_or_died";
    public static final String BIND_REMOTE_SERVICE_EVENT = "bind_remote_service";
    public static final String REMOTE_SERVICE_CONNECTED_EVENT = "remote_service_connected";
    public static final String REMOTE_SERVICE_DISCONNECTED_EVENT = "remote_service_disconnected";

    public static final String KEY = "key";
    public static final String COUNT_KEY = "cnt";
    public static final String PIPE_SEPARATOR = "|";
    public static final String TILDE_SEPARATOR = "~";
    public static final String UNION_KEY = "union";

    /**
     * Shared static formatters using the default time zone. TIME_FORMAT gives hour:minute:second
     * only, and DATE_TIME_FORMAT adds month and day in front.
     */
    public static final SimpleDateFormat TIME_FORMAT =
            new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
    public static final SimpleDateFormat DATE_TIME_FORMAT =
            new SimpleDateFormat("MM-dd_HH:mm:ss", Locale.CHINA);


    /**
     * Holder idiom: INSTANCE, and with it the store, is built on first access to this class, so
     * that access must come after AppContextHolder has a context.
     */
    public static class InstanceHolder {
        public static final EventTracker INSTANCE = new EventTracker();

        public static EventTracker getInstance() {
            return INSTANCE;
        }
    }

    public static EventTracker getInstance() {
        return InstanceHolder.getInstance();
    }


    /**
     * Holds pending records per event name, plus the long, string and int counters read below.
     * Every batch it flushes comes back through dispatchRecords.
     */
    public final TrackInfoStore cacheStore;


    /**
     * Written only inside synchronized registerNetworkCallback but read without the lock in
     * reportDeviceInfo, hence volatile. While it stays null, no device_info event is ever sent.
     */
    public volatile NetworkTimeTracker networkTimeTracker = null;

    public EventTracker() {
        cacheStore = new TrackInfoStore(
                AppContextHolder.getContext(), (interval, event, records) ->
                EventTracker.this.dispatchRecords(interval, event, records)
        );
    }


    /**
     * The records belong to one event name. elapsedDuration is only logged and forwarded to
     * reportDeviceInfo. Names without a case, such as the binder and remote-service events, are
     * dropped silently.
     */
    public final void dispatchRecords(
            final long elapsedDuration, final String eventType, final List<TrackInfo> records
    ) {
        if (records.isEmpty()) {
            Logger2.debugWithTag(TAG,
                    eventType + ">> Empty records, interval: " +
                            TimeUtils.formatDuration(elapsedDuration));
            return;
        }
        Logger2.debugWithTag(TAG, eventType + ">> records size: " + records.size() +
                ", interval: " + TimeUtils.formatDuration(elapsedDuration));
        switch (eventType) {
            case RECONNECT_PARAMS_EVENT:
                reportReconnect(records);
                break;
            case CONNECT_FAILURE_EVENT:
                reportConnectFailure(records);
                break;
            case CONNECT_SUCCESS_EVENT:
                reportConnectSuccess(records);
                break;
            case CONNECT_CLOSE_EVENT:
                reportConnectClose(records);
                // A connect_close batch also yields one device_info record built from the same
                // records, after the close records are reported.
                reportDeviceInfo(records, elapsedDuration);
                break;
            case HEART_DETAIL_EVENT:
                reportHeartbeat(records);
                break;
            case FREQUENCY_LIMIT_EVENT:
                reportFaultMonitor(records);
                break;
            case PROCESS_STARTUP_EVENT:
                reportProcessStartup(records);
                break;
            case PRIVILEGE_CONTROL_EVENT:
                reportPrivilegeControl(records);
                break;
            default:
                break;
        }
    }

    /**
     * Compares the summed link time of the close records with the accumulated network times, and
     * reports all of them in a single record.
     */
    public final void reportDeviceInfo(final List<TrackInfo> records, final long elapsedDuration) {
        if (networkTimeTracker == null) {
            return;
        }

        final long longLinkTotal = TrackListUtils.sumTotal(
                records, EventTracker::getEventTime
        );
        final boolean isConnected = StatusTracker.isConnected();
        // Flushes any open timer intervals into the store before the totals are read, then
        // restarts the timers whose state still holds, so counting goes on after this report.
        if (isConnected) {
            // 获取存在的时间
            networkTimeTracker.refreshTimers();
        }
        // Both totals fall back to -1 when nothing has been stored.
        final long networkKeepTime = cacheStore.readLong(
                NETWORK_KEEP_TIME_KEY, -1L, true);
        final long netValidatedKeepTime = cacheStore.readLong(
                NET_VALIDATED_KEEP_TIME_KEY, -1, true);
        Logger2.debugWithTag(TAG, "longLinkTotalTime: " +
                TimeUtils.formatDuration(longLinkTotal) +
                ", networkTotalTime: " + TimeUtils.formatDuration(networkKeepTime) +
                ", networkValidatedTotalTime: " +
                TimeUtils.formatDuration(netValidatedKeepTime) +
                ", isConnected: " + isConnected);
        // Skips the report when network time is below link time or below validated time. For
        // example, keep 5000 with link 8000 sends nothing. A missing keep total (-1) suppresses it
        // whenever the link total is zero or more.
        if (networkKeepTime < longLinkTotal) {
            return;
        }
        if (networkKeepTime < netValidatedKeepTime) {
            return;
        }

        List<String> out = new ArrayList<>();
        // Single record: linkTotal~networkTotal~validatedTotal~isConnected~elapsedDuration.
        out.add(TextUtils.join(TILDE_SEPARATOR, new String[] {
                String.valueOf(longLinkTotal),
                String.valueOf(networkKeepTime),
                String.valueOf(netValidatedKeepTime),
                String.valueOf(isConnected),
                String.valueOf(elapsedDuration)
        }));
        reportUnionEvent(TecEventNames.DEVICE_INFO_TEC, out);
    }

    /**
     * Runs on a pool thread when reached through postEvent.
     */
    public final void storeRecord(final String eventName, final TrackInfo record) {
        cacheStore.saveIni(eventName, record);
    }

    /**
     * Delegates to the store's incrementCount for the given key.
     */
    public void removeRecord(final String key) {
        cacheStore.incrementCount(key);
    }

    /**
     * Returns at once, and the record is saved later on a pool thread. Callers must not change
     * trackInfo after posting, because the task reads it when it runs.
     */
    public final void postEvent(final String eventName, final TrackInfo trackInfo) {
        ThreadPools.runAsync(() -> this.storeRecord(eventName, trackInfo));
    }

    /**
     * Success uses the session's own network description, whereas failure and close describe the
     * device's current network.
     */
    public void onConnectSuccess(ConnectSession session, Address2 address) {

        String netDetail = describeNetwork(session);
        TrackInfo trackInfo = newTrackInfo(session);
        // durations between the session's recorded checkpoints
        trackInfo.extraInfo = TextUtils.join(TILDE_SEPARATOR, new String[]{
                String.valueOf(session.getDurationBetween(1, 11)),
                String.valueOf(session.getDurationBetween(11, 21)),
                String.valueOf(session.getDurationBetween(21, 31)),
                address != null ? address.getSource().getType().name() : IPSourceType.NONE.name(),
                buildNetworkKeepTime()
        });
        // Spans checkpoint 1 to 31, the same range the three extraInfo durations are measured
        // across.
        trackInfo.elapsedMillis = session.getDurationBetween(
                1, 31);
        trackInfo.netDetail = netDetail;
        postEvent(CONNECT_SUCCESS_EVENT, trackInfo);
        // A reconnect_params record for the same session is posted right after the success record.
        reportReconnectParams(session);
    }

    /**
     * cr is dereferenced without a check. errorCode carries cr's error message, and errorMessage
     * carries its cause's message or "".
     */
    public void onConnectFailure(ConnectSession session, Address2 address, ConnectResult cr) {

        TrackInfo trackInfo = newTrackInfo(session);
        trackInfo.errorCode = cr.getErrorMessage();
        trackInfo.errorMessage = cr.getCause() != null
                ? cr.getCause().getMessage() : "";
        // For a failure the duration ends at checkpoint 32 instead of 31.
        trackInfo.elapsedMillis = session.getDurationBetween(1, 32);
        trackInfo.netDetail = buildNetworkInfo();
        // extraInfo is address~ipSource~networkKeepTime, with the literal "null" and NONE when no
        // address is given.
        trackInfo.extraInfo = TextUtils.join(TILDE_SEPARATOR, new String[]{
                address != null
                        ? address.getAddressText()
                        : "null",
                address != null ? address.getSource().getType().name() : IPSourceType.NONE.name(),
                buildNetworkKeepTime()
        });
        postEvent(CONNECT_FAILURE_EVENT, trackInfo);
    }


    public void onConnectClose(ConnectSession session, Address2 address) {

        // Error fields come from the parent session, whose absence yields a blank record. The
        // label is then replaced by this session's own connect id.
        TrackInfo trackInfo = newTrackInfo(session.getParentSession());
        trackInfo.label = session.getConnectId();

        // Offset of checkpoint 42, or -1 when it is missing, narrowed to int.
        trackInfo.heartbeatInterval = (int) session.getOffsetTimestamp(42,
                -1L);
        trackInfo.elapsedMillis =
                session.getDurationBetween(31, 33);


        // Start falls back to now, and end is the later of checkpoints 42 and 51. For example,
        // start 1000 and end 61000 give 60000. If neither end checkpoint exists, end is -1 and
        // intervalMillis falls back to elapsedMillis.
        long startTimestamp = session.getTimestampOrDefault(31, getCurrentElapsed());
        long endTimestamp = Math.max(session.getTimestamp(42, -1L),
                session.getTimestampOrDefault(51, -1L));
        trackInfo.intervalMillis = endTimestamp > startTimestamp?
                endTimestamp - startTimestamp :
                trackInfo.elapsedMillis;
        trackInfo.netDetail = buildNetworkInfo();
        // -1 when the session carries no heartbeat state.
        int consecutiveFailure = session.getHeartbeatState() != null
                ? session.getHeartbeatState().minHeartFailCount
                : -1;
        trackInfo.extraInfo = TextUtils.join(TILDE_SEPARATOR, new String[]{
                address != null
                        ? address.getAddressText()
                        : "ip:port",
                String.valueOf(consecutiveFailure)
        });
        postEvent(CONNECT_CLOSE_EVENT, trackInfo);
        // The heartbeat detail is only attempted after the close record has been posted.
        reportHeartbeatDetail(session);
    }

    /**
     * Field mapping: label is action, errorCode is packageName, extraInfo is count, matching the
     * order buildFaultRecord writes.
     */
    public void onFrequencyLimit(String packageName, String action, String count) {
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.label = action;
        trackInfo.errorCode = packageName;
        trackInfo.extraInfo = count;
        postEvent(FREQUENCY_LIMIT_EVENT, trackInfo);
    }

    public final void reportHeartbeatDetail(ConnectSession session) {
        // The controller's pending check runs first, before the session's heartbeat state is
        // looked at. A missing or unstable state then still returns without posting.
        if (!HeartbeatController.takeReportPending()) {
            return;
        }
        TrackInfo trackInfo = newTrackInfo(session);
        NetHeartbeatInfo hi = session.getHeartbeatState();
        if (hi == null) {
            return;
        }
        if (!hi.isStable) {
            return;
        }
        // Tildes and pipes are replaced so netDetail cannot split record fields or records.
        trackInfo.netDetail = sanitizeSeparators(hi.netDetail);
        // Heartbeat fields are reused: currHeart as elapsedMillis, lastModifyTime as
        // intervalMillis (later formatted as a wall-clock date), and successHeartCount as
        // heartbeatInterval.
        trackInfo.elapsedMillis = hi.currHeart;
        trackInfo.intervalMillis = hi.lastModifyTime;
        trackInfo.heartbeatInterval = hi.successHeartCount;
        Logger2.debugWithTag(TAG, "onHeartbeatDetails: " +
                hi + ", netDetail: " + trackInfo.netDetail);
        postEvent(HEART_DETAIL_EVENT, trackInfo);
    }

    /**
     * Time and uuid are written to the store on the caller's thread so a later withdraw can pair
     * with them. Only the record itself is posted asynchronously.
     */
    public void onPrivilegeAuthorize(String pkg) {
        long curr = System.currentTimeMillis();
        cacheStore.setLong(LAST_APP_AUTHORIZE_TIME_KEY, curr);
        String uuid = IdGenerator.generateId();
        cacheStore.setString(LAST_APP_AUTHORIZE_UUID_KEY, uuid);
        TrackInfo trackInfo = new TrackInfo();
        // extraInfo becomes retain~uuid~MM-dd_HH:mm:ss, and the package goes in errorCode.
        trackInfo.extraInfo = TextUtils.join(TILDE_SEPARATOR, new String[] {
                "retain",
                uuid,
                formatDateTime(curr)
        });
        trackInfo.errorCode = pkg;
        postEvent(PRIVILEGE_CONTROL_EVENT, trackInfo);
    }

    public void onPrivilegeWithdraw() {
        TrackInfo trackInfo = new TrackInfo();
        long curr = System.currentTimeMillis();
        // Reuses the uuid of the last authorize, or "" if none is stored, so both events share an
        // id.
        trackInfo.extraInfo = TextUtils.join(TILDE_SEPARATOR, new String[] {
                "withdraw",
                cacheStore.readString(LAST_APP_AUTHORIZE_UUID_KEY, "", true),
                formatDateTime(curr)
        });
        long lastAuthTime = cacheStore.readLong(LAST_APP_AUTHORIZE_TIME_KEY, -1L, true);

        long durationTime = -1L;
        // For example, authorize at T and withdraw at T+90000 give "90000". With no stored
        // authorize time the value stays "-1".
        if (lastAuthTime > 0) {
            durationTime = curr - lastAuthTime;
        }
        trackInfo.errorCode = String.valueOf(durationTime);
        postEvent(PRIVILEGE_CONTROL_EVENT, trackInfo);
    }

    /**
     * getTrackState is dereferenced without a check. The reconnect time goes in elapsedMillis, and
     * the state's own description goes in extraInfo.
     */
    public final void reportReconnectParams(ConnectSession session) {
        TrackInfo trackInfo = newTrackInfo(session);
        ConnectionSnapshot si = session.getTrackState();
        trackInfo.elapsedMillis = si.reconnectTime;
        trackInfo.extraInfo = si.describe();
        postEvent(RECONNECT_PARAMS_EVENT, trackInfo);
    }

    /**
     * Two records "a~b" and "c~d" are sent as union={"cnt":"2","key":"a~b|c~d"}. An empty list
     * sends nothing.
     */
    public static void reportUnionEvent(final String eventName,
            @NonNull final List<String> objList) {
        if (objList.isEmpty()) {
            return;
        }
        try {
            int size = objList.size();
            JSONObject json = new JSONObject();
            json.put(COUNT_KEY, String.valueOf(size));
            String joinedValues = TextUtils.join(PIPE_SEPARATOR, objList);
            json.put(KEY, joinedValues);
            ArrayMap<String, String> input = new ArrayMap<>();
            input.put(UNION_KEY, json.toString());
            AgentManager.getInstance().track(
                    AppContextHolder.getContext(),
                    "10003", eventName, input);
        } catch (Exception e) {
            Logger2.errorWithTagPlain(TAG, eventName + " >> " +
                    "Union event size: " + objList.size());
        }
    }

    /**
     * Bypasses the store and reports immediately on the calling thread. intervalMillis holds
     * wall-clock time because buildSimpleRecord formats it as a date.
     */
    public void reportCloudConfigCheck(boolean success) {
        int[] detailArray = cacheStore.readIntArray(
                new String[]{CLOUD_CONFIG_CHECK_UPDATE_KEY}, 0, true);
        String reportConfigDetail = ConfigUploader.describeConfigVersions();
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.intervalMillis = System.currentTimeMillis();
        trackInfo.extraInfo = TextUtils.join(TILDE_SEPARATOR, new String[] {
                String.valueOf(success),
                Arrays.toString(detailArray),
                reportConfigDetail
        });
        reportCloudConfig(Collections.singletonList(trackInfo));
    }

    /**
     * 注册网络监听回调
     */
    public void scheduleNetworkCallback() {
        // Moves registration off the calling thread.
        ThreadPools.runAsync(this::registerNetworkCallback);
    }

    /**
     * The lock and null check make registration happen at most once. When the network is not
     * allowed, nothing is set, so a later call can still register.
     */
    public synchronized void registerNetworkCallback() {
        if (networkTimeTracker != null) {
            return;
        }
        if (!LongLinkManager.isNetworkAllowed()) {
            return;
        }
        networkTimeTracker = new NetworkTimeTracker();
        StatusTracker.registerCallback(networkTimeTracker);
    }


    /**
     * For example, code "IOE" with message "Connection reset by peer" gives "IOE#natTimeout". A
     * code alone is returned as is, and with neither the result is "err".
     */
    public static String buildFailureDetail(TrackInfo trackInfo) {
        if (!TextUtils.isEmpty(trackInfo.errorCode) &&
                !TextUtils.isEmpty(trackInfo.errorMessage)) {
            String err = mapErrorMessage(trackInfo.errorMessage);
            return trackInfo.errorCode + "#" + err;
        }
        if (!TextUtils.isEmpty(trackInfo.errorCode)) {
            return trackInfo.errorCode;
        }
        return mapErrorMessage(trackInfo.errorMessage);
    }

    /**
     * Time since the later of the last network change and the idle profile time, both on the
     * elapsedRealtime clock. For example, now 500000, change 200000 and close 350000 give
     * "150000".
     */
    public static String buildNetworkKeepTime() {
        long currentElapsed = SystemClock.elapsedRealtime();
        long lastNetworkChangeTime = ConnectClient
                .lastNetworkChangeTime.getElapsedRealtime();
        long lastCloseTime =
                GlobalProfile.getIdleProfile().getElapsedRealtime();
        long lastChangeTime = Math.max(lastCloseTime, lastNetworkChangeTime);
        return String.valueOf(currentElapsed - lastChangeTime);
    }

    /**
     * Produces detail,realConnected,deepSleepNetType, for example "offline,false,..." when
     * offline. In that case the real-connection check is skipped and "false" is used.
     */
    public final String buildNetworkInfo() {
        Context app = AppContextHolder.getContext();
        NetworkInfo2 info = new NetworkInfo2(app);
        final String versionSuffix = info.typeCode != -1
                ? String.valueOf(NetworkUtil.isRealConnected(app))
                : "false";
        final String netDetail = describeNetDetail(info);
        String networkInfo = netDetail + "," +
                versionSuffix +
                "," + DeepSleepConfig.getDeepSleepNetType(app);
        return networkInfo;
    }

    /**
     * A null session gives "empty", which is distinct from the "unknown" given for a null
     * NetworkInfo2.
     */
    public static String describeNetwork(ConnectSession connectSession) {
        if (connectSession == null) {
            return "empty";
        }
        return describeNetDetail(connectSession.getNetworkInfo());
    }

    /**
     * typeCode 2 uses the info's own id, -1 gives "offline", and anything else gives the type's
     * id. An exception is logged and yields "".
     */
    public static String describeNetDetail(NetworkInfo2 networkInfo) {
        if (networkInfo == null) {
            return "unknown";
        }
        try {
            if (networkInfo.typeCode == 2) {
                return networkInfo.id;
            }
            if (networkInfo.typeCode == -1) {
                return "offline";
            }
            return networkInfo.type.id;
        } catch (Exception e) {
            ErrorLogger.log("getNetDetail e: ", e, TAG);
        }
        return "";
    }
    public static String formatTime(long timestamp) {
        Date date = new Date(timestamp);
        return TIME_FORMAT.format(date);
    }

    public static String formatDateTime(long timestamp) {
        Date date = new Date(timestamp);
        return DATE_TIME_FORMAT.format(date);
    }

    /**
     * Null or empty input is returned unchanged. For example, "a|b~c" becomes "a-b-c".
     */
    public static String sanitizeSeparators(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.replace(TILDE_SEPARATOR, "-")
                .replace(PIPE_SEPARATOR, "-");
    }

    /**
     * Case-sensitive prefix match on known socket messages. Unknown messages pass through
     * unchanged, and empty input gives "err".
     */
    public static String mapErrorMessage(String message) {
        String res;
        if (TextUtils.isEmpty(message)) {
            return "err";
        } else if (message.startsWith("Software caused connection abort")) {
            res = "offline";
        } else if (message.startsWith("Connection reset by peer")) {
            res = "natTimeout";
        } else if (message.startsWith("Network is unreachable")) {
            res = "unreachable";
        } else if (message.startsWith("connection timed out")) {
            res = "conTimeout";
        } else {
            res = message;
        }
        return res;
    }

    /**
     * Both helpers read the same monotonic clock, so values from either can be subtracted from
     * each other.
     */
    public static long getCurrentElapsed() {
        return SystemClock.elapsedRealtime();
    }

    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * A null session gives a blank record. Otherwise the connect id, the session message as
     * errorCode and the cause message (or "") are copied.
     */
    public static TrackInfo newTrackInfo(final ConnectSession info) {
        TrackInfo trackInfo = new TrackInfo();
        if (info == null) {
            return trackInfo;
        }
        trackInfo.label = info.getConnectId();
        trackInfo.errorCode = info.getMessage();
        trackInfo.errorMessage = info.getCause() != null
                ? info.getCause().getMessage()
                : "";
        return trackInfo;
    }


    /**
     * Boxed for TrackListUtils.sumTotal in reportDeviceInfo.
     */
    public static Long getEventTime(TrackInfo trackInfo) {
        return trackInfo.elapsedMillis;
    }

    /**
     * Every report* method builds its string list through this helper, which delegates to
     * TrackListUtils.mapNonEmpty.
     */
    public static <T> List<String> mapToStrings(List<T> infoList,
            Function2<TrackInfo, String> someFunction) {
        return TrackListUtils.mapNonEmpty(infoList, someFunction);
    }

    public static void reportConnectSuccess(List<TrackInfo> trackInfoList) {
        List<String> objList = mapToStrings(trackInfoList,
                EventTracker::buildConnectSuccessRecord);
        reportUnionEvent(TecEventNames.CONNECT_SUCCESS_TEC, objList);
    }

    /**
     * HH:mm:ss~elapsed~extraInfo. Since extraInfo is itself tilde-joined, the final record is
     * time~total~d1~d2~d3~source~keepTime.
     */
    public static String buildConnectSuccessRecord(final TrackInfo trackInfo) {
        List<String> objList = new ArrayList<>();
        objList.add(formatTime(trackInfo.timestamp));
        objList.add(String.valueOf(trackInfo.elapsedMillis));
        objList.add(trackInfo.extraInfo);
        return TextUtils.join(TILDE_SEPARATOR, objList);
    }


    public static void reportConnectFailure(List<TrackInfo> trackInfoList) {
        List<String> objList = mapToStrings(trackInfoList,
                EventTracker::buildConnectFailureRecord);
        reportUnionEvent(TecEventNames.CONNECT_FAILURE_TEC, objList);
    }

    /**
     * label~MM-dd_HH:mm:ss~errorCode~address~source~keepTime, after flattening extraInfo.
     */
    public static String buildConnectFailureRecord(final TrackInfo trackInfo) {
        List<String> objList = new ArrayList<>();
        objList.add(trackInfo.label);
        objList.add(formatDateTime(trackInfo.timestamp));
        objList.add(trackInfo.errorCode);
        objList.add(trackInfo.extraInfo);
        return TextUtils.join(TILDE_SEPARATOR, objList);
    }

    public static void reportConnectClose(List<TrackInfo> trackInfoList) {
        List<String> objList = mapToStrings(trackInfoList,
                EventTracker::buildConnectCloseRecord);
        reportUnionEvent(TecEventNames.CONNECT_CLOSE_TEC, objList);
    }

    /**
     * Treats intervalMillis as a wall-clock timestamp, as reportCloudConfigCheck sets it.
     */
    public static String buildSimpleRecord(final TrackInfo trackInfo) {
        List<String> objList = new ArrayList<>();
        objList.add(formatDateTime(trackInfo.intervalMillis));
        objList.add(trackInfo.extraInfo);
        return TextUtils.join(TILDE_SEPARATOR, objList);
    }

    /**
     * label~date~failureDetail~heartbeatInterval~elapsed,interval~netDetail~address~failCount. The
     * two durations share one field, separated by a comma.
     */
    public static String buildConnectCloseRecord(final TrackInfo trackInfo) {
        List<String> objList = new ArrayList<>();
        objList.add(trackInfo.label);
        objList.add(formatDateTime(trackInfo.timestamp));
        objList.add(buildFailureDetail(trackInfo));
        objList.add(String.valueOf(trackInfo.heartbeatInterval));
        String hitsSuccessTime = String.valueOf(trackInfo.elapsedMillis) +
                "," + trackInfo.intervalMillis;
        objList.add(hitsSuccessTime);
        objList.add(trackInfo.netDetail);
        objList.add(trackInfo.extraInfo);
        return TextUtils.join(TILDE_SEPARATOR, objList);
    }

    /**
     * Duplicate record strings are collapsed through a HashSet before sending, so the order of the
     * batch is not kept.
     */
    public static void reportHeartbeat(List<TrackInfo> trackInfoList) {
        List<String> result = mapToStrings(
                trackInfoList,
                EventTracker::buildHeartbeatRecord);
        HashSet<String> patterns = new HashSet<>(result);
        reportUnionEvent(TecEventNames.HEARTBEAT_TEC,
                new ArrayList<>(patterns));
    }

    /**
     * Returns null when netDetail is empty, so no record string is built for that record.
     */
    public static String buildHeartbeatRecord(final TrackInfo trackInfo) {
        if (!TextUtils.isEmpty(trackInfo.netDetail)) {
            List<String> objList = new ArrayList<>();
            objList.add(trackInfo.netDetail);
            objList.add(formatDateTime(trackInfo.intervalMillis));
            objList.add(TimeUtils.formatDuration(trackInfo.elapsedMillis));
            return TextUtils.join(TILDE_SEPARATOR, objList);
        }
        return null;
    }

    public static void reportPrivilegeControl(List<TrackInfo> trackInfoList) {
        List<String> result = mapToStrings(trackInfoList,
                EventTracker::buildPrivilegeRecord);
        reportUnionEvent(TecEventNames.PRIVILEGE_CONTROL_TEC, result);
    }

    /**
     * extraInfo~errorCode. For an authorize this gives retain~uuid~time~package, and for a
     * withdraw it gives withdraw~uuid~time~durationMillis.
     */
    public static String buildPrivilegeRecord(final TrackInfo trackInfo) {
        List<String> objList = new ArrayList<>();
        objList.add(trackInfo.extraInfo);
        objList.add(trackInfo.errorCode);
        return TextUtils.join(TILDE_SEPARATOR, objList);
    }

    public static void reportFaultMonitor(List<TrackInfo> trackInfoList) {
        List<String> objList = mapToStrings(trackInfoList,
                EventTracker::buildFaultRecord);
        reportUnionEvent(TecEventNames.FAULT_MONITOR_TEC, objList);
    }

    /**
     * action~HH:mm:ss~package~elapsedMillis~count, per the mapping in onFrequencyLimit.
     */
    public static String buildFaultRecord(final TrackInfo trackInfo) {
        List<String> objList = new ArrayList<>();
        objList.add(trackInfo.label);
        objList.add(formatTime(trackInfo.timestamp));
        objList.add(trackInfo.errorCode);
        objList.add(String.valueOf(trackInfo.elapsedMillis));
        objList.add(trackInfo.extraInfo);
        return TextUtils.join(TILDE_SEPARATOR, objList);
    }

    public static void reportReconnect(List<TrackInfo> trackInfoList) {
        List<String> objList = mapToStrings(trackInfoList,
                EventTracker::buildReconnectRecord);
        reportUnionEvent(TecEventNames.RECONNECT_TEC, objList);
    }

    /**
     * HH:mm:ss~netDetail~failureDetail~trackStateDescription.
     */
    public static String buildReconnectRecord(final TrackInfo trackInfo) {
        List<String> objList = new ArrayList<>();
        objList.add(formatTime(trackInfo.timestamp));
        objList.add(trackInfo.netDetail);
        objList.add(buildFailureDetail(trackInfo));
        objList.add(trackInfo.extraInfo);
        return TextUtils.join(TILDE_SEPARATOR, objList);
    }


    public static void reportProcessStartup(List<TrackInfo> trackInfoList) {
        List<String> objList = mapToStrings(trackInfoList,
                EventTracker::buildProcessStartupRecord);
        reportUnionEvent(TecEventNames.PROCESS_STARTUP_TEC, objList);
    }

    /**
     * label~date~netDetail~errorCode~extraInfo. None of the methods here fills a process_startup
     * record.
     */
    public static String buildProcessStartupRecord(final TrackInfo trackInfo) {
        List<String> objList = new ArrayList<>();
        objList.add(trackInfo.label);
        objList.add(formatDateTime(trackInfo.timestamp));
        objList.add(trackInfo.netDetail);
        objList.add(trackInfo.errorCode);
        objList.add(trackInfo.extraInfo);
        return TextUtils.join(TILDE_SEPARATOR, objList);
    }

    public static void reportCloudConfig(List<TrackInfo> trackInfoList) {
        List<String> objList = mapToStrings(trackInfoList,
                EventTracker::buildSimpleRecord);
        reportUnionEvent(TecEventNames.CLOUD_CONFIG_TEC, objList);
    }

    /**
     * Splits elapsed time into spans between start and stop calls, and adds each closed span to
     * the store under the keep or validated key. A start time of -1 means no span is open.
     */
    public class NetworkTimeTracker extends EmptyNetworkCallback {
        public volatile long netKeepStart = -1L ;
        public volatile long validatedStart = -1L;

        /**
         * Both spans open at construction, whatever the current network state, so the first flush
         * counts from registration.
         */
        public NetworkTimeTracker() {
            netKeepStart = getCurrentElapsed();
            validatedStart = getElapsedRealtime();
        }

        /**
         * Closes both open spans and adds them to the stored totals.
         */
        @Override
        public void onAvailable(@NonNull Network network) {
            stopValidatedTimer();
            stopKeepTimer();
        }

        /**
         * Only reopens the validated span. Any span still open there is overwritten, not added.
         */
        @Override
        public void onLosing(@NonNull Network network) {
            startValidatedTimer();
        }

        @Override
        public void onLost(@NonNull Network network) {
            startKeepTimer();
        }

        @Override
        public void onUnavailable(@NonNull Network network) {
            stopValidatedTimer();
        }

        /**
         * Flushes both spans, then reopens each one only if its state (connected or validated)
         * still holds right now.
         */
        public void refreshTimers() {
            stopValidatedTimer();
            stopKeepTimer();
            if (StatusTracker.isConnected()) {
                this.startKeepTimer();
            }
            if (StatusTracker.networkValidated.get()) {
                this.startValidatedTimer();
            }
        }

        /**
         * Overwrites the start without flushing, so a span still open is discarded.
         */
        public final synchronized void startKeepTimer() {
            this.netKeepStart = getCurrentElapsed();
        }

        /**
         * Acts only on an open span, and resets it to -1 before adding, so a second stop adds
         * nothing. For example, start 10000 and now 25000 add 15000.
         */
        public synchronized void stopValidatedTimer() {
            if (this.validatedStart > 0) {
                long gap = getCurrentElapsed() - this.validatedStart;
                this.validatedStart = -1L;
                if (gap > 0) {
                    Logger2.debugWithTag(TAG, "increaseTime validKeepTime: " +
                            TimeUtils.formatDuration(gap));
                    cacheStore.addLong(NET_VALIDATED_KEEP_TIME_KEY, gap);
                }
            }
        }

        /**
         * Same rules as stopValidatedTimer, but it adds to the network keep total.
         */
        public final synchronized void stopKeepTimer() {
            if (this.netKeepStart > 0) {
                long gap = getCurrentElapsed() - this.netKeepStart;
                this.netKeepStart = -1L;
                if (gap > 0) {
                    Logger2.debugWithTag(TAG, "increaseTime netKeepTime: " +
                            TimeUtils.formatDuration(gap));
                    cacheStore.addLong(NETWORK_KEEP_TIME_KEY, gap);
                }
            }
        }

        public final synchronized void startValidatedTimer() {
            this.validatedStart = getCurrentElapsed();
        }
    }

}
