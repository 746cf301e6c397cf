package app.launch;

import android.app.PendingIntent;

/**
 * One way of acting on a jump. Known action types are 0 for app, 1 for inner page, 2 for browser,
 * 3 for disappear, 5 for the scheme forms and -1 for none.
 */
public interface JumpAction {

    /**
     * Checks if the action can be executed successfully.
     * @return true if available and executable, false otherwise
     */
    boolean isAvailable();

    /**
     * Gets the type of this action.
     * @return One of the TypeKeys constants, or empty string
     */
    String getTypeKey();

    /**
     * Gets the failure key for this action.
     * @return One of the FailureKeys constants, or empty string
     */
    String getFailureKey();

    /**
     * Gets the numeric action type.
     * @return the action type
     */
    int getActionType();

    /**
     * Executes the action and triggers the jump.
     * @return true if executed successfully, false otherwise
     */
    boolean execute();

    /**
     * Creates a PendingIntent for this jump.
     *
     * @param requestCode Request code for the PendingIntent.
     * @return A PendingIntent that executes the jump,
     *         or null if this action type does not support PendingIntent creation (e.g., NoAction)
     */
    PendingIntent createPendingIntent(int requestCode);

    /**
     * Returns the package Name of the application.
     *
     * <p>For detailed type information (e.g., "app", "app_inner_page"),
     * use {@link #getTypeKey()} to get the string constant.</p>
     *
     * @return The package name of the application,
     *         or empty string if no package.
     */
    String getPrimaryData();
}
