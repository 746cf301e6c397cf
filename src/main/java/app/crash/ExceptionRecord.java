/*
 * Holds a timestamp and an exception-processing callback for one tracker. filter records the stack
 * trace of the throwable and passes the accept decision to the callback. toEntity must run after
 * filter: it packs the time, the properties as JSON, the module version, the stack trace and its
 * MD5 into an entity.
 */
package app.crash;

import android.text.TextUtils;
import android.util.Log;

import com.heytap.nearx.track.IExceptionProcess;
import com.heytap.nearx.track.internal.db.ExceptionEntity;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import visualization.FieldAlias;
import visualization.KvProperties;

/**
 * use to record exception
 * <p/>
 * and convert to entity when has finished
 */
public class ExceptionRecord {

    long time;

    String stackTrace;

    IExceptionProcess process;

    public ExceptionRecord(long time, IExceptionProcess process) {
        this.time = time;
        this.process = process;
    }

    /**
     * Walks the class and its superclasses, stopping before Object, and adds every field that
     * carries FieldAlias. The key is the alias value, or the field name when the alias is empty,
     * and the value is the field as a string, so a null field becomes "null".
     */
    private JSONObject toJson(KvProperties prop)
            throws JSONException, IllegalAccessException {
        if (prop == null) {
            return null;
        }

        Field[] fields;
        Class<?> clazz = prop.getClass();
        JSONObject yourMap = new JSONObject();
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

    public boolean filter(Thread t, Throwable e) {
        stackTrace = Log.getStackTraceString(e);
        return process.filter(t, e);
    }

    public IExceptionProcess getProcess() {
        return process;
    }

    public ExceptionEntity toEntity() {
        ExceptionEntity entity = new ExceptionEntity();
        entity.b = time;
        try {
            // When the process has no properties, toJson returns null, and the exception from
            // toString is swallowed, so kvProperties is left unset.
            entity.kvProperties = toJson(process.getKvProperties()).toString();
        } catch (Exception ignored) {
        }
        entity.moduleVersion = process.getModuleVersion();
        entity.exception = stackTrace;
        // If filter was never called, the stack trace is null and md5 returns "", because
        // TextUtils.isEmpty treats null as empty.
        entity.md5 = Md5Util.md5(entity.exception);
        entity.eventTime = System.currentTimeMillis();
        return entity;
    }
}
