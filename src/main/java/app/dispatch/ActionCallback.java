/*
 * Receives an action event for a message: its id, an action name and an int code.
 */
package app.dispatch;

public interface ActionCallback {
    void onActionEvent(String messageId, String action, int code);
}
