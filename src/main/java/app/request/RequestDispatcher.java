/*
 * Runs messages on one background HandlerThread that is created on demand and stopped once no
 * tracked message remains. Both methods hold lock, so the pending list, handler and thread change
 * together.
 */
package app.request;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import taldalor.api.TaldalorHelper;

public class RequestDispatcher {

    public static final int MAX_PENDING_REQUESTS = 100;

    /**
     * Holds the what codes of sent messages; removePending takes them out.
     */
    public final List<Integer> pendingMessages = new ArrayList<>();

    public TaldalorHelper.RequestHandler requestHandler;

    public HandlerThread requestThread;

    public static class DispatcherHolder {
        public static final RequestDispatcher INSTANCE = new RequestDispatcher();

        public static RequestDispatcher get() {
            return INSTANCE;
        }
    }

    public final Object lock = new Object();

    public static RequestDispatcher getInstance() {
        return DispatcherHolder.get();
    }

    public void removePending(int messageId) {
        synchronized (lock) {
            pendingMessages.remove(Integer.valueOf(messageId));
            // The worker thread is stopped once nothing is pending any more
            if (pendingMessages.isEmpty()) {
                // quit drops messages still queued; the next dispatch starts a new thread.
                requestThread.quit();
                requestThread = null;
                requestHandler = null;
            }
        }
    }

    public void dispatch(Message message) {
        synchronized (lock) {
            if (requestHandler == null || requestThread == null) {
                requestThread = new HandlerThread("RequestThread");
                requestThread.start();
                Looper lp = requestThread.getLooper();
                // getLooper gives null if the thread is no longer alive; in that case the message
                // is dropped.
                if (lp == null) {
                    requestThread.quit();
                    requestThread = null;
                    return;
                }
                requestHandler = new TaldalorHelper.RequestHandler(lp);
            } else {
                // Replace a queued message of the same kind
                pendingMessages.remove(Integer.valueOf(message.what));
                requestHandler.removeMessages(message.what);
            }
            pendingMessages.add(message.what);
            requestHandler.sendMessage(message);
        }
    }
}
