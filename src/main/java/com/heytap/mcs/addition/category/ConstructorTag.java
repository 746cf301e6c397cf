/*
 * Empty marker type whose only shown use is to select a CategoryChannelManager constructor
 * overload.
 */
package com.heytap.mcs.addition.category;

public final class ConstructorTag {
}
