/*
 * Callbacks keyed by message id for acknowledgement, for arrival with a payload and type, and for
 * revocation.
 */
package app.dispatch;

public interface MessageCallback {
    void onMessageAck(String messageId);

    void onMessageReceived(String messageId, String payload, int type);

    void onMessageRevoked(String messageId);
}
