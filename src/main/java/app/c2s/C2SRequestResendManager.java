/*
 * Fills macro placeholders in C2S report URLs with device and network values, sends each one as an
 * HTTPS GET through a background task, and caches a request in the resend table when it fails with
 * error code -1011. reportC2S refreshes the dynamic values in the shared commonParams map. It then
 * calls sendC2SRequest for every URL, which builds the URL and raises the process task count; each
 * of the four callbacks lowers that count once. Caching a request sets a pending flag in
 * MessageProcessStore. shouldResend checks that flag together with a two-hour interval, and
 * dealCachedRequests then replays stored URLs five rows at a time, waiting on a latch for each
 * page, deleting rows that succeed and purging rows outside a two-day window.
 */
package app.c2s;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.base.http.core.HttpMethod;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.McsStatConfig;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.heytap.mcs.httpdns.model.HttpDnsResult;
import com.heytap.mcs.taldalor.mmkv.MessageProcessStore;
import com.heytap.mcs.taldalor.model.httpresult.IHttpResult;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.utils.ThreadUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.callback2.ResultCallback;
import app.device2.DeviceIdUtil;
import app.log.McsLog;
import app.push.Md5Util;
import app.notification.StringLogHelper;
import app.openid.OpenIdHelper;
import app.push.dispatch2.MessageProcessStatusManager;
import device.DeviceInfo2;
import com.heytap.mcs.statistics.util.NetInfoUtil;
import net.rentarex.HttpRequestTask;

/**
 * Acts as a ResultCallback, but its own callback methods only log; the callbacks created in
 * sendC2SRequest and resendEntity do the real handling.
 */
public class C2SRequestResendManager implements ResultCallback {
    public final String TAG;

    /**
     * 缓存有效时间 2天（ms）
     */
    public static final long CACHE_EXPIRE_MILLIS = 2 * 24 * 60 * 60 * 1000L;
    /**
     * 缓存发送间隔时间，最小间隔 2小时（ms）
     */
    public static final long RESEND_INTERVAL_MILLIS = 2 * 60 * 60 * 1000L;
    /**
     * 缓存发送最大轮数  40次
     */
    public static final long MAX_RETRY_COUNT = 40;

    /**
     * Maps macro keys to values. initCommonParams fills the static keys once, refreshDynamicParams
     * overwrites $nt$, $t$ and __IP__ before each report, and buildRequestUrl copies the map on
     * every call.
     */
    public Map<String, String> commonParams;
    /**
     * Holds only the User-Agent header and is passed to every request made by requestGet and
     * requestGetWithContext.
     */
    public HashMap<String, String> requestHeaders;

    public final Context appContext;

    /**
     * appContext must be assigned before initCommonParams runs, because that method reads the
     * device ID and OUID through it.
     */
    public C2SRequestResendManager() {
        TAG = C2SRequestResendManager.class.getName();
        appContext = BaseApplication.getAppContext();
        initCommonParams();
        initHeaders();
    }

    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    /**
     * MessageProcessStore int flag: set to 1 when a request is cached for resend, and reset to 0
     * once dealCachedRequests finds no rows left to page through.
     */
    static final String KEY_C2S_REQUEST_RESEND = "key_c2s_request_resend";
    /**
     * Wall-clock millis of the last time the resend interval check passed.
     */
    private static final String KEY_C2S_REQUEST_RESEND_TIME = "key_c2s_request_resend_time";
    /**
     * Upper bound on how long resendEntities waits for the callbacks of one page.
     */
    public static final int TIMEOUT_MILLIS = 60000;

    /**
     * Holder idiom: INSTANCE is created when the holder class is first initialized, which happens
     * on the first getInstance call.
     */
    public static final class InstanceHolder {
        public static final C2SRequestResendManager INSTANCE = new C2SRequestResendManager();
    }

    public static C2SRequestResendManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 是否存在需要重发的请求
     *
     * @return true:需要重发
     */
    public static boolean isResendPending() {
        return MessageProcessStore.getInstance().getInt(KEY_C2S_REQUEST_RESEND) == 1;
    }

    /**
     * 是否需要重发
     *
     * @return true:需要重发
     */
    public static boolean shouldResend() {
        // isResendIntervalElapsed runs first and stamps the time whenever the interval has passed,
        // so the stamp advances even when nothing is pending. Swapping the operands would skip the
        // stamp in that case.
        return isResendIntervalElapsed() && isResendPending();
    }

    /**
     * 重发请求的时间间隔是否满足
     *
     * @return true:时间间隔满足
     */
    public static boolean isResendIntervalElapsed() {
        long currentTime = System.currentTimeMillis();
        long lastResendTime = MessageProcessStore.getInstance().getLong(KEY_C2S_REQUEST_RESEND_TIME);
        long interval = currentTime - lastResendTime;
        // Example: a last stamp of 10:00:00 and a current time of 11:59:00 give 7,140,000 ms,
        // which is under 7,200,000, so the check fails; at 12:00:00 the values are equal and it
        // passes.
        if (interval >= RESEND_INTERVAL_MILLIS) {
            // A passing check consumes the window, so another call within two hours returns false.
            MessageProcessStore.InstanceHolder.INSTANCE.setLongData(KEY_C2S_REQUEST_RESEND_TIME, currentTime);
            return true;
        }
        return false;
    }

    @Override
    public void onDone(IHttpResult result) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "onSuccess");
        }
    }

    @Override
    public void onFailure(String errMsg) {
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("onTaskComplete : ", errMsg, TAG);
        }
    }

    @Override
    public void onErrorCode(int errCode, String errMsg) {
        if (McsLog.isLogEnabled()) {
            String sb = "onFailed  errCode : " +
                    errCode +
                    " errMsg : " +
                    errMsg;
            McsLog.debugTagged(TAG, sb);
        }
    }

    @Override
    public void onLocalCacheResult(Object localCacheResult) {
        if (McsLog.isLogEnabled()) {
            String sb = "onLocalCacheResult";
            McsLog.debugTagged(TAG, sb);
        }
    }

    /**
     * Synchronized so two sweeps on the singleton cannot page through the same rows at the same
     * time. Rows are read in ascending _id order above lastId, so each row is visited at most once
     * per sweep, even though failed rows stay in the table.
     */
    public synchronized void dealCachedRequests(Context context) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "dealCachedC2SRequest() Begin");
        }

        long currentTime = System.currentTimeMillis();
        // Only rows cached between timeStart and now are replayed. Rows outside [timeStart,
        // timeEnd] are purged when the sweep ends.
        long timeStart = currentTime - CACHE_EXPIRE_MILLIS; // 2天前的时间
        long timeEnd = currentTime + CACHE_EXPIRE_MILLIS; // 2天后的时间
        long loopCnt = 0;
        int lastId = 0; // 从_id=1开始
        while (true) {
            LinkedList<C2SRequestResendEntity> entityList = (LinkedList<C2SRequestResendEntity>)
                    C2SResendDao.queryEntities(timeStart, currentTime, lastId, String.valueOf(5));
            if (entityList.isEmpty()) {
                // Once no page is left, clears the pending flag and then purges rows older than
                // two days or stamped more than two days ahead.
                MessageProcessStore.getInstance().setIntData(KEY_C2S_REQUEST_RESEND, 0);
                C2SResendDao.deleteByCachedTimeRange(timeStart, timeEnd);
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "dealCachedC2SRequest() End");
                }
                return;
            } else {
                C2SRequestResendEntity lastEntity = entityList.getLast();
                // Moving lastId to the page's highest _id makes the next query start after it.
                lastId = lastEntity.getId();
            }
            loopCnt++;
            int retryResult = resendEntities(entityList, context);
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "requestC2SCacheEntityList success num: " + retryResult);
            }
            // A page with any success never ends the loop. After more than 40 pages, a page with
            // zero successes stops the sweep; a latch timeout also counts as zero.
            if (retryResult <= 0) {
                if (loopCnt > MAX_RETRY_COUNT) {
                    break;
                }
            }
        }
        // Reached only through the break. Out-of-window rows are purged, but the pending flag is
        // left as it was for a later sweep.
        C2SResendDao.deleteByCachedTimeRange(timeStart, timeEnd);
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "dealCachedC2SRequest() End");
        }
    }


    /**
     * Wraps the call in an HttpRequestTask that parses the response into HttpDnsResult, then hands
     * the task to ThreadUtils.executeFixed. Results come back only through the callback.
     */
    public void doRequest(String url, HttpMethod httpMethod, String contentType, HashMap<String,
            String> headers, HashMap<String, String> params, boolean isCustomUrl, boolean useHttps,
                           ResultCallback<HttpDnsResult> callback) {
        HttpRequestTask httpRequestTask = new HttpRequestTask(
                url, httpMethod, contentType, headers, params, isCustomUrl,
                useHttps, HttpDnsResult.class, callback);
        ThreadUtils.executeFixed(httpRequestTask);
    }

    /**
     * globalId is not used here. The request always goes over HTTPS with requestHeaders, no params
     * and isCustomUrl false, so url must already be fully built.
     */
    public final void requestGet(String url, String globalId, HttpMethod httpMethod, ResultCallback<HttpDnsResult> callback) {
        doRequest(url, httpMethod, null, requestHeaders, null, false, true, callback);
    }

    /**
     * Sends the same request as requestGet; context and globalId are not used.
     */
    public final void requestGetWithContext(String url, String globalId, Context context,
                                       HttpMethod httpMethod,
                                       ResultCallback<HttpDnsResult> callback) {
        doRequest(url, httpMethod, null, requestHeaders, null, false, true, callback);
    }


    /**
     * Built once from the constructor; the header is not refreshed afterwards.
     */
    public final void initHeaders() {
        requestHeaders = new HashMap<>();
        requestHeaders.put("User-Agent", DeviceInfo2.getUserAgent());
    }

    public final void initCommonParams() {
        commonParams = new HashMap<>();
        // The $im$ entry, an MD5 of DeviceIdUtil.getImei, is added only when SDK_INT is at most Q.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            commonParams.put("$im$",
                    Md5Util.md5String(DeviceIdUtil.getImei(appContext)));
        }
        commonParams.put("$os$", DeviceInfo2.getOplusRomVersion());
        commonParams.put("__OAID__", OpenIdHelper.getOuid(appContext));
        commonParams.put("$bd$", DeviceInfo2.getBrand());
        commonParams.put("$m$", DeviceInfo2.getModel());

        // $ua$ is URL-encoded before it is substituted into the URL. If encoding throws, the key
        // is absent and that macro stays in the URL unreplaced.
        try {
            commonParams.put("$ua$",
                    URLEncoder.encode(DeviceInfo2.getUserAgent(),
                            "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            McsLog.errorTagged(TAG, "encode string" + DeviceInfo2.getUserAgent());
        }
    }

    public final void sendC2SRequest(String url, final String messageId,
                                Map<String, String> extraParamValues, String taskType) {

        String requestUrl = buildRequestUrl(url, extraParamValues);
        // An empty built URL, which comes only from an empty input URL, skips the send, the quota
        // and all counters.
        if (!TextUtils.isEmpty(requestUrl)) {
            //统计广播发送次数 start
            if ("push_broadcast".equals(taskType)) {
                C2sBroadcastQuota.getInstance().recordRequest();
            }
            //统计广播发送次数 end
            MessageProcessStatusManager.getInstance().increaseTaskCount();
            requestGet(requestUrl, messageId, HttpMethod.GET, new ResultCallback<HttpDnsResult>() {
                @Override
                public void onDone(HttpDnsResult c2sResult) {
                    RuntimeStatusConfigMMKVManager.getInstance().incrementCount("c2s_success_count");
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, "onSuccess");
                    }
                    MessageProcessStatusManager
                            .getInstance()
                            .decreaseTaskCountAndJudgeExitProcess();
                }

                @Override
                public void onFailure(String msg) {
                    if (McsLog.isLogEnabled()) {
                        StringLogHelper.logConcatenated("onTaskComplete : ", msg, TAG);
                    }
                    MessageProcessStatusManager
                            .getInstance()
                            .decreaseTaskCountAndJudgeExitProcess();
                }

                @Override
                public void onErrorCode(int errCode, String errMsg) {
                    // Only error -1011 is cached for resend; other codes and onFailure drop the
                    // report. The stored URL already has its macros filled, so a resend repeats
                    // the original $t$ and IP values.
                    if (errCode == -1011) {
                        //save to db
                        C2SResendDao.saveEntity(requestUrl, messageId, taskType);
                        //设置是否有下发
                        MessageProcessStore.getInstance().setIntData(KEY_C2S_REQUEST_RESEND, 1);
                        if (McsLog.isLogEnabled()) {
                            String sb = "onFailed, and need to be cached.";
                            McsLog.debugTagged(TAG, sb);
                        }
                    }
                    MessageProcessStatusManager
                            .getInstance()
                            .decreaseTaskCountAndJudgeExitProcess();
                }

                @Override
                public void onLocalCacheResult(HttpDnsResult localCacheResult) {
                    if (McsLog.isLogEnabled()) {
                        String sb = "onLocalCacheResult";
                        McsLog.debugTagged(TAG, sb);
                    }
                    MessageProcessStatusManager
                            .getInstance()
                            .decreaseTaskCountAndJudgeExitProcess();
                }
            });

            // Counted for every non-empty URL at send time, before any result; c2s_success_count
            // is counted separately in onDone.
            RuntimeStatusConfigMMKVManager.getInstance().incrementCount("c2s_count");

        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "requestC2S finish");
        }
    }


    /**
     * Sends one page without waiting between requests, then blocks the caller until every entry
     * has counted down the latch or 60 s pass. Each entry counts down once: a null entry, a
     * broadcast skipped because isQuotaExceeded(1) is true, or whichever callback resendEntity
     * receives.
     */
    public final int resendEntities(LinkedList<C2SRequestResendEntity> entityList, Context context) {
        final CountDownLatch latch = new CountDownLatch(entityList.size());
        final AtomicInteger resendSuccessCount = new AtomicInteger();
        for (final C2SRequestResendEntity entity : entityList) {
            if (entity == null) {
                if (McsLog.isLogEnabled()) {
                    McsLog.warnTagged(TAG, "requestC2SCacheEntityList: Found null entity in the list");
                }
                latch.countDown();
                continue;
            }

            //统计广播发送次数 start 若达到最大值，不发
            if (C2SResendDao.EVENT_TYPE_BROADCAST == entity.getEventType()) {
                // A skipped broadcast row stays in the table and does not count as a success.
                if (C2sBroadcastQuota.getInstance().isQuotaExceeded(1)) {
                    latch.countDown();
                    continue;
                }
                C2sBroadcastQuota.Holder.getInstance().recordRequest();
            }
            //统计广播发送次数 end
            // Resend entity
            resendEntity(entity, latch, resendSuccessCount, context);
        }

        try {
            // On timeout the partial count is discarded. Example: with 5 rows, if 3 succeed and 2
            // do not answer within 60000 ms, the result is 0, the same as a fully failed page.
            return latch.await(TIMEOUT_MILLIS,
                    TimeUnit.MILLISECONDS) ?
                    resendSuccessCount.get() : 0;
        } catch (InterruptedException e) {
            McsLog.errorTagged(TAG, e.getMessage());
        }
        // Interruption also yields 0.
        return 0;
    }

    /**
     * 网络请求 c2s
     *
     * @param sendPerformanceUrls urls
     * @param message             message
     * @param subscribeTaskType   task type
     */
    public void reportC2S(final List<String> sendPerformanceUrls,
                          final NotificationMessage2 message,
                          final String subscribeTaskType) {
        // Refreshing before the loop gives every URL in this report the same $t$, $nt$ and __IP__
        // values.
        refreshDynamicParams();
        Map<String, String> extraMap = message.getExtMap();
        //send real c2s
        //获取部分宏变量
        Map<String, String> bizC2SMap = message.getBizMacroMap();
        if (bizC2SMap != null) {
            // Biz macro entries overwrite ext-map entries that have the same key, and
            // buildRequestUrl then lets both override commonParams.
            extraMap.putAll(bizC2SMap);
        }

        // One request per URL, each with its own callback and task-count increase.
        for (String requestUrl : sendPerformanceUrls) {
            sendC2SRequest(requestUrl, message.globalId,
                    extraMap, subscribeTaskType);
        }

    }

    /**
     * Replays the stored URL without rebuilding it. onDone deletes the row by id and logs a
     * c2s_upload_retry event. onErrorCode logs the same event with a ret_code label. onFailure and
     * onLocalCacheResult only count down, which leaves the row for a later sweep.
     */
    public final void resendEntity(final C2SRequestResendEntity entity, final CountDownLatch latch,
                              final AtomicInteger resendSuccessCount, final Context context) {
        final String messageId = entity.getMessageId();
        requestGetWithContext(entity.getUrl(), messageId, context, HttpMethod.GET, new ResultCallback<HttpDnsResult>() {
            @Override
            public void onDone(HttpDnsResult c2sResult) {
                resendSuccessCount.incrementAndGet();
                //delete db c2s
                C2SResendDao.deleteById(entity.getId());
                if (context != null) {
                    EventModel.Builder builder = new EventModel.Builder(context);
                    builder.logTag("10001");
                    builder.eventName("c2s_upload_retry");
                    builder.messageId(messageId);
                    builder.packageName("com.heytap.mcs");
                    builder.appendKey("event_retry", "push_click");
                    builder.appendKey("ret_code", "success_200");
                    OplusStatistics.onCommon(context, builder);
                }
                latch.countDown();
            }

            @Override
            public void onFailure(String msg) {
                latch.countDown();
            }

            @Override
            public void onErrorCode(int errCode, String errMsg) {
                if (context != null) {
                    EventModel.Builder builder = new EventModel.Builder(context);
                    builder.logTag("10001");
                    builder.eventName("c2s_upload_retry");
                    builder.messageId(messageId);
                    builder.packageName("com.heytap.mcs");
                    builder.appendKey("event_retry", "push_click");
                    // Codes -1010, -1011, -1002 and -1001 get named labels; any other code is sent
                    // as its decimal text.
                    if (errCode == -1010) {
                        builder.appendKey("ret_code", "failed_ssl");
                    } else if (errCode == -1011) {
                        builder.appendKey("ret_code", "failed_net_error");
                    } else if (errCode == -1002) {
                        builder.appendKey("ret_code", "failed_unknown_io_error");
                    } else if (errCode == -1001) {
                        builder.appendKey("ret_code", "failed_no_response");
                    } else {
                        builder.appendKey("ret_code", errCode + "");
                    }
                    OplusStatistics.onCommon(context, builder);
                }
                latch.countDown();
            }

            @Override
            public void onLocalCacheResult(HttpDnsResult localCacheResult) {
                latch.countDown();
            }
        });
    }

    /**
     * Substitutes only commonParams into url.
     */
    public String buildUrl(String url) {
        return buildRequestUrl(url, null);
    }

    public String buildRequestUrl(String url, Map<String, String> customeParams) {
        String result = url;

        // With an empty url or empty common params, url is returned unchanged, so customeParams
        // are not applied either.
        if (TextUtils.isEmpty(url) || commonParams == null || commonParams.size() == 0) {
            return result;
        }

        HashMap<String, String> tempParams = new HashMap<>(commonParams);
        //自定义参数会覆盖掉默认的参数
        if (customeParams != null && customeParams.size() > 0) {
            tempParams.putAll(customeParams);
        }
        // Each key is replaced at its first occurrence only; later repeats and keys not found are
        // left as they are. Example: with $m$ mapped to "X1", "a=$m$&b=$m$" becomes "a=X1&b=$m$".
        StringBuffer stringBuffer = new StringBuffer(url);
        for (Map.Entry<String, String> entry : tempParams.entrySet()) {
            int indexFlag;//seek substring
            String key = entry.getKey();
            // reRankId is never substituted, even when the caller supplies it.
            if ("reRankId".equals(key)) {
                continue;
            }
            indexFlag = stringBuffer.indexOf(key);
            int keyLength = key.length();
            if (indexFlag != -1) {
                stringBuffer.replace(indexFlag, indexFlag + keyLength, entry.getValue());
            }
        }
        if (McsLog.isLogEnabled()) {
            String sb = "getRequestUrl : " +
                    stringBuffer;
            McsLog.debugTagged(TAG, sb);
        }

        result = stringBuffer.toString();

        return result;
    }

    //更新动态参数
    public final void refreshDynamicParams() {
        boolean hasDeviceInfoPermission;
        // Device info is withheld when the region flag is set or McsStatConfig.banWifiMac() is
        // true; the result is passed on to the address lookups.
        if (McsRegionUtil.checkRegionFlag(appContext) || McsStatConfig.banWifiMac()) {
            hasDeviceInfoPermission = false;
        } else {
            hasDeviceInfoPermission = true;
        }
        String netType = NetInfoUtil.getNetworkType(appContext);
        String ipAddr;
        // On WIFI the WLAN address is used; any other network type uses the general IP lookup.
        if ("WIFI".equals(netType)) {
            ipAddr = device.util.DeviceInfo2.getWlanAddress(appContext, hasDeviceInfoPermission);
        } else {
            ipAddr = device.util.DeviceInfo2.getIpAddress(hasDeviceInfoPermission);
        }
        // These writes change the shared commonParams, so they affect every later buildRequestUrl
        // call, including buildUrl.
        commonParams.put("$nt$", netType);
        commonParams.put("$t$", System.currentTimeMillis() + "");
        commonParams.put("__IP__", ipAddr);
    }
}
