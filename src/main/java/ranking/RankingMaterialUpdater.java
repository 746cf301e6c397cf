/*
 * Refreshes the materials of active ranking-list notifications. updateRankingMaterials runs only
 * while the store's switch is on. For each active message whose last update is older than the
 * configured interval, it stamps the time and requests new materials, with the callback passing
 * the response to saveMaterials. saveMaterials swaps the new list into the message's extra and
 * resets its shown-material indexes. It writes both to the notification table, or, while a
 * screen-off message is current, parks only the extra bytes in RankingMaterialStore.
 */
package ranking;

import android.content.ContentValues;
import android.content.Context;

import app.config7.ConfigManager;
import app.database.DbHelper;
import app.push.notify.RankingListDatabase;
import circular.ScreenOffMessages;

import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.push.proto.PushProto;
import com.heytap.push.proto.StorageProto;
import com.google.protobuf.AbstractMessageLite;

import java.util.ArrayList;
import java.util.List;

import pull.RankingMaterialRequester;

public class RankingMaterialUpdater {

    public static void refreshMaterials(NotificationMessage2 notification, PushProto.PullResponse pullResponse) {
        saveMaterials(notification, pullResponse);
    }

    public static boolean isUpdateDue(NotificationMessage2 notification) {
        long millis = System.currentTimeMillis();
        long interval = ConfigManager.getInstance()
                .getIntOrDefault("key_update_ranking_material_internal_time", 10 * 60 * 1000); // 默认10分钟
        long last = RankingListStore.getInstance().getTimestamp(notification.globalId);
        // Math.abs also counts a clock moved backward as elapsed time; with the 600000 ms default,
        // now 1000000 and last 300000 give 700000, which is due.
        long duration = Math.abs(millis - last);
        return duration > interval;
    }

    public static void saveMaterials(NotificationMessage2 ms, PushProto.PullResponse pullResponse) {
        List<PushProto.Material> materials;
        if (pullResponse == null || (materials = pullResponse.getMaterialsList()).isEmpty()) {
            return;
        }
        // Responses with fewer than three materials are ignored, leaving the stored materials
        // unchanged.
        if (materials.size() < 3) {
            return;
        }
        AbstractMessageLite messageExtra2New = ms.getMessageExtInfo().getMessageExtra().toBuilder().clearMaterials()
                .addAllMaterials(materials)
                .build();

        StorageProto.MessageState messageState = ms.getMessageState();
        StorageProto.MessageState messageStateNew;
        // 重置初始索引
        ArrayList<Integer> showedMaterialIndexList = new ArrayList<>();
        // After the material list is replaced, every index is reset to -1 so display starts over
        // from the new materials.
        showedMaterialIndexList.add(-1);
        showedMaterialIndexList.add(-1);
        showedMaterialIndexList.add(-1);
        if (messageState != null) {
            messageStateNew = messageState.toBuilder()
                    .clearShowedMaterialIndexList()
                    .addAllShowedMaterialIndexList(showedMaterialIndexList)
                    .build();
        } else {
            // A message without state gets a fresh one whose loop index also starts at -1.
            messageStateNew = StorageProto.MessageState.newBuilder()
                    .setLoopShowedIndex(-1)
                    .addAllShowedMaterialIndexList(showedMaterialIndexList)
                    .build();
        }

        if (ScreenOffMessages.getInstance().getCurrent() == null) {
            ContentValues cv = new ContentValues();
            cv.put("extension", messageExtra2New.toByteArray());
            cv.put("state", messageStateNew.toByteArray());
            DbHelper.updateRows("spt_notification_message", cv,
                    new String[]{"globalID"},
                    new String[]{ms.globalId});
        } else {
            RankingMaterialStore.getInstance().putMaterial(ms.globalId, messageExtra2New.toByteArray());
        }
    }

    public static void updateRankingMaterials(Context context) {
        boolean switchOn = RankingListStore.getInstance().isUpdateDataSwitchOn();
        if (!switchOn) {
            // Ranking list update switch is off
            return;
        }
        List<NotificationMessage2> rankingMessages = RankingListDatabase.queryActiveRankingList(context);
        // A null result wipes both stores, dropping all update times and parked materials.
        if (rankingMessages == null) {
            RankingListStore.getInstance().clearAll();
            RankingMaterialStore.getInstance().clearAll();
            return;
        }

        for (NotificationMessage2 ms : rankingMessages) {
            // A null entry returns from the whole method, so messages after it in the list are not
            // checked.
            if (ms == null) return;

            boolean dueUpdate = isUpdateDue(ms);
            if (dueUpdate) {
                // The time is recorded before requesting, so the next run measures the interval
                // from the request rather than from its response.
                RankingListStore.getInstance().recordTime(ms.globalId);
                RankingMaterialRequester.requestMaterials(ms, pullResponse -> refreshMaterials(ms, pullResponse));
            }
        }
    }
}
