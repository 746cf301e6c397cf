/*
 * Final holder class that declares no members at all.
 */
package com.heytap.mcs.biz.statistics.storage;

public final class StorageConstants {
}
