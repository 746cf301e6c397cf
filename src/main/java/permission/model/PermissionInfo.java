package permission.model;

import com.heytap.mcs.addition.permissionstatistic.PermissionType;

/**
 * One package's state for one permission: whether it is on, and whether the user set it fully.
 */
public class PermissionInfo {
    public final PermissionType type;
    public final String packageName;
    public final boolean permissionOn;
    public final boolean fullySet;

    public PermissionInfo(PermissionType type, String packageName, boolean permissionOn, boolean fullySet) {
        this.type = type;
        this.packageName = packageName;
        this.permissionOn = permissionOn;
        this.fullySet = fullySet;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isPermissionOn() {
        return permissionOn;
    }

    public boolean isFullySet() {
        return fullySet;
    }
}
