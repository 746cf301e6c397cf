/*
 * Builds the list of entities for one crash: each record is asked whether it accepts the thread
 * and throwable, and every accepted record is converted to an entity. Entities are kept one per
 * key, and the first one seen for a key wins.
 */
package app.crash;

import com.heytap.nearx.track.internal.db.ExceptionEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ExceptionDeduplicator {

    private List<ExceptionRecord> records;

    ExceptionDeduplicator(List<ExceptionRecord> records) {
        this.records = records;
    }

    List<ExceptionEntity> collectEntities(final Thread t, final Throwable e) {
        Map<Long, ExceptionEntity> deduplicateMap = new HashMap<>();
        for (ExceptionRecord record : records) {
            boolean filter = record.filter(t, e);
            //when shouldReport, add to list ; else next one
            if (!filter) {
                continue;
            }

            // convert to entity
            ExceptionEntity entity = record.toEntity();
            // The key is the record time, which toEntity copies into entity.b, so two accepted
            // records both created at time 100 produce a single entity.
            long hash = entity.b;
            // put into map
            if (!deduplicateMap.containsKey(hash)) {
                deduplicateMap.put(hash, entity);
            }
        }
        return new ArrayList<>(deduplicateMap.values());
    }
}
