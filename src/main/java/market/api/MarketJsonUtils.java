/*
 * Wraps one shared Gson instance for JSON conversion of the download info, request and
 * notify-interval types. Every error is swallowed, so callers get null or an empty string instead
 * of an exception.
 */
package market.api;

import com.google.gson.Gson;
import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioNotifyInterval;
import com.heytap.market.external.download.api.ZendaLioRequest;

import androidx.annotation.NonNull;

import java.lang.reflect.Type;

/**
 * Json序列化/反序列化工具类
 */
public class MarketJsonUtils
{
    public static final Gson GSON = new Gson();
    public static final Type DOWNLOAD_INFO_TYPE = ZendaLioInfo.class;
    public static final Type DOWNLOAD_REQUEST_TYPE = ZendaLioRequest.class;
    public static final Type NOTIFY_INTERVAL_TYPE = ZendaLioNotifyInterval.class;

    /**
     * Any Throwable thrown while parsing, including one from malformed JSON, is printed and turned
     * into a null return, so callers must null-check.
     */
    public static <T> T fromJson(String jsonStr, @NonNull Type type)
    {
        try {
            return GSON.fromJson(jsonStr, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On failure this returns the empty string, not null.
     */
    public static <T> String toJson(T obj, Type type)
    {
        try {
            return GSON.toJson(obj, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

}
