/*
 * Drives httpdns requests and supplies the long-connection IP that callers connect to. requestDns
 * sends one GET through HttpDnsClient with this object as the callback, guarded by the volatile
 * requesting flag and the lock. checkResult validates the response, and handleResult stores the
 * short-connection IPs through HttpDnsCache.cacheIpMap, appends the long-connection IPs to the
 * shared IpPool and makes sure a current IP is chosen. The constructor registers this object as
 * the pool's request trigger, so pool selections that run low call back into requestDns.
 */
package com.heytap.mcs.httpdns;

import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.base.http.core.HttpMethod;
import com.heytap.mcs.httpdns.model.HttpDnsResult;
import com.heytap.mcs.httpdns.model.IpInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.McsLog;
import app.notification.StringLogHelper;
import httpdns2.HttpDnsClient;
import httpdns3.HttpDnsIpPicker;
import modeswitch.McsDebugger;
import app.network2.NetworkUtil;
import push.task.BaseHttpCallback;
import push.task2.ResultListener;

public class HttpDnsManager extends BaseHttpCallback<HttpDnsResult, IpInfo>
        implements IpPool.DnsRequestTrigger, HttpDnsCache.DnsRefreshCallback {
    public static final String logTag = "Debug_" + HttpDnsManager.class.getSimpleName();

    public final Object lock = new Object();
    /**
     * Set just before a request is sent; cleared in checkResult, onFailure and onRetryExhausted,
     * which lets the next request through.
     */
    public volatile boolean requesting = false;
    public final IpPool ipPool;
    public final HttpDnsCache cache;

    public static class HttpDnsManagerHolder {
        public static HttpDnsManager instance = new HttpDnsManager();
    }

    public HttpDnsManager() {
        super(BaseApplication.getAppContext());
        ipPool = IpPool.getInstance();
        // Registering here makes IpPool.requestDns route to requestDns on this manager.
        ipPool.setManager(this);
        cache = HttpDnsCache.getInstance();
        cache.addListener(this);
        if (McsLog.isLogEnabled()) {
            McsLog.d(logTag, "DnsManager HttpDnsManager .");
        }
    }

    public static HttpDnsManager getInstance() {
        return HttpDnsManagerHolder.instance;
    }

    @Override
    public IpInfo getResult() {
        return ipPool.getCurrentIp();
    }

    public final void forceRequestDns() {
        requestDns(true);
    }

    /**
     * according to network and dns background ,will request httpDns ip list
     */
    public void requestDnsIfNeeded() {
        // With no network nothing is sent; otherwise the request is forced, so the pool size is
        // not checked.
        if (!NetworkUtil.isNetworkConnected(context)) {
            return;
        }
        requestDns(true);
    }

    @Override
    public boolean checkResult(HttpDnsResult result) {
        // Every rejected path also clears requesting; otherwise later requestDns calls would
        // return early forever.
        if (result == null) {
            onErrorCode(-1004, "Server Response Content Is Null");
            requesting = false;
            return false;
        }

        Map<String, List<IpInfo>> ipMap = result.getResult();

        if (ipMap == null || ipMap.size() <= 0) {
            onErrorCode(-1004, "Server Response Content Is Null");
            requesting = false;
            return false;
        }

        // The flag is cleared before the key check, so a response rejected for an empty
        // long-connection key still allows new requests.
        requesting = false;
        // 长连key
        String urlLPush = HttpDnsCache.getKeyForType(McsDebugger.getEnvMode(), HttpDnsCache.TYPE_BACKUP);
        if (TextUtils.isEmpty(urlLPush)) {
            if (McsLog.isLogEnabled()) {
                McsLog.d(logTag, "onDnsIpLoaded() but long connector key is empty . ");
            }
            return false;
        }

        return true;
    }

    public void clearCurrentIp() {
        ipPool.clearCurrentIp();
    }

    public final void removeIp(IpInfo ipInfo) {
        ipPool.removeIp(ipInfo);
    }

    /**
     * 1.only detect ip chosen result if need.
     * 2.current is empty or needed.
     * protect meaning:
     * 1.ban duplicate server request
     * 2.ensure ip list has results
     */
    public void requestDns(boolean isForce) {
        if (McsLog.isLogEnabled()) {
            McsLog.d(logTag, "requestDns() begin :");
        }

        // This unlocked check is a fast path; the second check under the lock makes sure only one
        // thread sets the flag and sends.
        if (requesting) {
            return;
        }

        // protect meaning 1.
        synchronized (lock) {
            // protect meaning 2.
            if (!requesting && (isForce || ipPool.getIpList().size() <= 0)) {
                requesting = true;
                HttpDnsClient.sendSimpleRequest(HttpDnsUrls.buildRequestUrl(), HttpMethod.GET, this);
            }
        }
    }

    public IpInfo getChosenIp() {
        // Fills currentIp on first use; ipPool.selectIp may itself start a forced request when the
        // pool is small.
        if (ipPool.currentIp == null) {
            ipPool.currentIp = ipPool.selectIp();
        }
        return ipPool.currentIp;
    }

    /**
     * sync current long connect ip
     *
     * @param resultListener execute observer
     */
    public void selectIp(ResultListener<IpInfo> resultListener, boolean isForce) {
        // When not forcing and an IP is already chosen, the listener receives it at once. When
        // forcing, clearCurrentIp also removes that IP from the pool, so selectIp cannot return it
        // again.
        if (!isForce) {
            if (ipPool.getCurrentIp() != null) {
                if (McsLog.isLogEnabled()) {
                    McsLog.d(logTag,
                            "currentChosenLongConnectIp is not null will callback result directly and return");
                }
                // 设置进去
                callbackResult(resultListener, ipPool.currentIp);
                return;
            }
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.d(logTag, "selectIp() need force change ip and will remove current ip .");
            }
            clearCurrentIp();
        }

        // A null result means nothing usable was found; the listener is added with addObserver
        // instead of being answered.
        IpInfo result = ipPool.selectIp();
        if (result == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.d(logTag, "selectIp() result is null ,will add observer and wait for ip ok");
            }
            // add observer and wait for refreshing.
            addObserver(resultListener);
        } else {
            ipPool.currentIp = result;
            if (McsLog.isLogEnabled()) {
                McsLog.d(logTag, "currentChosenLongConnectIp is chosen :" + ipPool.currentIp.toJsonString());
            }
            if (resultListener != null) {
                if (McsLog.logEnabled) {
                    McsLog.d(logTag, " start ip observer to executor .");
                }
                resultListener.onResult(result);
            }
        }
    }

    @Override
    public void requestDnsFromPool(boolean isForce) {
        requestDns(isForce);
    }

    @Override
    public void onFailure(String result) {
        requesting = false;
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("onTaskComplete() result : ", result, logTag);
        }

        // Even after a failure the returned string is parsed and passed to onDone.
        HttpDnsResult httpDnsResult = HttpDnsIpPicker.parseResultSafely(result);
        onDone(httpDnsResult);
    }

    @Override
    public void requestDnsFromCache(boolean isForce) {
        requestDnsFromPool(isForce);
    }


    @Override
    public void requestData() {
        // The flag is cleared first so the following non-forced requestDns is not blocked; it
        // sends only if the pool is empty.
        onRetryExhausted();
        requestDns(false);
    }

    @Override
    public void onRetryExhausted() {
        requesting = false;
    }

    public void addIp(IpInfo ip) {
        ipPool.addIp(ip);
    }

    public void addIpList(List<IpInfo> ipList) {
        ipPool.addIpList(ipList);
    }

    public void clearIpList() {
        ipPool.clearIpList();
    }

    public String getIpListString() {
        synchronized (lock) {
            List<IpInfo> ipInfoList = ipPool.getIpList();
            if (ipInfoList != null) {
                return ipInfoList.toString();
            }
            return "";
        }
    }

    @Override
    public void handleResult(HttpDnsResult responseContent) {
        if (McsLog.isLogEnabled()) {
            McsLog.d(logTag, "onSuccess() after parse httpDns result to ip list .");
        }

        // Both keys are resolved from the current environment mode, so they match the keys the
        // cache and checkResult use.
        Map<String, List<IpInfo>> ipMap = responseContent.getResult();

        // 解析短链接
        String urlShortConnect = HttpDnsCache.getKeyForType(McsDebugger.getEnvMode(), HttpDnsCache.TYPE_ALTERNATE);
        List<IpInfo> ipShortConnectList = ipMap.get(urlShortConnect);
        Map<String, List<IpInfo>> tempIpMap = new HashMap<>();
        tempIpMap.put(urlShortConnect, ipShortConnectList);
        // A null list for the short key is skipped inside cacheIpMap, leaving the earlier stored
        // list in place.
        HttpDnsCache.cacheIpMap(BaseApplication.getAppContext(), tempIpMap);

        // 长连接
        String urlLongConnect = HttpDnsCache.getKeyForType(McsDebugger.envMode, HttpDnsCache.TYPE_BACKUP);
        List<IpInfo> ipListLong = ipMap.get(urlLongConnect);
        // The long list is added to the existing pool entries rather than replacing them; a null
        // or empty list adds nothing.
        ipPool.addIpList(ipListLong);
        if (ipPool.getCurrentIp() == null) {
            ipPool.currentIp = ipPool.getOrSelectCurrentIp();
        }
    }
}
