/*
 * Answers PushConfigProvider queries by delegating each one to an existing app service: a cached
 * id lookup, the stored AppRegister record, device id retrieval, the deep-sleep flag, an
 * installed-and-enabled package check and the Android user id of a context. The class holds no
 * fields, so every call reads from the singleton or static helper it delegates to. setSink is the
 * only asynchronous member: it first requests DNS, then passes the device id to the given consumer
 * when DeviceIdManager reports it through the listener.
 */
package app.welsaria;

import android.content.Context;

import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;
import com.heytap.mcs.httpdns.HttpDnsManager;
import com.heytap.mcs.opush.model.appconfig.AppRegister;
import com.heytap.mcs.utils.MultiUserUtils;

import app.context.AppContextHolder;
import app.db2.AppServiceDbUtil;
import app.deepsleep.DeepSleepManager;
import app.push.PushConfigProvider;
import app.push.notify.AppIdCache;

import packageutil.PackageHelper;

import push.task2.ResultListener;

import util.functional.Consumer2;

public class AppRegisterProvider implements PushConfigProvider {
    @Override
    public Integer getIntValue(String param) {
        return AppIdCache.InstanceHolder.instance.getCachedId(param);
    }

    @Override
    public String getStringValue(String param, int keyType) {
        // The third argument is true only when the cached version code read for the app context is
        // above 1013, so 1013 itself gives false; an empty string is always passed as the second
        // argument.
        AppRegister appRegister = AppServiceDbUtil.getAppRegister(param, "", PackageHelper.getCachedVersionCode(AppContextHolder.getContext()) > 1013, keyType);

        if (appRegister != null) {
            return appRegister.getRegisterId();
        }
        // Null tells the caller that no registration was found for this param and keyType.
        return null;
    }

    @Override
    public void setSink(Consumer2<String> consumer) {
        HttpDnsManager.getInstance().requestDns(false);
        DeviceIdManager.getInstance().getDeviceIdAsync(new ResultListener<String>() {
            @Override
            public String getKey() {
                return "NOTIFY_WELSARIA_WAIT_DEVICE_ID_READY";
            }

            @Override
            public void onResult(String result) {
                consumer.accept(result);
            }
        });
    }

    @Override
    public int getVersion() {
        return DeepSleepManager.getInstance().getDeepSleepFlag();
    }

    @Override
    public boolean isEnabled(Context context, String param, int keyType) {
        return PackageHelper.isEnabledInstalledCheck(context, param, keyType, false);
    }

    @Override
    public String getRegion() {
        return DeviceIdManager.getInstance().getDeviceId();
    }

    @Override
    public int getChannel(Context context) {
        return MultiUserUtils.getContextUserId(context);
    }
}
