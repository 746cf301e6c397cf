/*
 * Empty final class with no members; StatisticsFailureReporter accepts it as a constructor
 * argument and ignores it.
 */
package com.heytap.mcs.config.runtime;

public final class RuntimeConfigMarker {
}
