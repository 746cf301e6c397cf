// Stand-in for the DeepThinker SDK's client (com.oplus.deepthinker.sdk.app.k_2 in the tree): the
// partner SDK and the device's DeepThinker service are not on the host. It keeps the engine it is
// set up with and answers the service information of a host without the service.
package com.oplus.deepthinker.sdk.app;

import android.content.Context;

import info.DeepThinkerInfo;

public class k_2 {
    public final Context context;
    public e_2 engine;

    public k_2(Context context) {
        this.context = context;
    }

    /** Sets the client up with an engine. */
    public void g(e_2 engine) {
        this.engine = engine;
    }

    /** The service's information. */
    public DeepThinkerInfo z() {
        return new DeepThinkerInfo();
    }
}
