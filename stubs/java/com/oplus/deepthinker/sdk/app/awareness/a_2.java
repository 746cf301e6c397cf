// Stand-in for the DeepThinker SDK's awareness entry (com.oplus.deepthinker.sdk.app.awareness.a_2
// in the tree): the partner SDK is not on the host. It hands out the fence client of a client.
package com.oplus.deepthinker.sdk.app.awareness;

import android.content.Context;

import com.oplus.deepthinker.sdk.app.k_2;

public class a_2 {
    public static AwarenessFenceClient c(Context context, k_2 client) {
        return new AwarenessFenceClient();
    }
}
