/*
 * Answers two cloud-config questions: whether this app version is blacklisted and whether the push
 * channel is enabled. The main process asks the in-memory managers, and other processes read
 * persisted values instead. The persisted stores are opened lazily and cached in static fields,
 * and any exception yields false.
 */
package welsaria;

import android.content.Context;

import app.log3.Logger2;

import app.util6.ProcessUtils;

import app.push.channel.ChannelManager;
import app.push.channel.PushConfigManager;

import app.util3.OsUtils;

import app.push.SharedPrefs;

/**
 * 管理云控配置
 */
public class CloudConfigManager2 {

    public static final String TAG = "CloudConfigManager";

    /**
     * Filled on first use by getConfigStore and getChannelStore and reused afterwards.
     */
    public static volatile SharedPrefs configCache;
    public static volatile SharedPrefs channelCache;

    public static SharedPrefs getChannelStore(Context context) {
        if (channelCache == null) {
            channelCache = SharedPrefs.openMmkv(context, ChannelManager.getConfigFileName(), 2);
        }
        return channelCache;
    }

    public static SharedPrefs getConfigStore(Context context) {
        if (configCache == null) {
            configCache = SharedPrefs.openMmkv(context, PushConfigManager.getConfigFileName(), 2);
        }
        return configCache;
    }

    /**
     * Outside the main process, returns true only when the stored code is above 0 and equals a
     * positive current version code. A stored 120 with a current 120 gives true; a stored 0 gives
     * false without reading the version.
     */
    public static boolean isBlacklistedVersion(Context context) {
        try {
            if (ProcessUtils.isMainProcess(context)) {
                return PushConfigManager.getInstance().isBlacklistedVersion();
            }
            // 黑名单版本云控
            long blacklistedCode = getConfigStore(context).getLong("blacklisted_version_code", 0L);
            if (blacklistedCode > 0) {
                int currentVersionCode = OsUtils.getAppVersionCode(context);
                Logger2.fatalWithTag(TAG, "WelsaRia blacklistedCode: " + blacklistedCode + ", currentVersionCode: " + currentVersionCode);
                return currentVersionCode > 0 && currentVersionCode == blacklistedCode;
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    public static boolean isPushChannelEnabled(Context context, boolean defValue) {
        try {
            if (ProcessUtils.isMainProcess(context)) {
                return ChannelManager.InstanceHolder.getInstance().isPushChannelEnabled();
            }
            int channelId = getChannelStore(context).getInt("push_channel_id", -1);
            Logger2.fatalWithTag(TAG, "WelsaRia getChannelId: " + channelId + ", defValue: " + defValue);
            // -1 means no channel is stored, so the caller's default applies; 1 means enabled, and
            // any other stored value, such as 0, means disabled.
            if (channelId == -1) {
                return defValue;
            }
            return channelId == 1;
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * Registers one listener with both managers.
     */
    public static void applyConfigListener(ConnectionListener connectionListener) {
        PushConfigManager.getInstance().setListener(connectionListener);
        ChannelManager.InstanceHolder.getInstance().setListener(connectionListener);
    }
}
