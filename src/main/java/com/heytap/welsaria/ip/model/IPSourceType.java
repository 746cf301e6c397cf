/*
 * Lists the source tags an IPItem can carry; IPList tags its items NETWORK.
 */
package com.heytap.welsaria.ip.model;

import androidx.annotation.Keep;

@Keep
public enum IPSourceType {
    NONE,
    DEBUG,
    HIGH_PRIORITY,
    NETWORK,
    CACHE,
    HISTORY,
    CONFIG,
    HARDCODE,
}
