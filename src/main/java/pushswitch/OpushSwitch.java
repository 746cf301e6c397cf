package pushswitch;

import app.context.AppContextHolder;

import welsaria.CloudConfigManager2;

/**
 * Tells whether the TaldaLor service runs the long connection. The channel that ChannelManager keeps is
 * TaldaLor's (0) until the cloud config moves the device to the WelsaRia push channel (1); only one of
 * the two connects.
 */
public final class OpushSwitch {

    public static boolean isTaldalorEnabled() {
        return !CloudConfigManager2.isPushChannelEnabled(AppContextHolder.getContext(), false);
    }
}
