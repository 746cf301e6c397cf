/*
 * Turns notifications back on for one package when several conditions hold. run delegates to
 * dealPendingMessage. That method needs a non-empty package name and a package that PackageHelper
 * reports as installed and enabled under the current region flag. Notifications must currently be
 * disabled, and the stored alert status must be neither 0 nor -1. Only then are notifications
 * enabled, with the user id from AppContextHolder passed as the notify type.
 */
package dispatch;

import android.content.Context;
import android.text.TextUtils;

import packageutil.PackageHelper;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;
import taldalor.api.AlertStatusKeys;
import app.push.notify.NotificationHelper;
import push.task2.PushRunnable;
import app.context.AppContextHolder;

@Deprecated
public class LegacyPushCheckTask implements PushRunnable {

    public final Context context;
    public final String packageName;

    public LegacyPushCheckTask(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        dealPendingMessage();
    }

    public final void dealPendingMessage() {
        int notifyType = AppContextHolder.getUserId();

        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        if (!isPushAllowed(context, packageName, notifyType)) {
            return;
        }

        if (NotificationHelper.getInstance().isNotificationsEnabled(context, packageName, null, notifyType)) {
            return;
        }

        String prefKey = AlertStatusKeys.getAlertStatusKey(packageName, context);
        int status = EnvConfigStore.getInstance().getAlertInt(prefKey, 0);

        // 0, which is also the default for a missing key, and -1 both leave notifications off; any
        // other value, for example 1, enables them.
        if (status == 0 || status == -1) {
            return;
        }

        NotificationHelper.getInstance().setNotificationEnabled(context, packageName, true, notifyType);
    }

    public final boolean isPushAllowed(Context context, String packageName, int notifyType) {
        // Repeats the empty-name check, so a direct call also returns false for an empty name.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        return PackageHelper.isEnabledInstalledCheck(context, packageName, notifyType,
                McsRegionUtil.checkRegionFlag(context));
    }

}
