/*
 * Reports the outcome of a write as a NetworkState value, together with a payload.
 */
package com.heytap.mcs.biz.pushchannel.connector.core;

import connect2.PushConstants;

public interface WriteCallback<T> {

    void onResult(@PushConstants.NetworkState int state, T payload);
}
