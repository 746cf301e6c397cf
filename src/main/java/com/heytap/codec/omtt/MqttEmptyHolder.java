/*
 * Declares an empty final class with only a public no-argument constructor and no state.
 */
package com.heytap.codec.omtt;

public final class MqttEmptyHolder {
    public MqttEmptyHolder() {
    }
}
