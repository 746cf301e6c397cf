/*
 * Describes one module's crash reporting settings and turns a crash into an ExceptionEvent.
 * accepts must run before toEvent, because it stores the stack trace text that toEvent copies and
 * hashes. toJson gathers every FieldName-annotated field up the class hierarchy to Object, keyed
 * by the annotation value or field name.
 */
package telemetry;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import app.visualization.FieldName;
import app.visualization.MenuPopupWindow;

import com.oplus.nearx.track.c_2;

import tracking.ExceptionEvent;

public class CrashRecord {

    public long moduleId;
    public String stackTrace;
    public c_2 config;

    public CrashRecord(long moduleId, c_2 config) {
        this.moduleId = moduleId;
        this.config = config;
    }

    public final JSONObject toJson(MenuPopupWindow e) throws JSONException, IllegalAccessException {
        if (e == null) return null;
        Class clz = e.getClass();
        JSONObject json = new JSONObject();
        do {
            Field[] fields = clz.getDeclaredFields();
            for (Field f : fields) {
                FieldName fn = f.getAnnotation(FieldName.class);
                if (fn != null) {
                    String name = fn.value();
                    if (TextUtils.isEmpty(name)) name = f.getName();
                    f.setAccessible(true);
                    json.put(name, String.valueOf(f.get(e)));
                }
            }
            clz = clz.getSuperclass();
        } while (clz != null && clz != Object.class);
        return json;
    }

    public boolean accepts(Thread t, Throwable e) {
        // Stored even when the filter rejects the throwable, so every call overwrites the previous
        // trace.
        this.stackTrace = Log.getStackTraceString(e);
        return this.config.filter(t, e);
    }

    public c_2 getConfig() {
        return config;
    }

    public ExceptionEvent toEvent() {
        ExceptionEvent record = new ExceptionEvent();
        record.moduleId = moduleId;
        // When the properties are null, toJson returns null and toString throws; the catch then
        // leaves kvProperties unassigned while the rest of the event is still filled.
        try {
            JSONObject kvProperties = toJson(config.getKvProperties());
            record.kvProperties = kvProperties.toString();
        } catch (Exception e) {
            // DO NOTHING
        }
        record.moduleVersion = config.getModuleVersion();
        record.exception = stackTrace;
        record.md5 = Md5Util.md5(stackTrace);
        record.eventTime = System.currentTimeMillis();
        return record;
    }
}
