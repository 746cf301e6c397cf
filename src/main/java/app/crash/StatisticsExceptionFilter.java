/*
 * Reports an entity as a custom event through the statistics library's base-event call and returns
 * whether the call completed. Any Throwable, from building the event map or from reporting, makes
 * it return false instead of propagating. Access goes through the holder class, so the one
 * instance is created on first use.
 */
package app.crash;

import android.text.TextUtils;

import com.heytap.nearx.track.internal.db.ExceptionEntity;
import com.heytap.statistics.NearMeStatistics;
import com.heytap.statistics.event.CustomEvent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.exception.ExceptionFilter;
import visualization.FieldAlias;
import visualization.KvProperties;

final class StatisticsExceptionFilter extends ExceptionFilter {

    static class InstanceHolder {
        /**
         * Built when InstanceHolder is first initialized; class initialization guarantees this
         * happens exactly once, even with concurrent callers.
         */
        private static final StatisticsExceptionFilter INSTANCE = new StatisticsExceptionFilter();
    
        static StatisticsExceptionFilter getInstance(){
            return INSTANCE;
        }
    }
    
    static ExceptionFilter getInstance(){
        return InstanceHolder.getInstance();
    }

    @Override
    public boolean shouldIntercept(ExceptionEntity entity) {

        try {
            CustomEvent event = new CustomEvent("01_0000", "01_0000_01",
                    toMap(entity));

            // entity.b is a long; the int cast keeps only its low 32 bits.
            NearMeStatistics.onBaseEvent(ContextHolder.getContext(), (int)entity.b, event);

        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same reflective walk as ExceptionRecord.toJson: fields with FieldAlias, from the
     * runtime class up to but not including Object, are keyed by alias or field name and stored as
     * strings. A null input returns null.
     */
    @SuppressWarnings("UnusedReturnValue")
    private Map<String, String> toMap(KvProperties prop)
            throws IllegalAccessException {
        if (prop == null) {
            return null;
        }

        Field[] fields;
        Class<?> clazz = prop.getClass();
        HashMap<String, String> yourMap = new HashMap<>();
        do {
            fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                FieldAlias alias = field.getAnnotation(FieldAlias.class);
                if (alias != null) {
                    String fieldName = alias.value();
                    if (TextUtils.isEmpty(fieldName)) {
                        fieldName = field.getName();
                    }
                    field.setAccessible(true);
                    yourMap.put(fieldName, String.valueOf(field.get(prop)));
                }
            }
            clazz = clazz.getSuperclass();
        } while (clazz != null && clazz != Object.class);

        return yourMap;
    }
}
