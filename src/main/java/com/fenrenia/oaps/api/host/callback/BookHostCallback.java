package com.fenrenia.oaps.api.host.callback;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public abstract class BookHostCallback extends IHostCallback {
    public abstract void onResponse(boolean success);

    public final void unregisterRemoteCallback(Context context, Bundle extras) {
        ContentProviderClient client = null;
        if (extras != null) {
            try {
                if (!TextUtils.isEmpty(extras.getString("ckey"))) {
                    // If no provider matches the authority, client is null. The exception this
                    // causes on the next line is swallowed by the catch.
                    client = context.getContentResolver().acquireUnstableContentProviderClient(Uri.parse("content://oaps_" + context.getPackageName()));
                    client.call("delete", null, extras);
                }
            } catch (Throwable e) {
                // Any failure closes the client if one was acquired, then returns without
                // rethrowing.
                if (client != null) {
                    client.close();
                    return;
                }
                return;
            }
        }
        // This point is reached when extras were null, when ckey was empty, or when the call
        // succeeded. Only after a successful call is there a client to close.
        if (client == null) {
            return;
        }
        client.close();
    }

    @Override
    public final void callback(Context context, Bundle extras) {
        if (extras == null || extras.getInt("bcb") != 1) {
            onResponse(false);
            unregisterRemoteCallback(context, extras);
            return;
        }
        onResponse(true);
        unregisterRemoteCallback(context, extras);
    }
}
