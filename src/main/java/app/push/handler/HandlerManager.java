package app.push.handler;

import app.push.PushMessageHandler;

/**
 * Holds the handler that the host hands in at init, which receives every push message.
 */
public class HandlerManager {

    public volatile PushMessageHandler messageHandler;

    public static class Holder {
        public static final HandlerManager INSTANCE = new HandlerManager();

        public static HandlerManager getInstance() {
            return INSTANCE;
        }
    }

    public void setMessageHandler(PushMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public PushMessageHandler getMessageHandler() {
        return messageHandler;
    }
}
