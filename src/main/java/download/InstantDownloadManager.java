/*
 * Routes user actions on instant-download notifications to one shared download client, and turns
 * the client's status reports back into statistics events, stored status updates and message
 * reprocessing. onDownloadActionEvent first initializes the client lazily through
 * ensureInitialized, then sends start, pause, cancel or resume to it, using a per-package request
 * cached in requests. Status changes arrive through downloadCallback at dispatchDownloadInfo,
 * which picks an onDownload handler by status. Each handler looks up the stored message for the
 * package and skips it when DownloadHelper.isStatus11 holds; most then record an event, update the
 * stored status and may call startProcessMessage. Enqueue results come back through startCallback
 * or pauseCallback and are matched to the message of lastPkgName.
 */
package download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.download.callback.Callback2;
import app.download.callback.DownloadListener;

import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioRequest;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.biz.message.model.MessageInfoModel;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import app.config7.ConfigManager;

import app.push.dispatch2.MessageServiceProvider;
import app.push.dispatch2.MessageStore;
import app.push.dispatch2.PushMessageUtil;

import app.download2.ZendaLioManagerHelper;

import java.util.HashMap;
import java.util.Map;

import app.log.McsLog;

import logging.BoolLogAppender;

import app.notification.StringLogHelper;

import zendalio.ZendaLioConfig;
import zendalio.ZendaLioService;

import app.push.notify.StatisticEventBuilder;

import app.openid.OpenIdInfo;

import app.download.result.Result2;

/**
 * All state here is static, so every caller in the process shares one client, one request cache,
 * one support answer and one lastPkgName.
 */
public class InstantDownloadManager {
    /**
     * Maps a package name to its cached request. Only getOrCreateRequest puts entries, and always
     * non-null ones; nothing in this class removes them, so a package keeps its request object for
     * the life of the process.
     */
    public static final Map<String, ZendaLioRequest> requests = new HashMap<>();
    public static String TAG = "InstantDownloadManager";
    /**
     * Starts false, so requests carry env=debug and the client is built with logging on, unless
     * this is set true before initialization runs.
     */
    public static boolean isRelease = false;
    /**
     * Set by initDownloadClient. Until then startDownload, pauseDownload, the cancel branch and
     * removeObserver all do nothing, because each checks it for null first.
     */
    public static volatile ZendaLioService downloadClient;
    /**
     * Volatile so that ensureInitialized can read it without the lock; initialize checks it again
     * while holding the class lock, so setup runs once even when first calls race.
     */
    public static volatile boolean initialized = false;
    /**
     * Null means the client has not been asked yet. isSupported stores the client's first answer
     * here and then returns it without asking again.
     */
    public static volatile Boolean supported = null;
    /**
     * Listener passed to the client together with a package name; every status report for that
     * package goes to dispatchDownloadInfo.
     */
    public static DownloadListener downloadCallback = InstantDownloadManager::dispatchDownloadInfo;

    /**
     * Receives the result of enqueueWithExtras from startDownload; onStartResult tags a non-200
     * code with the start_error_ prefix.
     */
    public static final Callback2<Result2<Void>> startCallback = InstantDownloadManager::onStartResult;

    /**
     * Receives the result of enqueueDownload from pauseDownload; onPauseResult tags a non-200 code
     * with the pause_error_ prefix.
     */
    public static final Callback2<Result2<Void>> pauseCallback = InstantDownloadManager::onPauseResult;
    /**
     * Package of the most recent enqueue. The results carry no package, so onCallbackResponse uses
     * this to find the message; a result is matched to whichever package was enqueued last.
     */
    public static String lastPkgName;

    /**
     * Handles a notification action whose extras come from buildActionIntent. Initialization runs
     * first so downloadClient is set before any branch checks it. globalId is read only by the
     * start branch, which uses it to find the notification for its statistics event.
     */
    @SuppressLint("SwitchIntDef")
    public static void onDownloadActionEvent(Context context, @ActionType int actionType, String globalId,
                                             String targetPkgName, String downloadToken) {
        ensureInitialized(context);
        if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder("InstantDownloadNotification onDownloadActionEvent action:+")
                    .append(actionType).append(" pkgName:").append(targetPkgName).append(" token:"), downloadToken, TAG);
        }
        // Values outside the four ActionType constants reach default and do nothing.
        switch (actionType) {
            case ActionType.ACTION_START:
                // The download is requested before the receive event is logged, so the request is
                // sent even when no stored notification matches globalId.
                startDownload(targetPkgName, downloadToken, actionType);
                // Looked up by the globalID column. When no row matches, no push_download_receive
                // event is sent, but the start request has already been made.
                NotificationMessage2 message = MessageStore.getSptNotificationByColumn(context, "globalID", globalId);
                if (message != null) {
                    EventModel.Builder builder = new EventModel.Builder(BaseApplication.getAppContext());
                    builder.baseInfo(message).bizDeviceContext(OpenIdInfo.getInstance().getClientId(),
                                    OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId()).appendKey("download_package",
                                    message.getTargetPackage()).eventName("push_download_receive").appendKey("receive_type",
                                    "start");
                    OplusStatistics.onCommon(BaseApplication.appContext, builder.create());
                }
                break;
            case ActionType.ACTION_PAUSE:
                pauseDownload(targetPkgName, downloadToken);
                break;
            case ActionType.ACTION_CANCEL:
                // Cancel needs a non-empty package and a client. With a null or empty token and no
                // cached request, getOrCreateRequest returns null and nothing is cancelled.
                if ((targetPkgName != null && !targetPkgName.isEmpty()) && downloadClient != null) {
                    ZendaLioRequest cancelRequest = getOrCreateRequest(targetPkgName, downloadToken);
                    if (cancelRequest != null) {
                        // A null callback is passed, so the cancel result reaches neither
                        // onStartResult nor onPauseResult and lastPkgName is left unchanged.
                        downloadClient.cancelDownload(cancelRequest, null);
                    }
                }
                break;
            // Resume goes through the same path as start: register the callback, then enqueue
            // with extras.
            case ActionType.ACTION_RESUME:
                startDownload(targetPkgName, downloadToken, actionType);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the cached request through the client's enqueueDownload with pauseCallback, so the
     * outcome is reported to onPauseResult. lastPkgName changes only when a request exists.
     */
    public static void pauseDownload(String pkg, String token) {
        if ((pkg != null && !pkg.isEmpty()) && downloadClient != null) {
            ZendaLioRequest request = getOrCreateRequest(pkg, token);
            if (request != null) {
                lastPkgName = pkg;
                downloadClient.enqueueDownload(request, pauseCallback);
            }
        }
    }

    /**
     * First calls the client's pauseDownload with downloadCallback, so that status reports for pkg
     * reach dispatchDownloadInfo, then enqueues the request with fresh params and startCallback.
     * The pause branch of onDownloadActionEvent does not make this listener call.
     */
    public static void startDownload(String pkg, @Nullable String token, @ActionType int actionType) {
        if ((pkg != null && !pkg.isEmpty()) && downloadClient != null) {
            downloadClient.pauseDownload(pkg, downloadCallback);
            ZendaLioRequest request = getOrCreateRequest(pkg, token);
            if (request != null) {
                lastPkgName = pkg;
                // Built again on each call, so each enqueue carries the current time in its
                // timestamps entry.
                Map<String, String> requestParams = buildRequestParams(pkg, isRelease);
                downloadClient.enqueueWithExtras(request, startCallback, requestParams);
            }
        }
    }

    /**
     * Keeps one request per package. A later non-empty token is handed to the cached request
     * through setToken. A cached request is returned even when the token is null or empty. With no
     * cached request and no usable token the result is null, and callers then skip enqueueing.
     */
    public static ZendaLioRequest getOrCreateRequest(String pkg, String token) {
        // Example: pkg "a" with token "t1" builds and caches a request; a later call with "t2"
        // sets t2 on that same object; a call with a null token then returns it still holding t2.
        if (requests.containsKey(pkg)) {
            ZendaLioRequest request = requests.get(pkg);
            if (request != null && token != null && !token.isEmpty()) {
                request.setToken(token);
            }
            return request;
        } else {
            if (token != null && !token.isEmpty()) {
                ZendaLioRequest.Builder builder = ZendaLioRequest.newBuilder();
                builder.pkgName = pkg;
                builder.token = token;
                ZendaLioRequest request = new ZendaLioRequest(builder);
                requests.put(pkg, request);
                return request;
            } else {
                return null;
            }
        }
    }

    /**
     * Builds the intent whose extras onDownloadActionEvent reads. setPackage restricts delivery to
     * this app's own package, and the token extra may be null.
     */
    public static Intent buildActionIntent(Context context, @ActionType int actionType, String messageId, String pkgName,
                                           @Nullable String token) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("oplus.intent.action.ACTION_INSTANT_DOWNLOAD_OPERATOR_EVENT");
        intent.putExtra("instant_download_action", actionType);
        intent.putExtra("instant_download_message_id", messageId);
        intent.putExtra("instant_download_pkg", pkgName);
        intent.putExtra("instant_download_token", token);
        return intent;
    }

    /**
     * Returns three entries: pkg_name, env ("release" when the flag is set, else "debug") and
     * timestamps as epoch milliseconds from System.currentTimeMillis.
     */
    public static Map<String, String> buildRequestParams(String pkg, boolean isRelease) {
        Map<String, String> params = new HashMap<>();
        params.put("pkg_name", pkg);
        params.put("env", isRelease ? "release" : "debug");
        params.put("timestamps", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    /**
     * Reattaches downloadCallback to the package of the active instant-download message, if there
     * is one. Initialization happens only once such a message exists, so with no active message
     * the client is not created.
     */
    public static void findInstantDownloadMessage(Context context) {
        NotificationMessage2 message = InstantDownloadDbUtil.getActiveMessage(context);
        if (message != null) {
            ensureInitialized(context);
            // Also guards the client call: isSupported returns false while downloadClient is still
            // null.
            if (isSupported()) {
                downloadClient.pauseDownload(message.getTargetPackage(), downloadCallback);
            }
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "InstantDownloadNotification findInstantDownloadMessage support: " + supported);
            }
        }
    }

    /**
     * Lock-free check first; initialize repeats it under the lock, so concurrent first calls still
     * initialize once.
     */
    public static void ensureInitialized(Context context) {
        if (!initialized) {
            initialize(context);
        }
    }

    public static synchronized void initialize(Context context) {
        if (initialized) {
            return;
        }
        // The helper gets the application before initDownloadClient asks it for a manager.
        // initialized is set last, so if either call throws it stays false and a later call
        // retries.
        ZendaLioManagerHelper.init(BaseApplication.getApplication());
        initDownloadClient(context);
        initialized = true;
    }

    public static void initDownloadClient(Context context) {
        ZendaLioConfig.Builder builder = new ZendaLioConfig.Builder();
        builder.context = context;
        builder.enterId = "YOUR_APP_ID";
        builder.secret = "YOUR_APP_SECRET";
        builder.basePkgName = "android";
        // Client logging is the inverse of isRelease: on for debug builds of this flag, off for
        // release.
        builder.logEnabled = !isRelease;
        builder.notifyIntervalPercent = 0.1F;
        builder.notifyIntervalSize = 10240L;
        builder.notifyIntervalTime = 1000L;
        downloadClient = ZendaLioManagerHelper.getDownloadManager(new ZendaLioConfig(builder));
        // Called here so supported and the InstantDownloadResult holder are filled during
        // initialization; the returned value is not needed at this point.
        isSupported();
    }

    /**
     * Gives one of three results: the cached answer; a fresh query when the client exists, which
     * is then cached and published to InstantDownloadResult; or false without caching while the
     * client is null, so a later call can still query.
     */
    public static boolean isSupported() {
        if (supported != null) {
            return supported;
        } else if (downloadClient != null) {
            supported = downloadClient.isSupported();
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "InstantDownloadNotification isSupport support: " + supported);
            }
            InstantDownloadResult.Holder.INSTANCE.setSupported(supported);
            return supported;
        } else {
            return false;
        }
    }

    /**
     * Detaches downloadCallback for the package through cancelDownloadById. It is called when a
     * package reports installed, and when an uninitialized report resets a valid download.
     */
    public static void removeObserver(String pkgName) {
        if (downloadClient != null) {
            if (McsLog.isLogEnabled()) {
                StringLogHelper.logConcatenated("InstantDownloadNotification checkRemoveObserver pkg: ", pkgName, TAG);
            }
            downloadClient.cancelDownloadById(pkgName, downloadCallback);
        }
    }

    /**
     * Status router for downloadCallback. STARTED and PREPARE share onDownloadStarted, a null info
     * is ignored, and any exception from a handler is caught and logged here so it does not reach
     * the client that made the call.
     */
    public static void dispatchDownloadInfo(String pkg, ZendaLioInfo info, boolean fromStart) {
        try {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "InstantDownloadNotification zendaLioObserver   pkg:" + pkg + " ZendaLioInfo:" + info);
            }
            if (info != null) {
                switch (info.getDownloadStatus()) {
                    case FAILED:
                        onDownloadFailed(pkg, info);
                        break;
                    case STARTED:
                    case PREPARE:
                        onDownloadStarted(pkg, info);
                        break;
                    case PAUSED:
                        onDownloadPaused(pkg, info);
                        break;
                    case FINISHED:
                        onDownloadFinished(pkg, info);
                        break;
                    case INSTALLED:
                        onDownloadInstalled(pkg, info);
                        break;
                    case INSTALLING:
                        onDownloadInstalling(pkg, info);
                        break;
                    case UNINITIALIZED:
                        onDownloadUninitialized(pkg, info);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            McsLog.debug(e.getMessage() + e.toString());
        }
    }

    /**
     * The start time is taken before processMessage so the lifecycle model covers the whole call.
     */
    public static void startProcessMessage(NotificationMessage2 message) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "InstantDownloadNotification startProcessMessage  messageStatus:" + message.getMessageStatus() +
                    " message:" + message);
        }
        MessageProcessLifeModel processLifeTimeModel = new MessageProcessLifeModel();
        // The start time is stamped on a new model for each call, so repeated reprocessing of one
        // message never shares timing.
        processLifeTimeModel.startTime = System.currentTimeMillis();
        MessageInfoModel messageInfoModel = new MessageInfoModel(message, 4197);
        // Every caller updates the stored status first, so the message service processes the
        // message in its new state.
        MessageServiceProvider.getMessageService().processMessage(message, messageInfoModel, processLifeTimeModel);
    }

    /**
     * Sends push_download_start when the message status is 1. Otherwise it sends a
     * push_download_process event with status "continue" for isStatus3, "retry" for isStatus4 or
     * isStatus12, and no event in any other case. The stored percent is updated in all cases.
     */
    public static void onDownloadStarted(String pkg, ZendaLioInfo info) {
        NotificationMessage2 message = InstantDownloadDbUtil.getValidMessageByPackage(BaseApplication.getAppContext(), pkg);
        if (message != null && !DownloadHelper.isStatus11(message)) {
            EventModel.Builder builder = new EventModel.Builder(BaseApplication.appContext);
            builder.baseInfo(message).bizDeviceContext(OpenIdInfo.getInstance().getClientId(),
                            OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId()).appendKey("download_package",
                            message.getTargetPackage()).appendKey("network_state",
                            DownloadHelper.getNetworkType(BaseApplication.appContext));
            if (message.getMessageStatus() == 1) {
                PushMessageUtil.handleAction(message, "push_download_start");
                builder.eventName("push_download_start");
                OplusStatistics.onCommon(BaseApplication.appContext, builder.create());
            } else {
                if (DownloadHelper.isStatus3(message)) {
                    // The percent is truncated by the int cast; for example a report of 42.7 is
                    // sent and stored as 42.
                    builder.eventName("push_download_process").appendKey("process", String.valueOf((int) info.getPercent())).
                            appendKey("status", "continue");
                    OplusStatistics.onCommon(BaseApplication.appContext, builder.create());
                } else if (DownloadHelper.isStatus4(message) || DownloadHelper.isStatus12(message)) {
                    builder.eventName("push_download_process").appendKey("process", String.valueOf((int) info.getPercent())).
                            appendKey("status", "retry");
                    OplusStatistics.onCommon(BaseApplication.appContext, builder.create());
                }
            }
            InstantDownloadDbUtil.updateDownloadingStatus(BaseApplication.appContext, message, (int) info.getPercent());
            // Reprocessing happens only when isNeedUpdatePercent is false for the message's local
            // downloading record.
            if (!DownloadHelper.isNeedUpdatePercent(message.getMessageExtInfo().getLocalDownloadingMessage())) {
                // Unlike the paused, installing and failed handlers, this one also needs
                // statistics to be enabled before it reprocesses.
                if (ConfigManager.getInstance().isStatisticEnabled()) {
                    startProcessMessage(message);
                }
            }
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "InstantDownloadNotification onStart message is null");
            }
        }
    }

    /**
     * The listener is detached before the message lookup, so it is removed even when no valid
     * message is found.
     */
    public static void onDownloadInstalled(String pkg, ZendaLioInfo info) {
        removeObserver(pkg);
        NotificationMessage2 message = InstantDownloadDbUtil.getValidMessageByPackage(BaseApplication.getAppContext(), pkg);
        if (message != null && !DownloadHelper.isStatus11(message)) {
            EventModel.Builder builder = new EventModel.Builder(BaseApplication.appContext).baseInfo(message);
            builder = StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, builder, OpenIdInfo.getInstance().getClientId(),
                    "push_download_install").appendKey("download_package",
                    message.getTargetPackage()).appendKey("install_status", "finish");
            OplusStatistics.onCommon(BaseApplication.appContext, builder.create());
            InstantDownloadDbUtil.updateDownloadErrorStatus(BaseApplication.appContext, message, (int) info.getPercent());
            // Unlike the other states, processing here ignores the needUpdatePercent flag.
            startProcessMessage(message);
        } else {
            if (McsLog.isLogEnabled()) {
                BoolLogAppender.appendAndLog(new StringBuilder("InstantDownloadNotification onInstalled is null "),
                        message == null, TAG);
            }
        }
    }

    /**
     * Sends the install-begin event, stores the installing status with the truncated percent, and
     * reprocesses when isNeedUpdatePercent is false.
     */
    public static void onDownloadInstalling(String pkg, ZendaLioInfo info) {
        NotificationMessage2 message = InstantDownloadDbUtil.getValidMessageByPackage(BaseApplication.getAppContext(), pkg);
        if (message != null && !DownloadHelper.isStatus11(message)) {
            EventModel.Builder builder = new EventModel.Builder(BaseApplication.appContext).baseInfo(message);
            builder = StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, builder, OpenIdInfo.getInstance().getClientId(),
                    "push_download_install").appendKey("download_package",
                    message.getTargetPackage()).appendKey("install_status", "begin");
            OplusStatistics.onCommon(BaseApplication.appContext, builder.create());
            InstantDownloadDbUtil.updateInstallingStatus(BaseApplication.appContext, message, (int) info.getPercent());
            if (!DownloadHelper.isNeedUpdatePercent(message.getMessageExtInfo().getLocalDownloadingMessage())) {
                startProcessMessage(message);
            }
        } else {
            if (McsLog.isLogEnabled()) {
                BoolLogAppender.appendAndLog(new StringBuilder("InstantDownloadNotification onInstalling is null "),
                        message == null, TAG);
            }
        }
    }

    /**
     * Only sends push_download_end with download_status "1"; the stored status is not changed and
     * the message is not reprocessed here.
     */
    public static void onDownloadFinished(String pkg, ZendaLioInfo info) {
        NotificationMessage2 message = InstantDownloadDbUtil.getValidMessageByPackage(BaseApplication.getAppContext(), pkg);
        if (message != null && !DownloadHelper.isStatus11(message)) {
            EventModel.Builder builder = new EventModel.Builder(BaseApplication.appContext).baseInfo(message);
            builder = StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, builder, OpenIdInfo.getInstance().getClientId(),
                    "push_download_end").appendKey("download_package", message.getTargetPackage()).
                    appendKey("download_status", "1");
            OplusStatistics.onCommon(BaseApplication.appContext, builder.create());
        } else {
            if (McsLog.isLogEnabled()) {
                BoolLogAppender.appendAndLog(new StringBuilder("InstantDownloadNotification onFinished message is null "),
                        message == null, TAG);
            }
        }
    }

    /**
     * Pause reports carry the truncated percent and network_state, then store the paused status
     * before any reprocessing.
     */
    public static void onDownloadPaused(String pkg, ZendaLioInfo info) {
        NotificationMessage2 message = InstantDownloadDbUtil.getValidMessageByPackage(BaseApplication.getAppContext(), pkg);
        if (message != null && !DownloadHelper.isStatus11(message)) {
            EventModel.Builder builder = new EventModel.Builder(BaseApplication.appContext).baseInfo(message);
            builder = StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, builder, OpenIdInfo.getInstance().getClientId(),
                    "push_download_process").appendKey("download_package",
                    message.getTargetPackage()).appendKey("process", String.valueOf((int) info.getPercent())).
                    appendKey("status", "pause").
                    appendKey("network_state", DownloadHelper.getNetworkType(BaseApplication.appContext));
            OplusStatistics.onCommon(BaseApplication.appContext, builder.create());
            InstantDownloadDbUtil.updatePausedStatus(BaseApplication.appContext, message, (int) info.getPercent());
            if (!DownloadHelper.isNeedUpdatePercent(message.getMessageExtInfo().getLocalDownloadingMessage())) {
                startProcessMessage(message);
            }
        } else {
            if (McsLog.isLogEnabled()) {
                BoolLogAppender.appendAndLog(new StringBuilder("InstantDownloadNotification onPause message is null "),
                        message == null, TAG);
            }
        }
    }

    public static void onDownloadFailed(String pkg, ZendaLioInfo info) {
        NotificationMessage2 message = InstantDownloadDbUtil.getValidMessageByPackage(BaseApplication.getAppContext(), pkg);
        if (message != null && !DownloadHelper.isStatus11(message)) {
            int errorCode = info.getErrorCode();
            // Binding to the market service failed: retry the download or observe the package again
            if (errorCode == -11000) {
                McsLog.debugTagged(TAG, "InstantDownloadNotification bind error");
                if (downloadClient != null) {
                    if (message.getMessageExtInfo() != null) {
                        // Retries with the literal 1, which equals ACTION_START, and reuses the
                        // stored token. If that token is empty, getOrCreateRequest still returns
                        // the cached request for the package when one exists.
                        startDownload(pkg, message.getMessageExtInfo().getActionDownloadToken(), 1);
                    } else {
                        // Without ext info there is no token, so only the listener is reattached.
                        downloadClient.pauseDownload(pkg, downloadCallback);
                    }
                }
            }
            boolean forceCancel = false;
            EventModel.Builder builder = new EventModel.Builder(BaseApplication.appContext);
            builder.baseInfo(message).bizDeviceContext(OpenIdInfo.getInstance().getClientId(),
                            OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId()).appendKey("download_package",
                            message.getTargetPackage());
            // In status 5 the failure is counted as an install failure and forceCancel stays
            // false. Any other status is counted as a download end with status "0" and sets
            // forceCancel.
            if (DownloadHelper.isStatus5(message)) {
                builder.eventName("push_download_install").appendKey("install_status", "fail");
            } else {
                forceCancel = true;
                builder.eventName("push_download_end").appendKey("download_status", "0");
            }
            OplusStatistics.onCommon(BaseApplication.appContext, builder.create());
            // forceCancel is passed on, so status-5 failures are stored differently from plain
            // download failures.
            InstantDownloadDbUtil.updateInstalledStatus(BaseApplication.appContext, message, (int) info.getPercent(), forceCancel);
            if (!DownloadHelper.isNeedUpdatePercent(message.getMessageExtInfo().getLocalDownloadingMessage())) {
                startProcessMessage(message);
            }
        } else {
            if (McsLog.isLogEnabled()) {
                BoolLogAppender.appendAndLog(new StringBuilder("InstantDownloadNotification onFailed is null "),
                        message == null, TAG);
            }
        }
    }

    public static void onDownloadUninitialized(String pkg, ZendaLioInfo info) {
        NotificationMessage2 message = InstantDownloadDbUtil.getValidMessageByPackage(BaseApplication.getAppContext(), pkg);
        if (message != null && !DownloadHelper.isStatus11(message)) {
            // Acts only when the stored download status is valid and is not status 1. It then
            // detaches the listener, stores the cancel status and reprocesses; no statistics event
            // is sent.
            if (DownloadHelper.isDownloadStatusValid(message) && !DownloadHelper.isStatus1(message)) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "InstantDownloadNotification onUninitialized pkg:" + pkg + " ZendaLioInfo:" + info);
                }
                removeObserver(pkg);
                InstantDownloadDbUtil.updateCancelStatus(BaseApplication.appContext, message, (int) info.getPercent());
                startProcessMessage(message);
            }
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "InstantDownloadNotification noUninitialized message is null");
            }
        }
    }

    /**
     * Builds the tag from the result code; for example, code -101 gives "start_error_-101".
     */
    public static void onStartResult(Result2 result) {
        if (result == null) {
            return;
        }
        onCallbackResponse(result, "start_error_" + result.getCode());
    }

    /**
     * Same as onStartResult but with the pause prefix; for example, code -104 gives
     * "pause_error_-104".
     */
    public static void onPauseResult(Result2 result) {
        if (result == null) {
            return;
        }
        onCallbackResponse(result, "pause_error_" + result.getCode());
    }

    /**
     * Code 200 does nothing. Any other code is applied to lastPkgName's message, and nothing
     * happens when that message is not found.
     */
    public static void onCallbackResponse(Result2<Void> result, String statusTag) {
        if (result == null) {
            return;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "InstantDownloadNotification onCallbackResponse onResponse code:" + result.getCode() +
                    " message:" + result.getMessage() + " errorCode:" + statusTag);
        }

        int code = result.getCode();
        if (code != 200) {
            NotificationMessage2 message = InstantDownloadDbUtil.getValidMessageByPackage(BaseApplication.getAppContext(), lastPkgName);
            if (message == null) return;
            boolean forceCancel = false;
            // Codes -101 and -104 set forceCancel, which suppresses the push_download_end event
            // below. For example, a pause result of -104 updates the status and sends only the
            // process event tagged "pause_error_-104".
            if (code == -101 || code == -104) forceCancel = true;
            EventModel.Builder builder = null;
            if (!forceCancel) {
                builder = new EventModel.Builder(BaseApplication.appContext);
                builder.baseInfo(message).bizDeviceContext(OpenIdInfo.getInstance().getClientId(),
                                OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId()).appendKey("download_package",
                                message.getTargetPackage()).eventName("push_download_end").
                        appendKey("download_status", "0");
                OplusStatistics.onCommon(BaseApplication.appContext, builder.create());
            }
            // Here the value passed to updateInstalledStatus is getDownloadType's result, not a
            // percent.
            int downloadType = DownloadHelper.getDownloadType(message);
            InstantDownloadDbUtil.updateInstalledStatus(BaseApplication.appContext, message, downloadType, forceCancel);
            startProcessMessage(message);
            // A fresh builder is made so the process event does not carry the end event's keys.
            builder = new EventModel.Builder(BaseApplication.appContext);
            builder.baseInfo(message).bizDeviceContext(OpenIdInfo.getInstance().getClientId(),
                            OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId()).appendKey("download_package",
                            message.getTargetPackage()).appendKey("network_state",
                            DownloadHelper.getNetworkType(BaseApplication.appContext)).eventName("push_download_process").
                    appendKey("status", statusTag);
            OplusStatistics.onCommon(BaseApplication.appContext, builder.create());
        }
    }

    /**
     * Int values carried in the instant_download_action extra and accepted by
     * onDownloadActionEvent. Values 1 to 4 match its switch, and onDownloadFailed passes the
     * literal 1 for start.
     */
    public @interface ActionType {
        public static final int ACTION_START = 1;
        public static final int ACTION_PAUSE = 2;
        public static final int ACTION_CANCEL = 3;
        public static final int ACTION_RESUME = 4;
    }
}
