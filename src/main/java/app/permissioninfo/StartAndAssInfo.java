/*
 * Immutable record of one package's start permissions: the constructor fixes all five final
 * fields, and each getter returns one of them unchanged.
 */
package app.permissioninfo;

/**
 * A package's auto-start and associated-start permissions, each with whether the user set it.
 */
public class StartAndAssInfo {
    public final String packageName;
    public final boolean autoStartAllowed;
    public final boolean associatedStartAllowed;
    public final boolean autoStartForced;
    public final boolean associatedStartForced;

    /**
     * Order is name, the two allowed flags, then the two forced flags; swapped booleans still
     * compile, so callers must keep this order.
     */
    public StartAndAssInfo(String packageName, boolean autoStartAllowed, boolean associatedStartAllowed,
            boolean autoStartForced, boolean associatedStartForced) {
        this.packageName = packageName;
        this.autoStartAllowed = autoStartAllowed;
        this.associatedStartAllowed = associatedStartAllowed;
        this.autoStartForced = autoStartForced;
        this.associatedStartForced = associatedStartForced;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isAutoStartAllowed() {
        return autoStartAllowed;
    }

    public boolean isAssociatedStartAllowed() {
        return associatedStartAllowed;
    }

    public boolean isAutoStartForced() {
        return autoStartForced;
    }

    public boolean isAssociatedStartForced() {
        return associatedStartForced;
    }
}
