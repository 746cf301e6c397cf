/*
 * Builds placeholder ZendaLioInfo entries for package names without asking any download service. A
 * single entry is INSTALLED or UNINITIALIZED from the local package manager, with zero progress
 * and uninitialized incremental status. The list methods map each name either to such an entry or
 * to null.
 */
package app.download.ipc;

import android.content.Context;

import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioStatus;
import com.heytap.market.external.download.api.MarketIncrementalStatus;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ZendaLioInfo工厂
 */
public class DownloadInfoFactory {

    @NonNull
    @Deprecated
    public static ZendaLioInfo createDownloadInfo(
            @NonNull Context context, @NonNull String pkgName) {
        // Only installation is checked, so any package not installed reports UNINITIALIZED here.
        boolean isInstalled = PackageUtils.isPackageInstalled(context, pkgName);
        ZendaLioInfo.Builder builder = ZendaLioInfo.newBuilder();
        builder.pkgName = pkgName;
        builder.status = isInstalled ?
                ZendaLioStatus.INSTALLED : ZendaLioStatus.UNINITIALIZED;
        builder.incStatus = MarketIncrementalStatus.INC_UNINITIALIZED;
        builder.percent = 0f;
        return new ZendaLioInfo(builder);
    }

    /*
     * 获取包名列表应用的下载信息。
     */
    @NonNull
    @Deprecated
    public static Map<String, ZendaLioInfo> createDownloadInfos(
            @NonNull Context context, @Nullable List<String> pkgNames) {
        Map<String, ZendaLioInfo> infos = new HashMap<>();
        // A null or empty list gives an empty mutable map; duplicate names collapse into one key.
        if (pkgNames == null || pkgNames.isEmpty()) {
            return infos;
        }

        for (String pkgName : pkgNames) {
            infos.put(pkgName, createDownloadInfo(context, pkgName));
        }

        return infos;
    }

    /*
     * 每个包名都对应null值
     */
    public static Map<String, ZendaLioInfo> createEmptyInfoMap(@Nullable List<String> pkgNames) {
        Map<String, ZendaLioInfo> infos = new HashMap<>();
        if (pkgNames == null || pkgNames.isEmpty()) {
            return infos;
        }

        for (String pkgName : pkgNames) {
            // HashMap accepts null values, so every requested name is still a key and callers can
            // tell it from an unrequested one with containsKey.
            infos.put(pkgName, null);
        }

        return infos;
    }
}
