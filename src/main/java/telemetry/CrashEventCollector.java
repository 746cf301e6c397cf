/*
 * Turns the crash records that accept a given thread and throwable into exception events, keeping
 * one event per module id.
 */
package telemetry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tracking.ExceptionEvent;

public class CrashEventCollector {

    public List<CrashRecord> records;

    public CrashEventCollector(List<CrashRecord> records) {
        this.records = records;
    }

    public List<ExceptionEvent> collectEvents(Thread thread, Throwable throwable) {
        // Keep one event per module.
        Map<Long, ExceptionEvent> map = new HashMap<>();
        for (CrashRecord e : records) {
            if (e.accepts(thread, throwable)) {
                ExceptionEvent event = e.toEvent();
                // The first accepting record for a module wins, in list order; later ones for that
                // module are dropped.
                if (!map.containsKey(event.moduleId)) {
                    map.put(event.moduleId, event);
                }
            }
        }
        return new ArrayList<ExceptionEvent>(map.values());
    }
}
