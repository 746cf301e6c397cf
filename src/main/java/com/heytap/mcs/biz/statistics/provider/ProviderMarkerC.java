/*
 * Declares an empty final class with no members or behavior.
 */
package com.heytap.mcs.biz.statistics.provider;

public final class ProviderMarkerC {}
