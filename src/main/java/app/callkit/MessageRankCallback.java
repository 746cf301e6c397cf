/*
 * Receives the outcome of a ranking upload batch for notification messages. Progress codes are
 * recorded in the rank statistics. A result list has its scores written to the database
 * asynchronously under the experiment group id, and then the status is set to 0. A timeout clears
 * the recorded status.
 */
package app.callkit;

import android.content.Context;

import upload.batch.UploadScheduler;

import com.heytap.mcs.config.runtime.RankResultStatistic;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import java.util.List;

public class MessageRankCallback implements UploadScheduler.UploadListener<NotificationMessage2> {
    public final Context context;
    public final String groupId;

    public MessageRankCallback(Context context, String groupId) {
        this.context = context;
        this.groupId = groupId;
    }

    @Override
    public void onProgress(int status) {
        RankResultStatistic.InstanceHolder.INSTANCE.saveRankStatus(status);
    }

    @Override
    public void onResult(List<NotificationMessage2> list) {
        SptNotificationMessageUtil.updateScoresAsync(this.context, list, this.groupId);
        RankResultStatistic.InstanceHolder.INSTANCE.saveRankStatus(0);
    }

    @Override
    public void onTimeout() {
        RankResultStatistic.InstanceHolder.INSTANCE.clearRankStatus();
    }
}
