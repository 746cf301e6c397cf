/*
 * Keeps the queue of candidate server addresses for the push connection and tracks which one is
 * being tried. Addresses are fetched from the AddressProvider only when the queue is empty, then
 * consumed one per attempt by selectAddress. A failure raises failCount, tells the provider about
 * the failed address and may start a background refill. Success, IP redirection, network change
 * and unit change clear the queue, so the next attempt fetches a fresh list. Fetches and reported
 * failures also go to the CallEventListener.
 */
package com.heytap.onepush.connect;

import android.os.SystemClock;

import com.heytap.onepush.connect.tools.ThreadPools;

import androidx.annotation.VisibleForTesting;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import app.config6.ConnectConfig;
import app.connection.Address2;
import app.connection.AddressProvider;
import app.connection.CallEventListener;
import app.connection.Connection2;
import app.context.AppContextHolder;
import app.log3.Logger2;
import app.network2.NetworkUtil;
import app.push.ConsoleLog;

/**
 * 当前选中的地址处理类
 */
public class RouteSelector2 {

    public static final String TAG = "RouteSelector";

    /** 地址列表 */
    public final Queue<Address2> addressQueue;

    /**
     * Set by selectAddress, possibly to null when no address could be had; the result handlers
     * read it to know which address an outcome belongs to.
     */
    public volatile Address2 currentAddress;
    /** 地址失败数 */
    public int failCount = 0;
    public final AddressProvider addressSource;
    public final CallEventListener connectionConfig;

    /**
     * Elapsed-realtime timestamp of the last accepted reduceFailCount call, used to rate-limit the
     * decay.
     */
    public long lastReduceTime = 0L;

    /**
     * Queue size right after the last fill, used only by describeProgress; clearing the queue
     * leaves it unchanged.
     */
    public int totalAddresses = 0;
    public RouteSelector2(AddressProvider addressSource, CallEventListener connectionConfig) {
        this.addressSource = addressSource;
        this.connectionConfig = connectionConfig;

        addressQueue = new ConcurrentLinkedQueue<>();
    }

    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public Address2 selectAddress(ConnectSession session) {
        Address2 address = pollNextAddress(session);
        currentAddress = address;
        if (address != null) {
            Logger2.debugWithTag(TAG, describeProgress() + ", address: " + address);
        }
        return address;
    }

    /**
     * 初始化地址
     *
     * 地址列表为空时拉取地址
     */
    public final void fillAddressIfEmpty(ConnectSession session) {
        // The fetch runs only when the queue is empty, and emptiness is checked again before
        // adding, so a fill that finished on another thread meanwhile is not doubled. Any
        // exception is logged and swallowed; if resolveAddresses throws, onFetchAddressEnd is not
        // reported.
        try {
            if (addressQueue.isEmpty()) {
                connectionConfig.onFetchAddressStart(getConnectConfig(), session);
                List<Address2> sequenceAddresses = addressSource.resolveAddresses(session);
                if (sequenceAddresses != null && !sequenceAddresses.isEmpty() && addressQueue.isEmpty()) {
                    addressQueue.addAll(sequenceAddresses);
                    totalAddresses = addressQueue.size();
                }
                connectionConfig.onFetchAddressEnd(getConnectConfig(), session);
            }
        } catch (Exception e) {
            ErrorLogger.log("fillAddressIfEmpty e: ", e, TAG);
        }
    }

    public int getFailCount() {
        return failCount;
    }

    public Address2 getCurrentAddress() {
        return currentAddress;
    }

    public final String describeProgress() {
        // Position of the address just polled: with 3 addresses fetched, the first poll leaves 2
        // queued, giving Index: 3 - 1 - 2 = 0.
        return "Index: " + (totalAddresses - 1  - addressQueue.size()) + ", total: " + totalAddresses;
    }

    public final void ensureAddress(ConnectSession session) {
        fillAddressIfEmpty(session);
    }
    /**
     * 取下一个地址，不更新当前地址
     */
    @VisibleForTesting
    public Address2 nextAddress(ConnectSession session) {
        Address2 address = pollNextAddress(session);
        if (address != null) {
            Logger2.debugWithTag(TAG, describeProgress() + ", address: " + address);
        }
        return address;
    }

    /**
     * 本地失败，不上报连接失败事件
     */
    public void onFailure(ConnectSession session, String reason) {
        processResult(session, ConnectResult.failure(reason));
    }

    /**
     * 失败并上报
     */
    public void onFailureReported(ConnectSession session, String reason) {
        ConnectResult connectResult = ConnectResult.failure(reason);
        connectionConfig.onConnectFailure(getConnectConfig(), session, currentAddress, connectResult);
        processResult(session, connectResult);
    }

    public void onException(ConnectSession session, Throwable e) {
        // Converts the throwable into a failure result, reports it against the current address,
        // then does the same bookkeeping as a plain failure.
        ConnectResult connectResult = ConnectResult.fromThrowable(e);
        connectionConfig.onConnectFailure(getConnectConfig(), session, currentAddress, connectResult);
        processResult(session, connectResult);
    }

    /**
     * 连接成功，失败计数清零，上报成功，清理地址
     */
    public void onConnectSuccess() {
        // The counter clears even when no address is current. The provider learns of the success
        // through onAddressFailure with a success result.
        failCount = 0;
        Address2 connectedAddress = currentAddress;
        Logger2.debugWithTag(TAG, "onConnectSuccess address = " + connectedAddress);
        if (connectedAddress != null) {
            connectedAddress.recordPrimary(true);
            addressSource.onAddressFailure(connectedAddress, ConnectResult.success());
            resetAddresses("connect_success");
        }
    }

    /**
     * 收到心跳，重置当前地址状态，不用上报TCP
     */
    public void onHeartbeatResponse() {
        Address2 address = currentAddress;
        if (address != null) {
            Logger2.debugWithTag(TAG, "onHeartbeatResponse address = " + address);
            address.reset();
        }
    }

    /**
     * IP重定向，重置地址列表，不用上报TCP
     */
    public void onIpRedirection() {
        resetAddresses("ip_redirection");
    }

    /**
     * 网络切换，重置地址列表
     */
    public void onNetworkChanged() {
        resetAddresses("network_changed");
    }

    public final void resetAddresses(String reason) {
        // Clears only the queue; currentAddress and totalAddresses keep their values until the
        // next select and fill.
        if (!addressQueue.isEmpty()) {
            addressQueue.clear();
            Logger2.debugWithTag(TAG, "onReset with reason: " + reason);
        }
    }

    /**
     * 单元切换，重置地址列表
     */
    public void onUnitChange() {
        resetAddresses("unit_change");
    }

    public final Address2 pollNextAddress(ConnectSession session) {
        try {
            // 地址列表为空时先填充
            fillAddressIfEmpty(session);
            return addressQueue.poll();
        } catch (Exception e) {
            ErrorLogger.log("pollNextAddress e: ", e, TAG);
        }
        return null;
    }

    /**
     * 地址列表为空且网络可用时，异步拉取地址
     */
    public final void prefillAddress(ConnectSession session) {
        if (!addressQueue.isEmpty()) {
            return;
        }
        // Without a real network connection no background fetch is started; a later
        // pollNextAddress still fills the queue itself.
        if (!NetworkUtil.isRealConnected(AppContextHolder.getContext())) {
            return;
        }
        Logger2.debugWithTag(TAG, "prefillAddress details: " + session);
        ThreadPools.executeDefault(() -> fillAddressIfEmpty(session));
    }

    public final void processResult(ConnectSession session, ConnectResult connectResult) {
        // Only a failure tied to a current address counts: failCount grows, the address is marked
        // through recordSecondary(false), the provider is told, and a background refill starts if
        // the queue has run dry.
        final Address2 address = currentAddress;
        if (address != null) {
            failCount++;
            Logger2.debugWithTag(TAG, "process result: " + connectResult + ", address: " + address);
            address.recordSecondary(false);
            addressSource.onAddressFailure(address, connectResult);
            prefillAddress(session);
        }
    }

    public void reduceFailCount(String reason, int divide) {
        if (failCount > 0) {
            long nowTime = SystemClock.elapsedRealtime();
            // Calls closer together than the configured decay span are ignored entirely, so
            // repeated triggers cannot shrink the count twice in a row.
            if (nowTime - lastReduceTime > ConnectConfig.getActiveDecayTimeSpan()) {
                lastReduceTime = nowTime;
                int origin = failCount;
                // 限制最大失败数
                failCount = Math.min(origin, ConnectConfig.getRouteMaxFailCount());
                // Caps, then divides: failCount 7 with cap 5 and divide 2 gives min(7, 5) = 5,
                // then 5 / 2 = 2. divide must be non-zero.
                failCount = failCount / divide;
                ConsoleLog.logInfo("ConnectConfig", "reduceFailCount reason: " + reason + ", origin: " + origin + ", count: " + failCount + ", div: " + divide);
            }
        }
    }

    public final Connection2 getConnectConfig() {
        // The real connection handle from ConnectClient is what the listener callbacks receive as
        // their configuration argument.
        return ConnectClient.getInstance().getRealConnectionHandle();
    }
}
