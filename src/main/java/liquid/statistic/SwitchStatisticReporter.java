/*
 * Reports the state of the fluid feature's switches: the global switch and its entry flags, which
 * cached apps are installed and enabled, and each brand's switch, entry and domain states.
 * reportSwitchStatus is the entry point. It compares now with the stored last-report time, and
 * once the configured interval has passed it sends two events under id "10001" through
 * LiquidStatisticUtil.report, then stores the new time. Each status is a "1"/"0" string joined
 * with "|" and placed in a JSON object, keyed either by a fixed key or by the brand's host package
 * name.
 */
package liquid.statistic;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.liquid.config.FluidCloudBrandInfo;
import com.heytap.mcs.liquid.config.LiquidAppInfo;
import com.heytap.mcs.liquid.config.LiquidCloudConfigManager;
import com.heytap.mcs.liquid.config.LiquidConfigStore;
import com.heytap.mcs.liquid.config.LiquidSettingSwitchManager;
import packageutil.PackageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchStatisticReporter {

    /**
     * Returns the single instance held by InstanceHolder, which is created when the holder class
     * is first loaded.
     */
    public static SwitchStatisticReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void reportSwitchStatus() {
        if (!LiquidSettingSwitchManager.getInstance().isFluidFeatureSupported()) {
            return;
        }
        try {
            // The stored time defaults to 0, so on the first run the gap is about the current
            // epoch milliseconds and a report is due. Math.abs turns a backward clock change into
            // a positive gap.
            long lastQueryTime = elapsedTimeSince(System.currentTimeMillis(), "last_query_liquid_switch_statistic_time");
            if (shouldReport(lastQueryTime)) {
                HashMap<String, String> reportParams = new HashMap<>();
                reportParams.put("channels_status", buildChannelsStatus());
                reportParams.put("app_support_status", buildAppSupportStatus());
                LiquidStatisticUtil.report(BaseApplication.getAppContext(), "10001", "seedling_switch_system_timer", reportParams);

                reportParams = new HashMap<>();
                // In this second event, the channels_status key carries each brand's switch and
                // entry flags, and service_support_status carries each brand's domain flags.
                reportParams.put("channels_status", buildServiceSupportStatus());
                reportParams.put("service_support_status", buildDomainStatus());
                LiquidStatisticUtil.report(BaseApplication.getAppContext(), "10001", "seedling_switch_app_timer", reportParams);

                // The time is stored only after both events are sent. If building either map
                // throws, the time stays unchanged and the exception is rethrown wrapped in a
                // RuntimeException.
                saveLastQueryTime();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final String buildAppSupportStatus() throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        List<LiquidAppInfo> cachedApps = LiquidCloudConfigManager.getInstance().getCachedApps();
        if (cachedApps != null) {
            for (LiquidAppInfo cachedApp : cachedApps) {
                // Only apps that pass the installed-and-enabled check are listed, each as "pkg:1"
                // or "pkg:0" according to the cloud config's enabled flag.
                boolean isInstalled = PackageUtils.isInstalledAndEnabledCheck(BaseApplication.getAppContext(), cachedApp.getPkg(), false);
                if (isInstalled) {
                    String status = boolToFlag(LiquidCloudConfigManager.getInstance().isAppEnabled(cachedApp.getPkg()));
                    list.add(cachedApp.getPkg() + ":" + status);
                }
            }
        }
        String statuses = joinStatuses(list);
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("268452010", statuses);
        return jsonObject.toString();
    }

    public final String buildChannelsStatus() throws JSONException {
        ArrayList<String> strings = new ArrayList<>();
        String status = boolToFlag(LiquidSettingSwitchManager.getInstance().isSwitchOn());
        strings.add(status);
        // These entry flags follow the global switch in this fixed order, giving six values, for
        // example "1|1|0|1|0|0".
        int[] entryIds = {64, 8, 16, 2, 128};
        for (int entryId : entryIds) {
            status = boolToFlag(LiquidSettingSwitchManager.getInstance().isEntrySupported(entryId));
            strings.add(status);
        }
        String statuses = joinStatuses(strings);
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("268452010", statuses);
        return jsonObject.toString();
    }

    public final String buildDomainStatus() throws JSONException {
        List<FluidCloudBrandInfo> installedBrandInfos = LiquidSettingSwitchManager.getInstance().getInstalledBrandInfos();
        final JSONObject jsonObject = new JSONObject();
        if (installedBrandInfos != null) {
            for (FluidCloudBrandInfo installedBrandInfo : installedBrandInfos) {
                List<FluidCloudBrandInfo.DomainInfo> domainInfos = installedBrandInfo.getDomain();
                ArrayList<String> domainStatusList = new ArrayList<>();
                for (FluidCloudBrandInfo.DomainInfo domainInfo : domainInfos) {
                    // A domain counts as on only when its state is exactly 1. Any other state
                    // gives "0".
                    String status = boolToFlag(domainInfo.getState() == 1) ;
                    domainStatusList.add(domainInfo.getHost() + ":" + status);
                }
                String domainStatus = joinStatuses(domainStatusList);
                // JSONObject.put replaces an existing key, so if a host package name repeats, only
                // its last domain list is kept.
                jsonObject.put(installedBrandInfo.getHostPkgName(), domainStatus);
            }
        }
        return jsonObject.toString();
    }

    public final String buildServiceSupportStatus() throws JSONException {
        List<FluidCloudBrandInfo> installedBrandInfos = LiquidSettingSwitchManager.getInstance().getInstalledBrandInfos();
        final JSONObject jsonObject = new JSONObject();
        if (installedBrandInfos != null) {
            for (FluidCloudBrandInfo installedBrandInfo : installedBrandInfos) {
                ArrayList<String> strings = new ArrayList<>();
                // For each brand, its own switch flag comes first, then the same five entry ids in
                // the same order as buildChannelsStatus.
                String status = boolToFlag( LiquidSettingSwitchManager.getInstance().isBrandSwitchOpen(installedBrandInfo.getHostPkgName()));
                strings.add(status);
                int[] entryIds = {64, 8, 16, 2, 128};
                for (int entryId : entryIds) {
                    status = boolToFlag(LiquidSettingSwitchManager.getInstance().isGameSupportEntry(installedBrandInfo.getHostPkgName(), entryId));
                    strings.add(status);
                }
                String statuses = joinStatuses(strings);
                jsonObject.put(installedBrandInfo.getHostPkgName(), statuses);
            }
        }
        return jsonObject.toString();
    }

    public String joinStatuses(List<String> list) {
        // An empty list gives an empty string, and a single item is returned with no separator.
        return String.join("|", list);
    }

    public final long elapsedTimeSince(long now, String type) {
        long oldData = LiquidConfigStore.getInstance().getLongData(type, 0L);
        return Math.abs(now - oldData);
    }

    public String boolToFlag(boolean flag) {
        return flag ? "1" : "0";
    }

    public final boolean shouldReport(long elapsedTime) {
        int frequency = LiquidConfigStore.getInstance().getIntData("liquid_switch_statistic_frequency", 1);
        // frequency is in days
        return elapsedTime <= 0 || elapsedTime >= frequency * 86400000L;
    }

    public final void saveLastQueryTime() {
        long now = System.currentTimeMillis();
        LiquidConfigStore.getInstance().setLongData("last_query_liquid_switch_statistic_time", now);
    }

    public static class InstanceHolder {
        public static SwitchStatisticReporter INSTANCE = new SwitchStatisticReporter();
    }
}
