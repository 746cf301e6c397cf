/*
 * Registers a receiver for market download broadcasts only while the market side supports
 * postbacks and posted messages are stored, and unregisters it once none remain. Support is probed
 * once through a content-provider call and cached in two volatile flags. Both public methods are
 * synchronized on the class, so the check, the registration and the receiver field change
 * together.
 */
package download;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.heytap.mcs.download.PostbackReceiver;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import java.util.List;

import app.log.McsLog;

public class PostbackReceiveManager {
    public static final String logTag = "PostbackReceiveManager";
    public static PostbackReceiver postbackReceiver;
    public static volatile boolean supportChecked = false;
    public static volatile boolean isSupported = false;

    public static boolean isPostbackSupported(Context context) {
        Bundle extras = new Bundle();
        extras.putString("key", "value");
        try {
            Uri uri = Uri.parse("content://mk_ex");
            Bundle val = context.getContentResolver().call(uri, "querySupportPostback", null, extras);
            if (val != null) {
                McsLog.debugTagged(logTag, "query result, isSupport = " + val.getBoolean("isSupport"));
                return val.getBoolean("isSupport");
            }
        } catch (Exception e) {
            McsLog.debugTagged(logTag, "querySupportPostback method error");
        }
        return false;
    }

    public synchronized static void registerPostbackReceiver(Context context) {
        // supportChecked is set before the probe, so a false answer, including one caused by an
        // exception, is kept for the process and never probed again.
        if (!supportChecked) {
            supportChecked = true;
            isSupported = PostbackReceiveManager.isPostbackSupported(context);
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(logTag, "DownloadNotification registerPostbackReceiver isSupport=" + isSupported + " receiver is null=" + (postbackReceiver == null));
        }
        if (!isSupported) return;

        List<NotificationMessage2> messages = InstantDownloadDbUtil.getPostedMessages(context);
        if (messages == null || messages.size() == 0) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(logTag, "DownloadNotification registerPostbackReceiver no message");
            }
            return;
        }

        // At most one receiver is registered, and the permission argument only accepts broadcasts
        // from senders that hold that permission.
        if (postbackReceiver == null) {
            postbackReceiver = new PostbackReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.oplus.market.download.action");
            context.registerReceiver(postbackReceiver, filter, "oplus.permission.OPLUS_COMPONENT_SAFE",
                    null);
            if (McsLog.logEnabled) {
                McsLog.debugTagged(logTag, "DownloadNotification registerPostbackReceiver registerReceiver");
            }
        }
    }

    public synchronized static void unregisterPostbackReceiver(Context context) {
        if (postbackReceiver != null) {
            List<NotificationMessage2> messages = InstantDownloadDbUtil.getPostedMessages(context);
            // The receiver stays registered while posted messages remain, so calls have no effect
            // until the list is empty or null.
            if (messages == null || messages.size() == 0) {
                context.unregisterReceiver(postbackReceiver);
                postbackReceiver = null;
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(logTag, "DownloadNotification registerPostbackReceiver unregisterReceiver");
                }
            }
        }
    }
}
