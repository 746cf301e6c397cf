/*
 * Declares one call that returns the core IBinder, which may fail with a bridge execution or
 * dispatch exception.
 */
package com.heytap.mspsdk.core;

import android.os.IBinder;

import com.opos.process.bridge.provider.BridgeDispatchException;
import com.opos.process.bridge.provider.BridgeExecuteException;

public interface MspCoreBinderCaller {
    IBinder getMspCoreBinder() throws BridgeExecuteException, BridgeDispatchException;
}
