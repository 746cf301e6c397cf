/*
 * Supplies OkHttp with a per-call EventListener taken from the request's tag, through one lazily
 * created shared factory.
 */
package app.net;

import androidx.annotation.NonNull;

import connect.profile.LongHttpEventListener;

import okhttp3.Call;
import okhttp3.EventListener;

public class TaggedEventListenerFactory implements EventListener.Factory {

    public static final String TAG = "longhttp";

    /**
     * The nested holder class is loaded on the first getInstance call, so the JVM's class
     * initialization gives lazy, thread-safe creation.
     */
    public static class FactoryHolder {
        public static final TaggedEventListenerFactory INSTANCE = new TaggedEventListenerFactory();

        public static TaggedEventListenerFactory getInstance() {
            return INSTANCE;
        }
    }

    public static TaggedEventListenerFactory getInstance() {
        return FactoryHolder.getInstance();
    }

    @NonNull
    @Override
    public EventListener create(@NonNull Call call) {
        // Only a tag stored under the LongHttpEventListener class key is found here.
        LongHttpEventListener listener = call.request().tag(LongHttpEventListener.class);
        if (listener != null) {
            return listener;
        }
        // Default to no-op listener
        return EventListener.NONE;
    }
}
