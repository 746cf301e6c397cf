package app.notifications;

/**
 * One package's entry in a permission result: its state is the result code the settings gave.
 */
public class PermissionItem {

    public final String packageName;
    public final String state;

    public PermissionItem(String packageName, String state) {
        this.packageName = packageName;
        this.state = state;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getState() {
        return state;
    }

    public String getResultCode() {
        return state;
    }
}
