/*
 * Empty final type; passing an instance selects a separate constructor overload.
 */
package com.heytap.mcs.config.runtime;

public final class ConstructorMarker {
}
