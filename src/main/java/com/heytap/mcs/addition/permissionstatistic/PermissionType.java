/*
 * Enumerates eight permission kinds, from AlertWindow to CombinedStartAndAss.
 */
package com.heytap.mcs.addition.permissionstatistic;

public enum PermissionType {
    AlertWindow,
    LockScreen,
    Doze,
    KeepAlive,
    AutoStart,
    AssociatedStart,
    LockApp,
    CombinedStartAndAss

}
