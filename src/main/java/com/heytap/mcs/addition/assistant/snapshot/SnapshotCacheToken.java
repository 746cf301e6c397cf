package com.heytap.mcs.addition.assistant.snapshot;

/**
 * 空类，没有成员
 */
public final class SnapshotCacheToken {
}
