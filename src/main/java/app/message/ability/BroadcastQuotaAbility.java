/*
 * Tells a caller whether a message should be intercepted because its track entries exceed the
 * quota held by the C2sBroadcastQuota singleton. shouldIntercept counts only the message's click
 * track list. shouldInterceptWithExtras also adds the broadcastTrackList sizes of each non-null
 * material. Both hand their total to checkQuota.
 */
package app.message.ability;

import app.c2s.C2sBroadcastQuota;
import app.log.McsLog;
import app.notification.NumberLogHelper;
import com.heytap.mcs.taldalor.model.message.MaterialInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import handler.MessageInterceptor;

import java.util.List;

/**
 * 检查广播上报条数是否超出 c2s 配额
 */
public class BroadcastQuotaAbility implements MessageInterceptor {

    public BroadcastQuotaAbility() {}

    public BroadcastQuotaAbility(int i) {}

    @Override
    public boolean shouldIntercept(final NotificationMessage2 notificationMessage2) {
        List<String> broadcastTrackList = notificationMessage2.getClickTrackList();
        if (broadcastTrackList != null && !broadcastTrackList.isEmpty()) {
            int broadcastTrackSize = broadcastTrackList.size();
            if (McsLog.isLogEnabled()) {
                NumberLogHelper.logInt("isExceedBroadcastC2SQuota: ", broadcastTrackSize);
            }
            return checkQuota(broadcastTrackSize);
        }
        // A null or empty click track list returns false without asking the quota at all.
        return false;
    }

    @Override
    public boolean shouldInterceptWithExtras(NotificationMessage2 notificationMessage2, List<MaterialInfo> materialList) {
        // Unlike shouldIntercept, this method always consults the quota, even with a count of 0.
        // Example: 2 click tracks plus materials holding 3 entries and a null list give a count of
        // 5.
        int count = 0;
        List<String> broadcastTrackList = notificationMessage2.getClickTrackList();
        if (broadcastTrackList != null && !broadcastTrackList.isEmpty()) {
            count = broadcastTrackList.size();
        }

        if (materialList != null && !materialList.isEmpty()) {
            for (MaterialInfo materialInfo : materialList) {
                if (materialInfo != null) {
                    List<String> materialBroadcastTrackList =  materialInfo.broadcastTrackList;
                    if (materialBroadcastTrackList != null && !materialBroadcastTrackList.isEmpty()) {
                        count += materialInfo.broadcastTrackList.size();
                    }
                }
            }
        }

        if (McsLog.isLogEnabled()) {
            NumberLogHelper.logInt("isExceedBroadcastC2SQuotaWithMaterial: ", count);
        }

        return checkQuota(count);
    }

    /**
     * Both entry points go through this method, so the quota rule sits in one place.
     */
    public final boolean checkQuota(int count) {
        return C2sBroadcastQuota.getInstance().isQuotaExceeded(count);
    }
}
