/*
 * An empty final class with no members, so it holds no state and defines no behaviour.
 */
package com.heytap.mcs.taldalor.mmkv;

public final class ConstructorMarker {
}
