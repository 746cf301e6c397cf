/*
 * Declares an empty final class with only a public no-argument constructor.
 */
package com.heytap.common.manager;

public final class ManagerEmptyHolder {

    public ManagerEmptyHolder() {
    }
}
