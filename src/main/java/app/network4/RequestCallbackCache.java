/*
 * Static table mapping a request key to the callbacks waiting for that request's result.
 * HttpRequestApi reads, adds and removes entries while holding this class's monitor.
 */
package app.network4;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestCallbackCache {
    public static final String TAG = "RequestCache";

    public static final ConcurrentHashMap<String, List<ResponseCallback>> CALLBACKS = new ConcurrentHashMap<>();

    /**
     * Creates the list on the first callback for a key. Later callbacks are appended in arrival
     * order, and duplicates are kept.
     */
    public static void addCallback(String requestKey, ResponseCallback callback) {
        synchronized (CALLBACKS) {
            List<ResponseCallback> list = CALLBACKS.get(requestKey);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                CALLBACKS.put(requestKey, list);
            }
            list.add(callback);
        }
    }

    /**
     * Returns null when no request with this key is pending. HttpRequestApi uses that null to
     * decide whether to start a request.
     */
    public static List<ResponseCallback> getCallbacks(String requestKey) {
        List<ResponseCallback> callbacks = CALLBACKS.get(requestKey);
        return callbacks;
    }

    public static void removeCallbacks(String requestKey) {
        CALLBACKS.remove(requestKey);
    }
}
