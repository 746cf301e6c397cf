/*
 * A singleton HTTP callback that fetches notification white-list data and applies a preset
 * notification-permission white list. loadData and loadDataAsync both lead to fetchFromServer,
 * which picks a request path from the count given by NotifyCountManager and reports a missing
 * network through onErrorCode. applyNativePermissionConfig runs applyWhiteList only when
 * shouldApplyNativeConfig allows it, then resets NotifiPermissionManager's state. applyWhiteList
 * revokes permission for each installed preset package and reports every package's state before
 * and after the change.
 */
package notify.whitelist;

import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.notifi.NotifiPermissionManager;
import com.heytap.mcs.biz.whitelist.HttpNotificationWhiteListManagerResult;
import com.heytap.mcs.biz.whitelist.task.NotificationPermissionConfigTask;
import com.heytap.mcs.biz.whitelist.task.NotificationWhiteListHelper;
import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListBean;
import com.heytap.mcs.utils.ThreadUtils;

import app.config7.ConfigManager;
import app.log.McsLog;
import app.notification.IntLogHelper;
import app.notification.StringLogHelper;
import app.notifications.NotificationSettingsProvider;
import app.notifications.NotificationSwitchSummary;
import app.notifications.PermissionDataConvert;
import app.notifications.PermissionItem;
import notifypermission.NotifyCountManager;
import push.task.BaseHttpCallback;
import settings.NotificationWhiteListStatus;
import whitelist.WhiteListFetcher;

import java.util.ArrayList;
import java.util.Map;

import app.network2.NetworkAccess;

/**
 * The type parameters are the HTTP result class and String, which getResult returns. handleResult
 * and onRetryExhausted have empty bodies, so fetched results are not processed in this class.
 */
public class NotificationWhiteListManager extends
        BaseHttpCallback<HttpNotificationWhiteListManagerResult, String> {

    public static final String TAG = "Debug_" + NotificationWhiteListManager.class.getSimpleName();

    /**
     * Used as the code argument to revokePermissionForPkgs and to every reportSwitchAction call in
     * this class.
     */
    public static final String INVALID_CODE = "-1000";
    private static final String NETWORK_UNAVAILABLE = "网络不可用";

    public static final String GIF_MAKER_PACKAGE = "com.smile.gifmaker";
    public static final String AWEME_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ARTICLE_NEWS_PACKAGE = "com.ss.android.article.news";
    public static final String PHOENIX_READ_PACKAGE = "com.phoenix.read";
    public static final String XS_FM_PACKAGE = "com.xs.fm";
    public static final String DRAGON_READ_PACKAGE = "com.dragon.read";
    /**
     * The six package names that applyWhiteList works through. Their order here is the order in
     * which they are checked, collected and reported.
     */
    public static final String[] PRESET_PACKAGES = {GIF_MAKER_PACKAGE,
            AWEME_PACKAGE,
            ARTICLE_NEWS_PACKAGE,
            PHOENIX_READ_PACKAGE,
            XS_FM_PACKAGE,
            DRAGON_READ_PACKAGE};

    /**
     * Holder idiom: INSTANCE is built the first time Holder is loaded, and the JVM makes that
     * class initialisation thread-safe.
     */
    public static NotificationWhiteListManager getInstance() {
        return NotificationWhiteListManager.Holder.getInstance();
    }

    /**
     * BaseApplication's context must already be available, because it is passed to the superclass
     * at construction.
     */
    public NotificationWhiteListManager() {
        super(BaseApplication.getAppContext());
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "NotificationWhiteListManager constructed .");
        }
    }

    /**
     * Runs fetchFromServer on the calling thread. The log line only reads the last package value.
     */
    public final void loadData(boolean enforceUpdate) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG,
                    "loadNotificationWhiteListData() begin and previous data version is happening : " + NotifiPermissionManager.getInstance().getLastPackage());
        }
        fetchFromServer(enforceUpdate);
    }

    public final void loadDataAsync(boolean enforceUpdate) {
        // Submits loadData through ThreadUtils.executeFixed instead of running it in place. Both
        // refresh overloads take this path.
        ThreadUtils.executeFixed(() -> loadData(enforceUpdate));
    }

    public final void fetchFromServer(boolean enforceUpdate) {
        // The count from NotifyCountManager acts as a parser type. The value 2 requests data
        // without checking network access; any other value first requires access under the
        // configured network type.
        int parserType = NotifyCountManager.getInstance().getCount();
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged("com.heytap.mcs---", "parser type:" + parserType);
        }
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "loadNotificationWhiteListDataFromServer() begin");
        }
        NotifiPermissionManager.getInstance().getLastPackage();
        int configChannel = ConfigManager.getInstance().getMcsConfig().getNetworkType();
        if (McsLog.logEnabled) {
            IntLogHelper.logWithInt("getConfigChannel parserType:", parserType, TAG);
        }

        // Example: parserType 2 calls WhiteListFetcher directly. With parserType 0 and no allowed
        // network, the call goes to onErrorCode(-1008, NETWORK_UNAVAILABLE) and no request is
        // made.
        if (parserType == 2) {
            WhiteListFetcher.requestWhiteListData(context, enforceUpdate, this, parserType);
        } else {
            if (NetworkAccess.hasAccessAndNetworkWithConfig(context, configChannel)) {
                WhiteListFetcher.requestWhiteListData(context, enforceUpdate, this, parserType);
            } else {
                if (McsLog.logEnabled) {
                    String logMsg = "Network disabled , callback onFailed .";
                    McsLog.debugTagged(TAG, logMsg);
                }
                onErrorCode(-1008, NETWORK_UNAVAILABLE);
            }
        }
    }

    public void refresh() {
        refresh(false);
    }

    public void refresh(boolean forced) {
        loadDataAsync(forced);
    }

    @Override
    public boolean checkResult(HttpNotificationWhiteListManagerResult result) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "onResult begin");
        }
        return true;
    }

    @Override
    public void requestData() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG,"dealHttpFailed() begin");
        }
    }

    @Override
    public void onRetryExhausted() {}

    @Override
    public String getResult() {
        return "";
    }

    /**
     * Works in three steps: it collects the installed preset packages, revokes their notification
     * permission in one batch, then reports each package's state before and after the revocation.
     */
    public final void applyWhiteList() {
        // Without self-registration nothing is revoked. A single report with no package name and
        // type "2" records the skip.
        if (!NotificationSettingsProvider.isSelfRegistered(BaseApplication.getAppContext())) {
            NotificationPermissionConfigTask.reportSwitchAction(
                    BaseApplication.application,
                    null,
                    "init",
                    INVALID_CODE,
                    "app",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "2",
                    "pangu_white_list",
                    null);
            return;
        }
        ArrayList<NotificationWhiteListBean> packageList = new ArrayList<>();
        ArrayList<String> packageNameList = new ArrayList<>();
        for (String packageString : PRESET_PACKAGES) {
            NotificationWhiteListBean pkg = new NotificationWhiteListBean(packageString, "1", null, null,
                    null, null, null, null, null);
            // Packages without application info are reported with type "1" and left out of both
            // lists, so they are never revoked.
            if (!NotificationWhiteListHelper.hasApplicationInfo(BaseApplication.getAppContext(), pkg)) {
                NotificationPermissionConfigTask.reportSwitchAction(
                        BaseApplication.application,
                        pkg.getPackageName(),
                        "init",
                        INVALID_CODE,
                        "app",
                        null,
                        null,
                        null,
                        null,
                        null,
                        "1",
                        "pangu_white_list",
                        null);
                continue;
            }
            NotificationWhiteListStatus status = new NotificationWhiteListStatus();
            // Each kept package is marked with permission status "1" before it joins the revoke
            // batch.
            status.permissionStatus = "1";
            pkg.setNotificationWhiteListStatusBean(status);
            packageList.add(pkg);
            packageNameList.add(pkg.getPackageName());
        }
        // The parsed map is read as the state before revocation, keyed by package name, and is
        // paired below with newStatusMap.
        Map<String, PermissionItem> oldStatusMap = PermissionDataConvert.parseGrantResultMap(
                NotificationSettingsProvider.revokePermissionForPkgs(
                        BaseApplication.getAppContext(),
                        packageList,
                        INVALID_CODE));
        String[] pkgArray = packageNameList.toArray(new String[packageNameList.size()]);
        // Current states are read again after the revocation, so each package can be compared with
        // its earlier entry.
        Map<String, String> newStatusMap = NotificationWhiteListHelper.getPermissionStates(BaseApplication.getAppContext(),
                pkgArray);
        for (NotificationWhiteListBean bean : packageList) {
            PermissionItem item = oldStatusMap.get(bean.getPackageName());
            String newStatus = newStatusMap.get(bean.getPackageName());
            // A package missing from the old map, or with an empty new state, produces no report.
            if (item != null && !TextUtils.isEmpty(newStatus)) {
                NotificationSwitchSummary oldStatusSummary = new NotificationSwitchSummary(0);
                oldStatusSummary.packageName = item.getState();
                NotificationSwitchSummary newStatusSummary = new NotificationSwitchSummary(0);
                newStatusSummary.packageName = newStatus;
                NotificationPermissionConfigTask.reportSwitchAction(
                        BaseApplication.application,
                        bean.getPackageName(),
                        "init",
                        INVALID_CODE,
                        "app",
                        null,
                        bean.getOperateList(),
                        oldStatusSummary.toKeyString(),
                        null,
                        newStatusSummary.toKeyString(),
                        null,
                        "pangu_white_list",
                        null);
            }

        }
    }

    /**
     * Does nothing unless shouldApplyNativeConfig returns true. After applyWhiteList finishes,
     * NotifiPermissionManager's state is reset.
     */
    public void applyNativePermissionConfig() {
        if (!shouldApplyNativeConfig()) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "apply native permission config disable");
            }

            return;
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG,
                    "apply native permission config" + NotifiPermissionManager.getInstance().getLastPackage());
        }
        applyWhiteList();
        NotifiPermissionManager.getInstance().resetState();
    }

    /**
     * Returns true only when NotifiPermissionManager has no last package recorded (null or empty)
     * and also reports itself enabled. A non-empty last package always gives false.
     */
    public boolean shouldApplyNativeConfig() {
        boolean isEnable = false;
        String lastVersion = NotifiPermissionManager.getInstance().getLastPackage();

        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("check native lastVersion:", lastVersion, "com.heytap.mcs---");
        }
        if (TextUtils.isEmpty(lastVersion)) {
            isEnable = NotifiPermissionManager.getInstance().isEnabled();
        }
        return isEnable;
    }

    @Override
    public void handleResult(HttpNotificationWhiteListManagerResult result) {}

    public static class Holder {
        public static NotificationWhiteListManager getInstance() {
            return Holder.INSTANCE;
        }

        public static final NotificationWhiteListManager INSTANCE = new NotificationWhiteListManager();
    }
}
