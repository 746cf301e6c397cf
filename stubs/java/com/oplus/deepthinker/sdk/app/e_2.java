// Stand-in for the DeepThinker SDK's engine (com.oplus.deepthinker.sdk.app.e_2 in the tree): the
// partner SDK and the device's DeepThinker service are not on the host. It holds what the client
// is set up with: the context, the executor and the handler.
package com.oplus.deepthinker.sdk.app;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;

public class e_2 {
    public final Context context;
    public final ExecutorService executor;
    public final Handler handler;

    public e_2(Context context, ExecutorService executor, Handler handler) {
        this.context = context;
        this.executor = executor;
        this.handler = handler;
    }

    /** The engine that a client is set up with. */
    public e_2 o() {
        return this;
    }
}
