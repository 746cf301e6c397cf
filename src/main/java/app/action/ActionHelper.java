/*
 * Holds one shared ActionHelper through a nested holder class and hands out the action message
 * name kept in ActionConstants.
 */
package app.action;

public class ActionHelper {
    public static final String TAG = "c";

    public static ActionHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getActionName() {
        return ActionConstants.ACTION_MESSAGE_NAME;
    }

    public static class InstanceHolder {
        public static ActionHelper INSTANCE = new ActionHelper();
    }

}
