/*
 * Declares a bridge interface whose single method, id 0, returns the core IBinder, routed by its
 * annotation through a content provider at the application id plus .MspCoreProvider.
 */
package com.heytap.mspsdk.core;

import android.os.IBinder;

import com.heytap.msp.ipc.annotation.IPCType;
import bridge.BridgeComponent;
import bridge.BridgeMethod;

@BridgeComponent(authsOrActions = "${applicationId}.MspCoreProvider", ipcType = IPCType.PROVIDER, targetComponentClass = "com.heytap.msp.v2.ipcchannel.provider.MspCoreProvider", targetModuleClass = "com.heytap.msp.v2.ipcchannel.provider.MspCoreModule")
public interface MspCoreBinderProvider {
    @BridgeMethod(methodId = 0)
    IBinder getMspCoreBinder();
}
