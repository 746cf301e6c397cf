/*
 * Forwards non-empty text messages to a single registered listener through a shared instance.
 */
package app.config7;

import android.text.TextUtils;

public class ConfigNotifier {

    /**
     * Single slot: setListener replaces any earlier listener, and with none set, messages are
     * dropped.
     */
    public Listener listener;

    /**
     * The holder class creates the instance on the first getInstance call, made thread-safe by
     * class loading.
     */
    public static class NotifierHolder {
        public static ConfigNotifier INSTANCE = new ConfigNotifier();
    }

    public static ConfigNotifier getInstance() {
        return NotifierHolder.INSTANCE;
    }

    public ConfigNotifier() {

    }

    public void notifyListener(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        void onMessage(String message);
    }
}
