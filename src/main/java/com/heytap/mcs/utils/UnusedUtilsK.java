/*
 * Declares an empty final class that has no members.
 */
package com.heytap.mcs.utils;

public final class UnusedUtilsK {}
