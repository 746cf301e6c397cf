/*
 * Declares an empty final class with no members.
 */
package com.heytap.welsaria.ip.record;

public final class RecordManagerAccess {}
