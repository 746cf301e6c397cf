/*
 * Turns a reorder response into notification messages. For each batch item, in batch order rather
 * than response order, it finds the first response entity with the same content id. It writes that
 * entity's boosted score and a copy of its macro map, plus reRankId from the response's ext info,
 * onto the message, then collects it. Items with no matching entity are left out, so the list can
 * be shorter than the batch.
 */
package reorder;

import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.opos.csc.api.params.ReorderResp;
import com.opos.csc.api.params.RespAdEntity;

import app.log.McsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import upload.batch.UploadItem;

/**
 * 消息重排序实现类
 */
public abstract class MessageReorderTask extends AdReorderTask<NotificationMessage2> {
    @Override
    public List<NotificationMessage2> buildResult(List<UploadItem> batchItems, ReorderResp reorderResp) {
        // A null response yields null rather than an empty list.
        if (reorderResp == null) {
            return null;
        }
        ArrayList<NotificationMessage2> results = new ArrayList<>();

        List<RespAdEntity> respAdEntityList = reorderResp.respAdEntityList;
        Map<String, String> extInfo = reorderResp.extInfo;
        String reRankId = null;
        if (extInfo != null) {
            reRankId = extInfo.get("reRankId");
        }
        // A missing entity list also yields null, while an empty one yields an empty list.
        if (respAdEntityList == null) {
            return null;
        }
        try {
            for (UploadItem item : batchItems) {
                String contentId = item.getKey();
                for (RespAdEntity respAdEntity : respAdEntityList) {
                    // A null item key throws here, and the catch below then returns the messages
                    // matched so far.
                    if (contentId.equals(respAdEntity.contentId)) {
                        ((NotificationMessage2) item).setScore(respAdEntity.boostedScore);
                        // Copying the map keeps the response's own map unchanged when reRankId is
                        // added.
                        Map<String, String> bizMacroMap = new HashMap<>();
                        if (respAdEntity.bizMacroMap != null) {
                            bizMacroMap = new HashMap<>(respAdEntity.bizMacroMap);
                        }
                        if (reRankId != null) {
                            bizMacroMap.put("reRankId", reRankId);
                        }
                        ((NotificationMessage2) item).setBizMacroMap(bizMacroMap);
                        results.add((NotificationMessage2) item);
                        // Only the first entity with a matching id is applied to an item.
                        break;
                    }
                }

            }
        } catch (NullPointerException e) {
            // Either caught exception ends the loop early, but the partial list is still returned.
            McsLog.debugTagged(getTag(), e.toString());
        } catch (NumberFormatException e) {
            McsLog.debugTagged(getTag(), e.toString());
        }
        return results;
    }
}
