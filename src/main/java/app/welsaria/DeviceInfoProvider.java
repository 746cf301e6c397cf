/*
 * Supplies the push library's PushConfig: a fixed disabled flag, a priority that depends on
 * logging, and a DeviceInfo gathered fresh on each call from identity, build, region and user
 * helpers using the stored context.
 */
package app.welsaria;

import android.content.Context;
import android.os.Build;

import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.McsStatConfig;
import com.heytap.mcs.utils.MultiUserUtils;
import com.heytap.welsaria.devices.DeviceInfo;

import app.device2.DeviceIdUtil;
import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;
import app.openid.OpenIdHelper;
import app.util.SystemUtil;

import androidx.annotation.NonNull;

import device.DeviceInfo2;

import android.os.SystemProperties;

import welsaria.PushConfig;

import packageutil.PackageUtils;

/**
 * Builds the device description handed to WelsaRia from system and identity helpers.
 */
public class DeviceInfoProvider implements PushConfig {
    /**
     * Kept from construction and used by every getDeviceInfo call; no result is cached.
     */
    public final Context context;

    public DeviceInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getPriority() {
        // Returns 2 when logging is enabled and 5 otherwise.
        if (McsLog.isLogEnabled()) {
            return 2;
        }
        return 5;
    }

    @NonNull
    @Override
    public DeviceInfo getDeviceInfo() {
        // The Android ID is requested only when the region flag check is false and the statistics
        // config does not ban it; otherwise DeviceInfo2 receives false.
        boolean allowGetAndroidId = !McsRegionUtil.checkRegionFlag(context) && !McsStatConfig.banAndroidId();
        // Arguments are positional in DeviceInfo's constructor, so reordering them changes which
        // field gets which value. The brand is upper-cased, the OTA version comes from the
        // ro.build.version.ota system property, and the user id is converted to a string.
        return new DeviceInfo(DeviceIdUtil.getImei(context), DeviceInfo2.getBrand().toUpperCase(),
                DeviceInfo2.getModel(), DeviceInfo2.getAndroidId(context, allowGetAndroidId), Build.VERSION.RELEASE,
                DeviceInfo2.getOplusRomVersion(), DeviceInfo2.getDisplayId(), SystemProperties.get("ro.build.version.ota"),
                PackageUtils.getCurrentVersionName(context), OplusNotifyHelper.getSystemRegion(), OplusNotifyHelper.getRegionMark(),
                OpenIdHelper.getDuid(context), OpenIdHelper.getOuid(context), OpenIdHelper.getGuid(context),
                MultiUserUtils.getContextUserId(context) + "", SystemUtil.getDefaultTimeZoneOffset());
    }
}
