/*
 * Wraps a CommandMessage as a PushRunnable; the dispatcher is looked up once at construction, and
 * run passes the message to its dispatchMessage.
 */
package task;

import android.content.Context;

import app.push.dispatch3.MessageDispatcher;
import com.heytap.mcs.taldalor.model.message.CommandMessage;
import push.task2.PushRunnable;

/**
 * task to process Message
 */
public class MessageTask implements PushRunnable {
    public final Context context;
    public final CommandMessage message;
    public final MessageDispatcher pushManager;

    public MessageTask(Context context, CommandMessage message) {
        this.context = context;
        this.message = message;
        // Looked up with the context as given, not its application context.
        pushManager = MessageDispatcher.getInstance(context);
    }

    @Override
    public void run() {
        pushManager.dispatchMessage(message);
    }


}
