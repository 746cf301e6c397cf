/*
 * Sends an ExceptionEvent to the statistics SDK as a custom event whose properties are the event's
 * FieldName-annotated fields, read by reflection up the class hierarchy. The module id, cast to
 * int, goes with it, and the Context comes from AppContext. Any Throwable while reporting makes it
 * return false, which FallbackTracker passes on as its own result.
 */
package telemetry;

import android.text.TextUtils;

import com.heytap.statistics.NearMeStatistics;
import com.heytap.statistics.event.CustomEvent;
import com.oplus.nearx.track.b_2;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.visualization.FieldName;
import app.visualization.MenuPopupWindow;
import tracking.ExceptionEvent;

public class StatisticsTracker extends b_2 {

    public StatisticsTracker() {
        super(0);
    }

    public static b_2 instance() {
        return InstanceHolder.get();
    }

    @Override
    public boolean a(ExceptionEvent event) {
        try {
            // The two identifier strings are constants, the same for every reported event.
            CustomEvent e = new CustomEvent("01_0000", "01_0000_01", toFieldMap(event));
            // The cast keeps only the low 32 bits of moduleId.
            NearMeStatistics.onBaseEvent(AppContext.getContext(), (int)event.moduleId, e);
            return true;
        } catch (Throwable t) {
            // Reporting failed.
        }
        return false;
    }

    public final Map<String, String> toFieldMap(MenuPopupWindow e) throws IllegalAccessException {
        if (e == null) return null;
        Class clz = e.getClass();
        Map<String, String> map = new HashMap<>();
        do {
            Field[] fields = clz.getDeclaredFields();
            for (Field f : fields) {
                FieldName fn = f.getAnnotation(FieldName.class);
                if (fn != null) {
                    String name = fn.value();
                    // An empty annotation value falls back to the Java field name; String.valueOf
                    // turns null fields into "null".
                    if (TextUtils.isEmpty(name)) name = f.getName();
                    f.setAccessible(true);
                    map.put(name, String.valueOf(f.get(e)));
                }
            }
            clz = clz.getSuperclass();
        } while (clz != null && clz != Object.class);
        return map;
    }

    public StatisticsTracker(int i) {
        super(0);
    }

    /**
     * The JVM builds INSTANCE once, when get() first loads this holder class.
     */
    public static class InstanceHolder {
        public static final StatisticsTracker INSTANCE = new StatisticsTracker(0);

        public static StatisticsTracker get() {
            return INSTANCE;
        }
    }
}
