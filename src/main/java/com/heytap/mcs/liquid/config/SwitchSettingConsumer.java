/*
 * Raw Consumer casting its input to LiquidSettingSwitchManager.SwitchCallback and passing it to
 * sendCallbackError; other types throw ClassCastException.
 */
package com.heytap.mcs.liquid.config;

import java.util.function.Consumer;

public final class SwitchSettingConsumer implements Consumer {
    @Override
    public final void accept(Object callback) {
        LiquidSettingSwitchManager.sendCallbackError((LiquidSettingSwitchManager.SwitchCallback) callback);
    }
}
