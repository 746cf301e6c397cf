/*
 * Caches one download service proxy across calls, guarded by the class lock. getManager rebuilds
 * the proxy when it is absent or its binder has died. Building it acquires an unstable client for
 * the store's provider, calls the provider's method with a bundle that wraps a local token binder,
 * and wraps the returned binder as the service interface. Any failure gives null.
 */
package app.download.client;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.heytap.market.external.download.api.AidlDownloadManager;

import app.download.DownloadLogger;
import app.download3.ExternalDownloadBinders;

/**
 * Gets the app store's download service from the store's provider, and keeps it while its binder
 * lives.
 */
public class AidlManagerProvider {
    /**
     * The same token goes with every request, so the store always sees one caller binder from this
     * process.
     */
    private static final Binder CALLER_TOKEN = new Binder();
    private static AidlDownloadManager cachedManager;

    public static synchronized AidlDownloadManager getManager(Context context) {
        // A null from createManager is stored as null, so the next call tries again.
        if (cachedManager == null || !cachedManager.asBinder().isBinderAlive()) {
            cachedManager = createManager(context);
        }
        return cachedManager;
    }

    /**
     * Drops the kept service; the next getManager asks the provider again.
     */
    public static synchronized void release() {
        cachedManager = null;
    }

    private static AidlDownloadManager createManager(Context context) {
        ContentProviderClient client = null;
        try {
            // An unstable client keeps a crash of the provider's process from taking this process
            // down with it.
            client = context.getContentResolver()
                    .acquireUnstableContentProviderClient(Uri.parse(ExternalDownloadBinders.providerUri));
            if (client == null) {
                DownloadLogger.warn("provider", "download service: store provider not found");
                return null;
            }
            Bundle result = client.call(ExternalDownloadBinders.externalDownloadMethod, null,
                    ExternalDownloadBinders.wrapExternalBinder(CALLER_TOKEN));
            IBinder binder = ExternalDownloadBinders.extractExternalBinder(result);
            return binder == null ? null : AidlDownloadManager.Stub.asInterface(binder);
        } catch (Throwable e) {
            DownloadLogger.errorWithThrowable("provider", e, "create download service failed: " + e.getMessage());
            return null;
        } finally {
            // Runs on every exit, early returns included. The service binder has already been
            // taken from the result, so it outlives the client.
            if (client != null) {
                client.close();
            }
        }
    }
}
