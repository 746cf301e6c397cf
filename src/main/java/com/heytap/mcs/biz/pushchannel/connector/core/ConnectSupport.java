/*
 * Declares an empty final class that has no fields or methods.
 */
package com.heytap.mcs.biz.pushchannel.connector.core;

public final class ConnectSupport {
}
